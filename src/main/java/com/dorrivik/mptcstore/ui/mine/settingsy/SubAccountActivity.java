/*
 * Lists the sub-accounts of the store and lets the user add or delete them. initData fetches the
 * full list and replaces the adapter contents. It runs on every onResume, on pull-to-refresh and
 * when the scroll view reaches its bottom. Each row shows the remark and phone, and its delete
 * button asks for confirmation before sending a delete request keyed by phone. A row is removed
 * locally only after the server reports success.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Login;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 子账号管理
 */
public class SubAccountActivity extends CTBaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_title)
    LinearLayout viewTitle;
    @BindView(R.id.ll_add_account)
    LinearLayout llAddAccount;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    /**
     * Kept in step with the adapter by initData, which clears and refills both with the same
     * server result.
     */
    private List<Login> list;
    private RecyclerAdapter<Login> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sub_account;
    }

    /**
     * The add row opens AddSubAccountActivity; on return, onResume reloads the list.
     */
    @OnClick({R.id.tv_back, R.id.ll_add_account})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_add_account:
                Intent intent=new Intent(this, AddSubAccountActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("子账号管理");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //初始化recyclerview
        initRecyclerView();
    }

    /**
     * Nested scrolling is turned off, leaving scrolling to the surrounding MyScrollView.
     */
    private void initRecyclerView() {
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        //Recycler添加适配器
        adapter = new RecyclerAdapter<Login>(this, R.layout.item_sub_account, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, Login item) {
                // The remark sent as "record" when the account was added is shown in the name
                // slot.
                helper.setText(R.id.iv_name,item.getRecord());
                helper.setText(R.id.iv_phone, item.getPhone());
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone is captured when the delete button is tapped and used as the
                        // key of the delete request.
                        final String phoneStr = item.getPhone();
                        new AlertDialog.Builder(SubAccountActivity.this)
                                .setTitle("提示")
                                .setMessage("确定删除此账号吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(SubAccountActivity.this).delSubAccountData(phoneStr);
                                        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                                            @Override
                                            public void onSuccess(Object data, String info) {
                                                showToast("删除成功");
                                                // The row is removed only on success. On failure the
                                                // list stays as it was. It is looked up now, as a
                                                // refresh or reload may have moved or dropped it.
                                                int position = adapter.getAll().indexOf(item);
                                                if (position >= 0) {
                                                    adapter.removeAt(position);
                                                }
                                            }

                                            @Override
                                            public void onFailure(String info) {
                                                showToast(info);
                                            }
                                        });
                                        // The dialog closes right away, before the delete response
                                        // arrives; the outcome is reported by toast.
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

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
                //当滑动到底端自动加载
                int myScrollViewHeight = mScrollView.getHeight();
                int height = mScrollView.getChildAt(0).getHeight();
                // Fires only when scrollY exactly equals the content height minus the view height.
                // For content 2000 px tall in an 800 px view, that happens at scrollY 1200. It
                // clears and reloads the whole list instead of loading another page.
                if (scrollY == (height - myScrollViewHeight)) {
                    // A zero-delay post moves the reload out of the scroll callback and onto a
                    // later pass of the main loop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clear();
                            initData();
                        }
                    }, 0);
                }
            }
        });
        //重新加载数据
        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                // The spinner is shown here and turned off at the end of initData.
                mVpSwipeRefreshLayout.setRefreshing(true);
                initData();
            }
        });
    }

    /**
     * Each call fetches the full list and shows a progress dialog. Both callbacks dismiss that
     * dialog. On success, adapter and list are cleared again before refilling, so overlapping
     * reloads do not duplicate rows.
     */
    @Override
    protected void initData() {

        showProgressDialog();
        Call<HttpBaseBean<List<Login>>> call = RetrofitFactory.getInstance(this).getSubAccountData();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<List<Login>>() {
            @Override
            public void onSuccess(List<Login> loginList, String info) {
                adapter.clear();
                list.clear();
                list.addAll(loginList);
                adapter.addAll(loginList);
                mRecyclerView.setAdapter(adapter);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                dismissProgressDialog();
            }
        });
        // This check runs as soon as handleResponse returns, not inside the callbacks.
        if (mVpSwipeRefreshLayout.isRefreshing()) {
            mVpSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs on first show and on every return to this screen, so accounts added or removed
     * elsewhere appear without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //界面加载时加载数据
        initData();
    }
}
