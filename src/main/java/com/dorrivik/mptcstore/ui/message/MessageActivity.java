/*
 * Shows a paged list of order notices or system notices, chosen by an intent flag, loading ten at
 * a time and appending pages as the user scrolls. initViews reads the flag, sets the title and
 * installs an empty adapter. initData fetches the current page and appends it. The scroll listener
 * set in initEvent raises pageNo and calls initData again when the scroll view reaches its exact
 * bottom. pageNo and loading are the shared state: loading blocks a second request while one is
 * out, and pageNo is stepped back when a later page fails or comes back empty.
 */
package com.dorrivik.mptcstore.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.MessageList;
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
 * 消息
 */
public class MessageActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    private Context context;
    //消息分页
    private int pageNo = 1;
    /**
     * Fixed page size sent with every request; nothing here changes it.
     */
    private int pageSize = 10;
    //下一页加载中，到底部不再翻页
    private boolean loading;
    /**
     * Starts empty; rows only accumulate through addAll, and nothing here clears them.
     */
    private RecyclerAdapter<MessageList.DataBean> adapter;
    /**
     * Set in initViews from the intent: true means order notices, false means system notices. It
     * is sent with every page request.
     */
    private boolean orderMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        // A missing extra defaults to true, so a caller that passes nothing gets order notices.
        orderMsg = getIntent().getBooleanExtra("orderMsg", true);
        if (orderMsg) {
            tvTitle.setText("订单通知");
        } else {
            tvTitle.setText("系统通知");
        }
        List<MessageList.DataBean> list = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerAdapter<MessageList.DataBean>(context, R.layout.item_message, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, MessageList.DataBean item) {
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getMessageIcon()).into(ivLogo);
                helper.setText(R.id.messageTitle, item.getMessageTitle());
                helper.setText(R.id.tv_messageRecord, item.getMessageRecord());
                helper.setText(R.id.tv_time, item.getCreateTime());
                TextView tvRead = helper.getItemView().findViewById(R.id.tv_read);
                // The unread marker shows only for items whose isReaded is false.
                if (item.isReaded()) {
                    tvRead.setVisibility(View.GONE);
                } else {
                    tvRead.setVisibility(View.VISIBLE);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                int viewHeight = mScrollView.getHeight();
                int contentHeight = mScrollView.getChildAt(0).getHeight();
                // Fires only at the exact bottom. For example, with content 2000 px high and view
                // 800 px, it fires at scrollY 1200. It does not fire again while a later page
                // is still loading.
                if (!loading && scrollY == (contentHeight - viewHeight)) {
                    // Set before posting, so further scroll events during the wait do not queue
                    // another page.
                    loading = true;
                    // A zero-delay post runs the page bump and the fetch on a later turn of this
                    // thread's message loop, not inside the scroll callback.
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
    }

    @Override
    protected void initData() {
        AjaxParams params = new AjaxParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("orderMsg", orderMsg);
        ConcurrentHashMap<String, Object> map = params.getUrlParams();
        Call<HttpBaseBean<MessageList>> listCall = RetrofitFactory.getInstance(context).getMessageList(map);
        new BaseCallback<MessageList>(listCall).handleResponse(new BaseCallback.ResponseListener<MessageList>() {
            @Override
            public void onSuccess(MessageList data, String info) {
                // Cleared on both outcomes so the next bottom scroll can request again.
                loading = false;
                List<MessageList.DataBean> list = data.getData();
                adapter.addAll(list);
                // An empty later page moves pageNo back, so the same number is asked for next
                // time. For example, if page 3 returns nothing, pageNo drops to 2 and the next
                // bottom scroll requests 3 again. Page 1 is never moved back.
                if (pageNo > 1) {
                    if (list.size() < 1) {
                        pageNo--;
                    }
                }
            }

            @Override
            public void onFailure(String info) {
                loading = false;
                ToastUtils.show(context, info);
                // A failed later page is rolled back the same way; a failed first page leaves
                // pageNo at 1.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    @OnClick({R.id.tv_back})
    public void onViewClicked(View view) {
        // Only the back button is bound, and it closes the screen.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
