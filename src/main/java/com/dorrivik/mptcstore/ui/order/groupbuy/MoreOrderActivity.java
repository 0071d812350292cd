/*
 * Shows one user's orders of type 1501 as a paged list: a RecyclerView sits inside a MyScrollView,
 * and a VpSwipeRefreshLayout supports pull-to-refresh. initViews stores the context, and initEvent
 * and initData both use it, so initViews must run first. initEvent builds the adapter and the
 * scroll and refresh listeners. initData requests page pageNo and appends the returned rows.
 * pageNo is the shared state: scrolling to the bottom raises it, a refresh resets it to 1, and a
 * failed or empty load lowers it again. Tapping a row opens the order's detail screen, keyed by
 * orderNo.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class MoreOrderActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;

    /**
     * Created in initEvent. initData's callback calls addAll on it, so initEvent must have run
     * before any response arrives.
     */
    private RecyclerAdapter<TakeOutOrderList.DataBean> adapter;
    /**
     * A 1-based page index sent with each request. It never drops below 1, because both rollback
     * paths check pageNo > 1 first.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_order;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        tvTitle.setText("团购订单");
        context=this;
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
    }

    @Override
    protected void initEvent() {
        List<TakeOutOrderList.DataBean> list = new ArrayList<>();
        // With nested scrolling off, the outer MyScrollView does the scrolling, and its scroll
        // position is what triggers paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerAdapter<TakeOutOrderList.DataBean>(context,
                R.layout.item_takeout_orderlist, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper,
                                   TakeOutOrderList.DataBean item) {

                // convert runs each time a row is bound, so every view here is set from the
                // current item.
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getGoodsImg()).into(ivLogo);
                helper.setText(R.id.tv_shop_name, item.getOrderTitle());
                helper.setText(R.id.tv_order_status, item.getOrderStatusStr());
                helper.setText(R.id.tv_commodity, item.getGoodsName());
                helper.setText(R.id.tv_time, item.getCreateTime());
                // The price is appended as getPricePay returns it, after a fixed label and a
                // currency sign.
                helper.setText(R.id.tv_price, "总价：￥" + item.getPricePay());
                // Setting the listener on every bind replaces the one left on a recycled view, so
                // a tap always uses this row's orderNo.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                GroupBuyOrderDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        startActivity(intent);
                    }
                });
                // The left button appears, labelled for viewing the review, only when the order
                // status is exactly 1402.
                if(item.getOrderStatus()==1402){
                    helper.setVisible(R.id.tv_left,true);
                    helper.setText(R.id.tv_left,"查看评价");
                }else {
                    helper.setVisible(R.id.tv_left,false);
                }
                // The listener is attached whatever the status is, and it opens the review detail
                // screen for this orderNo.
                helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, AppraiseDetailActivity.class);
                        intent.putExtra("orderNo",item.getOrderNo());
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, 2000 - 800 triggers the load at scrollY 1200.
                int myScrollViewHeight = mScrollView.getHeight();
                int myScrollViewChildAtHeight = mScrollView.getChildAt(0).getHeight();
                //滑到底部时加载下一页
                if (scrollY == (myScrollViewChildAtHeight - myScrollViewHeight)) {
                    // With zero delay, the increment and the load are still posted to a later pass
                    // of the main loop instead of running inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNo++;
                            initData();
                        }
                    }, 0);
                }
            }
        });
        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once, because initData shows its own progress
                // dialog.
                mVpSwipeRefreshLayout.setRefreshing(false);
                // The page is reset and the old rows are cleared before reloading, so page 1 is
                // not appended after stale rows.
                pageNo = 1;
                adapter.clear();
                initData();
            }
        });
    }

    @Override
    protected void initData() {

        showProgressDialog();

        // The request asks for recent orders with pageNo, pageSize 10 and orderType 1501. It is
        // sent as a map through getTakeOutOrderList.
        AjaxParams params = new AjaxParams();
        params.put("recent", true);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("orderType", 1501);
        ConcurrentHashMap<String, Object> urlParams = params.getUrlParams();

        Call<HttpBaseBean<TakeOutOrderList>> call = RetrofitFactory.getInstance(context).getTakeOutOrderList(urlParams);
        new BaseCallback<TakeOutOrderList>(call).handleResponse(new BaseCallback.ResponseListener<TakeOutOrderList>() {
            @Override
            public void onSuccess(TakeOutOrderList takeOutOrderList, String info) {
                if (takeOutOrderList != null) {
                    List<TakeOutOrderList.DataBean> list = takeOutOrderList.getData();
                    adapter.addAll(list);
                    // An empty page rolls pageNo back, so the next scroll asks for the same page
                    // again. For example, an empty page 3 leaves pageNo at 2, and the next bottom
                    // scroll requests 3 once more.
                    if (list.size() < 1) {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }
                }

                // The dialog is also dismissed when the body is null.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                ToastUtils.show(context, info);
                dismissProgressDialog();
                // A failure undoes the increment made by the scroll, so the failed page is
                // requested again next time.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_title})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // The back control closes this screen.
                finish();
                break;
        }
    }
}
