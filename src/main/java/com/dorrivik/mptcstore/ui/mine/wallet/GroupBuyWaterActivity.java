/*
 * Lists group-buy ledger entries ten at a time inside a scroll view, with a search box above them.
 * initData requests the page in pageNo, adding keyWord when it is not empty, and appends the reply
 * to the adapter. Scrolling to the very bottom moves pageNo on and calls initData again, while
 * each edit to the search text restarts from page 1 with an empty list. canLoadMore stops repeated
 * page requests, and searchNo drops replies from an earlier search. Tapping a row opens the detail
 * screen with that entry.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.FinanceGroupBuy;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class GroupBuyWaterActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;

    private RecyclerAdapter<FinanceGroupBuy.DataBean> adapter;
    private String keyWord;
    /**
     * pageNo is 1-based; pageSize is also the row count a reply must reach before another page may
     * be requested.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * The bottom asks for the next page only while none is loading and the last page came full.
     */
    private boolean canLoadMore;
    /**
     * Counts the searches, so a reply to an earlier one is dropped.
     */
    private int searchNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_out_water;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("团购流水");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list moves with the outer scroll view, whose bottom edge
        // drives paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        // The dialog shown here closes when a reply from initData arrives.
        showProgressDialog();
        List<FinanceGroupBuy.DataBean> list = new ArrayList<>();
        adapter = new RecyclerAdapter<FinanceGroupBuy.DataBean>(this, R.layout.item_takeout_water, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, FinanceGroupBuy.DataBean item) {
                // The shared row layout is used with the ticket-code line shown and the
                // order-count line hidden.
                helper.setVisible(R.id.ll_qrcode, true);
                helper.setVisible(R.id.ll_order_num, false);
                helper.setText(R.id.tv_order_no, item.getOrderNo());
                helper.setText(R.id.tv_qrcode_no, item.getTicketCode());
                helper.setText(R.id.tv_price, item.getMoneyClean());
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TakeOutWaterDetailActivity.class);
                        // The entry goes under the key GbDataBean, which the detail screen must
                        // read to show it.
                        intent.putExtra("GbDataBean", item);
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void initEvent() {
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                int myScrollViewHeight = mScrollView.getHeight();
                int height = mScrollView.getChildAt(0).getHeight();
                // The bottom is reached when scrollY equals the child's height minus the view's
                // own height, e.g. 2400 - 1800 = 600.
                if (scrollY == height - myScrollViewHeight && canLoadMore) {
                    // Cleared before posting so further scroll events at the bottom do not queue a
                    // second page.
                    canLoadMore = false;
                    // 滑到底部时加载下一页
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pageNo++;
                            showProgressDialog();
                            initData();
                        }
                    }, 0L);
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new search: the counter goes up, paging restarts and
                // the list is emptied before the request.
                keyWord = s.toString().trim();
                searchNo++;
                pageNo = 1;
                adapter.clear();
                initData();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        AjaxParams params = new AjaxParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(keyWord)) params.put("keyWord", keyWord);

        // Captures the search counter at send time; a reply whose counter no longer matches is
        // ignored.
        final int search = searchNo;
        ConcurrentHashMap<String, Object> urlParams = params.getUrlParams();
        Call<HttpBaseBean<FinanceGroupBuy>> call = RetrofitFactory.getInstance(this).getFinanceGroupBuy(urlParams);
        new BaseCallback<FinanceGroupBuy>(call).handleResponse(new BaseCallback.ResponseListener<FinanceGroupBuy>() {
            @Override
            public void onSuccess(FinanceGroupBuy financeGroupBuy, String info) {
                if (financeGroupBuy != null && search == searchNo) {
                    List<FinanceGroupBuy.DataBean> data = financeGroupBuy.getData();
                    adapter.addAll(data);
                    // A short page, e.g. 7 rows of 10, marks the end, so no further page is
                    // requested.
                    canLoadMore = data.size() == pageSize;
                }
                // The dialog closes on every successful reply, including one that was dropped.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                // A failure reopens paging so the next bottom scroll can send another request.
                canLoadMore = true;
                dismissProgressDialog();
            }
        });
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
