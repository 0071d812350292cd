/*
 * Lets the user pick a business type in two levels and returns the choice to the caller through
 * setResult. A left list holds three fixed categories. Tapping one updates the shared shopType,
 * baseName and adapterPosition, empties the right grid and calls initData to fetch that category's
 * sub-types. Tapping a sub-type in the three-column grid returns its objId and a combined name,
 * then finishes. A response that arrives after the category has changed is dropped by comparing
 * the request's type with the current one.
 */
package com.dorrivik.mptcstore.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorrivik.core.utils.LogUtils;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.ShopType;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 经营类型
 */
public class ShopTypeActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private List<ShopType> list;
    private RecyclerAdapter<ShopType> adapter;
    private Context context;
    @BindView(R.id.tyRecyclerView)
    RecyclerView tyRecyclerView;
    private RecyclerAdapter<String> tyAdapter;
    /**
     * Index of the highlighted category. Its default of 0 must stay in step with the defaults of
     * shopType (1201) and baseName (团购), which both belong to the first list item.
     */
    public int adapterPosition;
    private int shopType = 1201;
    private String baseName = "团购";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;

        tvTitle.setText("经营种类");

        initTypeRecyclerView();
        initChildRecyclerView();
    }

    private void initTypeRecyclerView() {
        tyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<String> typeList = new ArrayList<>();
        typeList.add("团购");
        typeList.add("外卖");
        typeList.add("团购&外卖");
        tyAdapter = new RecyclerAdapter<String>(this, R.layout.item_shop_type, typeList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, String item) {
                TextView tvName = helper.getItemView().findViewById(R.id.tv_name);
                LinearLayout llMain = helper.getItemView().findViewById(R.id.ll_main);
                helper.setText(R.id.tv_name, item);
                // Each bind compares its row with adapterPosition. The notifyDataSetChanged call
                // in the click handler rebinds all three rows, which moves the highlight and
                // clears it from the old row.
                if (helper.getAdapterPosition() == adapterPosition) {
                    tvName.setTextColor(getResources().getColor(R.color.main_blue));
                    llMain.setBackgroundColor(getResources().getColor(R.color.gray_line));
                } else {
                    tvName.setTextColor(getResources().getColor(R.color.black_333));
                    llMain.setBackgroundColor(getResources().getColor(R.color.white));
                }

                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseName = item;
                        adapterPosition = helper.getAdapterPosition();
                        tyAdapter.notifyDataSetChanged();

                        // Maps the row index to the request code: tapping 外卖 at position 1 sets
                        // shopType to 1101 before the reload. The fixed list has only these three
                        // positions.
                        if (adapterPosition == 0) {
                            shopType = 1201;
                        } else if (adapterPosition == 1) {
                            shopType = 1101;
                        } else if (adapterPosition == 2) {
                            shopType = 1301;
                        }

                        // The grid is emptied before the new request so the old category's
                        // sub-types are not shown mixed in with the new ones.
                        list.clear();
                        adapter.clear();
                        initData();
                    }
                });

            }
        };
        tyRecyclerView.setAdapter(tyAdapter);


    }

    private void initChildRecyclerView() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList<>();
        adapter = new RecyclerAdapter<ShopType>(context, R.layout.item_shop_type_name, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final ShopType item) {
                ImageView ivImg = helper.getItemView().findViewById(R.id.iv_img);
                Glide.with(context).load(item.getIconUrl()).into(ivImg);
                helper.setText(R.id.tv_name, item.getName());

                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = item.getName();
                        int objId = item.getObjId();
                        Intent intent = new Intent();
                        // The returned name joins the current category label and the sub-type name
                        // with a hyphen. For example, baseName 外卖 and item 快餐 give 外卖-快餐.
                        intent.putExtra("name", baseName + "-" + name);
                        intent.putExtra("objId", objId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Relies on adapter having been built by initChildRecyclerView. Results are appended with
     * addAll, so a category switch clears the grid before calling this.
     */
    @Override
    protected void initData() {

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pid", 0);
        ajaxParams.put("shopType", shopType);	//1201团购， 1101外卖,1301团购外卖
        LogUtils.e(ajaxParams.toString());

        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        // Snapshot of the category this request was made for, since shopType can change through
        // another tap before the callback runs.
        final int requestedType = shopType;
        Call<HttpBaseBean<List<ShopType>>> call = RetrofitFactory.getInstance(this).getShopType(urlParams);
        new BaseCallback(call).handleResponse(new BaseCallback.ResponseListener<List<ShopType>>() {
            @Override
            public void onSuccess(List<ShopType> shopTypes, String info) {
                // 已改选其他种类时，之前种类的迟到结果不再加入
                if (requestedType == shopType) {
                    adapter.addAll(shopTypes);
                }
            }

            @Override
            public void onFailure(String info) {
                // A failure only shows the server's message; the grid stays as it was, which is
                // empty after a category switch.
                showToast(info);
            }
        });
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
