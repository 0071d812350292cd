/*
 * Shows group-buy goods grouped under headings in an ExpandableListView and carries out the
 * actions chosen on each item. initData fetches the groups and appends them to list, the same list
 * the adapter reads, so notifyDataSetChanged is enough to redraw. The adapter reports a child
 * action through shelfDelete with a flag: 1101 toggles shelf state and 1102 deletes, both through
 * requestShelfOrDelete. Flag 1103 opens AddGroupbuyCommodityActivity for that item. When the add
 * screen or the re-upload screen returns RESULT_OK, the list is cleared and fetched again.
 */
package com.dorrivik.mptcstore.ui.mine.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.GBCommodityList;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 团购商品管理
 */
public class GroupBuyManagerActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.mExListView)
    ExpandableListView mExListView;

    private MyGBExListViewAdapter adapter;
    /**
     * The group and child the last action was reported for; shelfDelete sets them before making
     * the request.
     */
    private int groupPosition;
    private int childPosition;
    /**
     * Shared with MyGBExListViewAdapter, which keeps this same reference, so changes here show
     * after notifyDataSetChanged.
     */
    List<GBCommodityList> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_buy_manager;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("团购商品管理");
        tvRight.setText("添加商品");
        adapter = new MyGBExListViewAdapter(this, list);
        mExListView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        adapter.setOnChildItemClickListener(new MyGBExListViewAdapter.onChildItemClickListener() {
            @Override
            public void shelfDelete(int groupPosition, int childPosition, int flag) {
                GroupBuyManagerActivity.this.groupPosition = groupPosition;
                GroupBuyManagerActivity.this.childPosition = childPosition;
                switch (flag) {
                    case 1101://上、下架
                        requestShelfOrDelete(GroupBuyManagerActivity.this.groupPosition,
                                GroupBuyManagerActivity.this.childPosition, false);
                        break;
                    case 1102://删除
                        requestShelfOrDelete(GroupBuyManagerActivity.this.groupPosition,
                                GroupBuyManagerActivity.this.childPosition, true);
                        break;
                    case 1103://重新上传
                        requestReset(GroupBuyManagerActivity.this.groupPosition, GroupBuyManagerActivity.this.childPosition);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * When flag is true the child is deleted; when false its shelf state is toggled. The server
     * request carries the child's objId. The answer acts on that child, not on its position, which
     * an earlier delete's answer may have shifted.
     */
    private void requestShelfOrDelete(final int groupPosition, final int childPosition, final boolean flag) {
        // The item is fetched now, while the positions still match the list, so the callback can
        // work on the object itself.
        final GBCommodityList.GoodsBean goods = list.get(groupPosition).getGoods().get(childPosition);
        int objId = goods.getObjId();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).gbShelfOrDelete(objId, flag);
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object body, String info) {
                if (flag) {
                    list.get(groupPosition).getGoods().remove(goods);
                    adapter.notifyDataSetChanged();
                    showToast("删除成功");
                } else {
                    // The toast reports the new state: an item that was on the shelf is now off
                    // it, and the reverse.
                    boolean shelf = goods.isShelf();
                    if (shelf) {
                        showToast("已下架");
                    } else {
                        showToast("已上架");
                    }
                    // The local state flips only after the server succeeds, so a failure leaves
                    // the shown state as it was.
                    goods.setShelf(!shelf);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    private void requestReset(final int groupPosition, final int childPosition) {
        Intent intent = new Intent(this, AddGroupbuyCommodityActivity.class);
        // Only the objId is passed to the opened screen, and request code 1 marks this flow.
        intent.putExtra("objId", list.get(groupPosition).getGoods().get(childPosition).getObjId());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void initData() {
        Call<HttpBaseBean<List<GBCommodityList>>> call = RetrofitFactory.getInstance(this).getGBCommodityList();
        new BaseCallback<List<GBCommodityList>>(call).handleResponse(new BaseCallback.ResponseListener<List<GBCommodityList>>() {
            @Override
            public void onSuccess(List<GBCommodityList> gbCommodityLists, String info) {
                // Appends rather than replaces; onActivityResult clears list first so a reload
                // does not duplicate groups.
                GroupBuyManagerActivity.this.list.addAll(gbCommodityLists);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                Intent intent = new Intent(this, AddGroupbuyCommodityActivity.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes, 0 for add and 1 for re-upload, lead to the same full reload.
        if (resultCode == RESULT_OK) {
            list.clear();
            initData();
        }
    }
}
