/*
 * Lists recharge and withdrawal records one page at a time in a RecyclerView nested inside a
 * scroll view. initData requests page pageNo, filtered by type when that is set, and appends the
 * results to the adapter. Scrolling the outer view to its bottom raises pageNo and loads the next
 * page. Pull-to-refresh and the three filter tabs reset to page 1 and clear the list before
 * reloading. canLoadMore stays false until a response arrives, which keeps paging to one request
 * at a time.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.WithDrawRecharge;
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
 * 充值提现
 */
public class TopUpWithdrawalActivity extends CTBaseActivity {

    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_line1)
    TextView tvLine1;
    @BindView(R.id.tv_line2)
    TextView tvLine2;
    @BindView(R.id.tv_line3)
    TextView tvLine3;

    /**
     * pageNo starts at 1 and pageSize is fixed at 10. type 0 means no filter; 2101 selects
     * recharges and 2001 withdrawals, the same codes convert matches on.
     */
    private int pageNo = 1, pageSize = 10, type;
    /**
     * The bottom asks for the next page only while none is loading and the last page came full.
     */
    private boolean canLoadMore;
    private double freeMoney;
    private RecyclerAdapter<WithDrawRecharge.DataBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_top_up_withdrawal;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
        // Defaults to 0 when the Intent carries no "freeMoney" extra.
        freeMoney = getIntent().getDoubleExtra("freeMoney", 0);
        List<WithDrawRecharge.DataBean> list = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is disabled so the list moves with the enclosing MyScrollView, whose
        // offset then drives paging in initEvent.
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new RecyclerAdapter<WithDrawRecharge.DataBean>(this, R.layout.item_topup_withdrawal, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, WithDrawRecharge.DataBean item) {
                helper.setText(R.id.tv_order_no, item.getFinanceNo());
                int financeType = item.getFinanceType();
                // A code other than 2101 or 2001 leaves the type label and price title unchanged
                // for that row.
                if (financeType == 2101) {
                    helper.setText(R.id.tv_financeType, "充值");
                    helper.setText(R.id.tv_price_title, "充值金额：");
                } else if (financeType == 2001) {
                    helper.setText(R.id.tv_financeType, "提现");
                    helper.setText(R.id.tv_price_title, "提现金额：");
                }
                helper.setText(R.id.tv_price, item.getMoneySubmit());
                helper.setText(R.id.tv_banlance_price, item.getMoneyBalance());
                helper.setText(R.id.tv_status, item.getFinanceStatus());
                helper.setText(R.id.tv_time, item.getCreateTime());
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The bottom is reached when scrollY equals content height minus viewport height.
                // With 3000 px of content in a 1200 px view, that is at scrollY 1800; the test
                // needs exact equality.
                int myScrollViewHeight = mScrollView.getHeight();
                int height = mScrollView.getChildAt(0).getHeight();
                if (scrollY == (height - myScrollViewHeight) && canLoadMore) {
                    // Cleared before posting, so further scroll callbacks at the bottom cannot
                    // queue a second request for the same page.
                    canLoadMore = false;
                    // 加载更多
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pageNo++;
                            initData();
                        }
                    }, 0);
                }
            }
        });

        //下拉刷新
        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turning the spinner off at once leaves the progress dialog from initData as the
                // only loading indicator.
                pageNo = 1;
                adapter.clear();
                mVpSwipeRefreshLayout.setRefreshing(false);
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        showProgressDialog();
        AjaxParams params = new AjaxParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // The filter is sent only when a tab other than "all" chose one.
        if(type != 0){
            params.put("type", type);
        }
        ConcurrentHashMap<String, Object> urlParams = params.getUrlParams();
        Call<HttpBaseBean<WithDrawRecharge>> call = RetrofitFactory.getInstance(this)
                .getWithdrawRechargeList(urlParams);
        new BaseCallback<WithDrawRecharge>(call).handleResponse(new BaseCallback.ResponseListener<WithDrawRecharge>() {
            @Override
            public void onSuccess(WithDrawRecharge withDrawRecharge, String info) {
                List<WithDrawRecharge.DataBean> data = withDrawRecharge.getData();
                adapter.addAll(data);
                // A full page suggests more may follow. For example, 10 items with pageSize 10
                // gives true, while 7 items or an empty page gives false and stops paging.
                canLoadMore = data.size() == pageSize;
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                // Re-enabled so that reaching the bottom again issues another request after an
                // error.
                canLoadMore = true;
                dismissProgressDialog();
                showToast(info);
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.ll_all, R.id.ll_recharge, R.id.ll_withdraw})
    public void onViewClicked(View view) {
        // Each filter tab shows its own underline and hides the other two. It then sets type,
        // returns to page 1, clears the list and reloads, so pages of different filters never mix.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_all:
                tvLine1.setVisibility(View.VISIBLE);
                tvLine2.setVisibility(View.GONE);
                tvLine3.setVisibility(View.GONE);
                type = 0;
                pageNo = 1;
                adapter.clear();
                initData();
                break;
            case R.id.ll_recharge:
                tvLine1.setVisibility(View.GONE);
                tvLine2.setVisibility(View.VISIBLE);
                tvLine3.setVisibility(View.GONE);
                type = 2101;
                pageNo = 1;
                adapter.clear();
                initData();
                break;
            case R.id.ll_withdraw:
                tvLine1.setVisibility(View.GONE);
                tvLine2.setVisibility(View.GONE);
                tvLine3.setVisibility(View.VISIBLE);
                type = 2001;
                pageNo = 1;
                adapter.clear();
                initData();
                break;
        }
    }

}
