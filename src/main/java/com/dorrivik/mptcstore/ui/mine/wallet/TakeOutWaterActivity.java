/*
 * Lists take-out ledger entries page by page inside a scroll view, filtered by a search box.
 * Reaching the bottom after a full page advances pageNo and calls initData, which sends pageNo,
 * pageSize and any non-empty keyWord and appends the returned rows. A change to the search text
 * bumps searchNo, resets to page 1 and empties the list first. A stale reply is recognised by its
 * captured searchNo and not added. A tapped row opens the detail screen with its entry.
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
import com.dorrivik.mptcstore.been.FinanceTakeOut;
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

public class TakeOutWaterActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;

    private RecyclerAdapter<FinanceTakeOut.DataBeen> adapter;
    /**
     * pageNo starts at 1 and moves forward one page of 10 each time the bottom is reached after a
     * full page.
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
    /**
     * Trimmed search text; an empty value is left out of the request entirely.
     */
    private String keyWord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_out_water;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("外卖流水");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the outer scroll view carries the list, and its scroll
        // position decides when to page.
        mRecyclerView.setNestedScrollingEnabled(false);
        // This dialog stays up until initData gets a reply, success or failure.
        showProgressDialog();
        List<FinanceTakeOut.DataBeen> list = new ArrayList<>();
        adapter = new RecyclerAdapter<FinanceTakeOut.DataBeen>(this, R.layout.item_takeout_water, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, FinanceTakeOut.DataBeen item) {
                // The shared row layout shows the order count line here; the ticket-code line
                // keeps the layout's own visibility.
                helper.setText(R.id.tv_order_no, item.getOrderNo());
                helper.setText(R.id.tv_order_num, item.getOrderNum());
                helper.setText(R.id.tv_price, item.getMoneyClean());
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TakeOutWaterDetailActivity.class);
                        // The entry goes under the key DataBean, distinct from the GbDataBean key
                        // used by the group-buy list.
                        intent.putExtra("DataBean", item);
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
                // At the bottom scrollY equals content height minus viewport height, e.g. 3000 -
                // 1900 = 1100, and paging must also be open.
                if (scrollY == height - myScrollViewHeight && canLoadMore) {
                    // Closing paging first means later scroll callbacks at the same spot cannot
                    // start a second request.
                    canLoadMore = false;
                    // 滑到底部时加载下一页
                    new Handler().postDelayed(new Runnable() {
                        // Posting with no delay runs the page request on a later pass of the main
                        // thread's message loop, after this scroll callback returns.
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
                // Any text change counts as a new search: the counter rises, pageNo returns to 1
                // and old rows are cleared before asking again.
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

        // Kept so the callback can tell whether another search started while this request was in
        // flight.
        final int search = searchNo;
        ConcurrentHashMap<String, Object> urlParams = params.getUrlParams();
        Call<HttpBaseBean<FinanceTakeOut>> call = RetrofitFactory.getInstance(this).getFinanceTakeOut(urlParams);
        new BaseCallback<FinanceTakeOut>(call).handleResponse(new BaseCallback.ResponseListener<FinanceTakeOut>() {
            @Override
            public void onSuccess(FinanceTakeOut financeTakeOut, String info) {
                if (financeTakeOut != null && search == searchNo) {
                    List<FinanceTakeOut.DataBeen> data = financeTakeOut.getData();
                    adapter.addAll(data);
                    // Paging stays open only when the reply filled the page, e.g. 10 of 10; 4 of
                    // 10 ends it.
                    canLoadMore = data.size() == pageSize;
                }
                // Closes the dialog for every successful reply, even a stale one that was not
                // added.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                // Reopens paging after a failure, so scrolling to the bottom again sends another
                // request.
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
