/*
 * Lets the user pick a business category and returns the choice to the screen that started it. A
 * vertical list of categories comes from a first request using pid 0. The children of the selected
 * row fill a three-column grid through loadData. Tapping a list row highlights it, may change
 * shopType, clears the grid and loads that row's children. Tapping a grid cell hands back its name
 * and objId with RESULT_OK and closes. The public adapterPosition drives both the row highlight
 * and loadData's check that a response still matches the current selection.
 */
package com.dorrivik.mptcstore.ui.mine.shop;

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

public class ThreeShopTypeActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tyRecyclerView)
    RecyclerView tyRecyclerView;

    /**
     * Holds this activity, used to build the grid adapter and as the Glide context.
     */
    private Context context;
    /**
     * Handed to the grid adapter at construction; the row click handler clears both this list and
     * the adapter before reloading.
     */
    private List<ShopType> list;
    private RecyclerAdapter<ShopType> adapter;
    private RecyclerAdapter<ShopType> tyAdapter;
    /**
     * Starts from the runType extra and is sent with every request. Taps on rows 0–2 replace it
     * with a fixed code.
     */
    private int shopType;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_three_shop_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("经营种类");
        // If the extra is missing, 0 is sent as shopType in the first request.
        shopType = getIntent().getIntExtra("runType", 0);
        tyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<ShopType> typeList = new ArrayList<>();
        tyAdapter = new RecyclerAdapter<ShopType>(this, R.layout.item_shop_type, typeList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, ShopType item) {
                TextView tvName = helper.getItemView().findViewById(R.id.tv_name);
                LinearLayout llMain = helper.getItemView().findViewById(R.id.ll_main);
                helper.setText(R.id.tv_name, item.getName());
                // adapterPosition starts at 0, so the first row is highlighted before any tap.
                // That matches initData, which loads the first row's children.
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
                        // The whole list is redrawn so that the previously highlighted row goes
                        // back to normal colours; the row's position is read before that, as the
                        // redraw leaves the holder without one. Rows after index 2 leave shopType
                        // at its previous value.
                        adapterPosition = helper.getAdapterPosition();
                        tyAdapter.notifyDataSetChanged();
                        // map the selected category row to its shop type code
                        if (adapterPosition == 0) {
                            shopType = 1201;
                        } else if (adapterPosition == 1) {
                            shopType = 1101;
                        } else if (adapterPosition == 2) {
                            shopType = 1301;
                        }
                        // loadData only appends, so without these clears the new children would
                        // follow the old ones.
                        list.clear();
                        adapter.clear();
                        loadData(item.getObjId());
                    }
                });
            }
        };
        tyRecyclerView.setAdapter(tyAdapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList<>();
        adapter = new RecyclerAdapter<ShopType>(context, R.layout.item_shop_type_name, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, ShopType item) {
                ImageView ivImg = helper.getItemView().findViewById(R.id.iv_img);
                // Each bind starts a Glide load of the item's icon URL into the cell's image view.
                Glide.with(context).load(item.getIconUrl()).into(ivImg);
                helper.setText(R.id.tv_name, item.getName());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller receives the pick under the keys "name" and "objId".
                        String name = item.getName();
                        int objId = item.getObjId();
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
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

    @Override
    protected void initData() {
        // Relies on tyAdapter and shopType already being set up in initViews. pid is 0 here,
        // rather than a row's objId as in loadData.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pid", 0);
        ajaxParams.put("shopType", shopType);
        LogUtils.e(ajaxParams.toString());
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<List<ShopType>>> call = RetrofitFactory.getInstance(this).getShopType(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<List<ShopType>>() {
            @Override
            public void onSuccess(List<ShopType> shopTypes, String info) {
                // If the list comes back empty, no child request is made and the grid stays empty.
                tyAdapter.addAll(shopTypes);
                if (!shopTypes.isEmpty()) {
                    loadData(shopTypes.get(0).getObjId());
                }
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    /**
     * Appends the children of objId to the grid using the current shopType, unless another
     * category was tapped meanwhile. It never clears the grid, so callers clear it first.
     */
    private void loadData(int objId) {
        // shopType is read when the request is built, so a tap that changed it is already
        // reflected.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("pid", objId);
        ajaxParams.put("shopType", shopType);
        LogUtils.e(ajaxParams.toString());
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<List<ShopType>>> call = RetrofitFactory.getInstance(this).getShopType(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<List<ShopType>>() {
            @Override
            public void onSuccess(List<ShopType> shopTypes, String info) {
                // For example, tapping row 1 (objId 7) and then row 2 (objId 9) means the reply
                // for 7 arrives while adapterPosition is 2. Since 9 ≠ 7, that reply is dropped.
                // Failures are toasted whatever the selection.
                if (objId == tyAdapter.getAll().get(adapterPosition).getObjId()) {
                    adapter.addAll(shopTypes);
                }
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    /**
     * Index of the highlighted category row. It is written only by the row tap handler and read by
     * the highlight code and loadData's response check.
     */
    public int adapterPosition;

    /**
     * Closes without calling setResult, so the caller gets the activity's default cancelled
     * result.
     */
    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
