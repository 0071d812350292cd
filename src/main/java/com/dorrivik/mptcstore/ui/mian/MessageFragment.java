/*
 * Shows the message tab as a paged list that grows by ten rows each time the scroll view reaches
 * its exact bottom. initViews installs an empty adapter, and initData fetches the current page and
 * appends it. The scroll listener from initEvent bumps pageNo and calls initData again, while
 * loading keeps a second request from starting when one is already out. Views are bound in
 * onCreateView and unbound in onDestroyView, and the more link opens MessageActivity set to system
 * notices.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dorrivik.core.base.BaseFragment;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.MessageList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.message.MessageActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    /**
     * Returned by the bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    private Context context;
    //消息分页
    private int pageNo = 1;
    private int pageSize = 10;
    //下一页加载中，到底部不再翻页
    private boolean loading;
    private RecyclerAdapter<MessageList.DataBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initViews(View view) {
        // The hosting activity serves as the context for the adapter, Glide and the request.
        context = getBaseActivity();
        List<MessageList.DataBean> list = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Rows only accumulate through addAll; nothing here clears the list.
        adapter = new RecyclerAdapter<MessageList.DataBean>(context, R.layout.item_message, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, MessageList.DataBean item) {
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getMessageIcon()).into(ivLogo);
                helper.setText(R.id.messageTitle, item.getMessageTitle());
                helper.setText(R.id.tv_messageRecord, item.getMessageRecord());
                helper.setText(R.id.tv_time, item.getCreateTime());
                TextView tvRead = helper.getItemView().findViewById(R.id.tv_read);
                // The unread marker is visible only while isReaded is false.
                if (item.isReaded()) {
                    tvRead.setVisibility(View.GONE);
                } else {
                    tvRead.setVisibility(View.VISIBLE);
                }
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                int viewHeight = mScrollView.getHeight();
                int contentHeight = mScrollView.getChildAt(0).getHeight();
                // Loading is triggered only when scrollY equals content height minus view height,
                // meaning the exact bottom, and only while no later page is still loading.
                if (!loading && scrollY == (contentHeight - viewHeight)) {
                    // Set before the post, so scroll events during the wait do not start another
                    // page.
                    loading = true;
                    // The zero-delay post runs the bump and the fetch on a later turn of this
                    // thread's message loop, outside the scroll callback.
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
        // Unlike MessageActivity, no orderMsg is sent, so the request carries only the page number
        // and size.
        AjaxParams params = new AjaxParams();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        ConcurrentHashMap<String, Object> map = params.getUrlParams();
        Call<HttpBaseBean<MessageList>> listCall = RetrofitFactory.getInstance(context).getMessageList(map);
        new BaseCallback<MessageList>(listCall).handleResponse(new BaseCallback.ResponseListener<MessageList>() {
            @Override
            public void onSuccess(MessageList data, String info) {
                // Cleared on both outcomes so the next bottom scroll can request again.
                loading = false;
                List<MessageList.DataBean> list = data.getData();
                adapter.addAll(list);
                // An empty later page steps pageNo back so the same number is asked for next. For
                // example, if page 2 comes back empty, pageNo returns to 1 and the next bottom
                // scroll requests 2 again.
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
                // A failed later page is rolled back likewise; page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds against the view returned by the base class and keeps the unbinder for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.tv_more)
    public void onViewClicked() {
        Intent intent = new Intent(context, MessageActivity.class);
        // false makes MessageActivity title itself 系统通知 and request system notices rather than
        // order ones.
        intent.putExtra("orderMsg", false);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings when the view is torn down, which can happen while the
        // fragment itself stays alive.
        unbinder.unbind();
    }
}
