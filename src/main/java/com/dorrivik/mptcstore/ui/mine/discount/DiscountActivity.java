/*
 * Lists the shop's full-discount offers page by page and lets the user add, edit or delete them.
 * initData asks the server for page pageNo of size pageSize and appends what comes back. A scroll
 * to the bottom of mScrollView or a pull-to-refresh changes pageNo and calls initData again. A
 * delete goes to the server first and drops the row only on success. An add reloads from page 1
 * when AddDiscountActivity returns RESULT_OK. An edit is applied through upData, which replaces
 * the row whose position was saved in adapterPosition when the edit began.
 */
package com.dorrivik.mptcstore.ui.mine.discount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import com.dorrivik.mptcstore.been.DiscountList;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 店铺优惠
 */
public class DiscountActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Set to this activity in initViews and used for the layout manager, the adapter, the dialogs
     * and Retrofit.
     */
    private Context context;
    /**
     * The backing list handed to the adapter when initRecyclerView builds it.
     */
    private List<DiscountList.DataBean> list;
    private RecyclerAdapter<DiscountList.DataBean> adapter;
    /**
     * Page numbers start at 1. A scroll to the bottom after a full page moves to the next page; a
     * failed or empty load steps back.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * The bottom asks for the next page only while none is loading and the last page came full.
     */
    private boolean canLoadMore;
    /**
     * Position of the row being edited, read by upData; -1 means no edit is under way.
     */
    private int adapterPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("店铺优惠");
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Registered here and unregistered in onDestroy, so upData receives events only while the
        // activity lives.
        EventBus.getDefault().register(this);
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initRecyclerView() {
        // Nested scrolling is off because the list sits inside mScrollView, whose scroll position
        // drives loading more.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new RecyclerAdapter<DiscountList.DataBean>(context, R.layout.item_discount, list) {
            @Override
            protected void convert(final RecyclerAdapterHelper helper, final DiscountList.DataBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // Seven flags, index 0 for Monday through index 6 for Sunday, and a flag of 1 adds
                // that day's name followed by a separator. For example, flags 1,0,1,0,0,0,0 build
                // Monday and Wednesday, each followed by a separator. The trailing separator is
                // then cut off before "可用" is appended.
                List<Integer> dateLimit = item.getDateLimit();
                String time = "";
                if (dateLimit.get(0) == 1) {
                    time = time + "周一、";
                }
                if (dateLimit.get(1) == 1) {
                    time = time + "周二、";
                }
                if (dateLimit.get(2) == 1) {
                    time = time + "周三、";
                }
                if (dateLimit.get(3) == 1) {
                    time = time + "周四、";
                }
                if (dateLimit.get(4) == 1) {
                    time = time + "周五、";
                }
                if (dateLimit.get(5) == 1) {
                    time = time + "周六、";
                }
                if (dateLimit.get(6) == 1) {
                    time = time + "周日、";
                }
                // When no day is flagged, tv_time is emptied so a recycled row drops the text
                // it had before.
                if (time.length() > 0) {
                    // When all seven flags are set, the every-day text is shown instead of listing
                    // the days.
                    if (time.equals("周一、周二、周三、周四、周五、周六、周日、")) {
                        helper.setText(R.id.tv_time, "每天可用");
                    } else {
                        helper.setText(R.id.tv_time, time.substring(0, time.length() - 1) + "可用");
                    }
                } else {
                    helper.setText(R.id.tv_time, "");
                }
                // Only types 1101 and 1000 set tv_isUserfull; any other value leaves that view
                // unchanged.
                int type = item.getType();
                if (type == 1101) {
                    helper.setText(R.id.tv_isUserfull, "打折商品不可用");
                } else if (type == 1000) {
                    helper.setText(R.id.tv_isUserfull, "打折商品可用");
                }
                helper.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is captured now, so the confirm button sends the id of the row
                        // the dialog was opened for.
                        final int objId = item.getObjId();
                        new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("确定删除该满减优惠吗?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).delFullDiscount(objId);
                                        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
                                            @Override
                                            public void onSuccess(Object body, String info) {
                                                showToast("删除成功");
                                                // The row is looked up once the server confirms, as
                                                // a refresh or reload may have moved or dropped it.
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
                                        // The dialog closes as soon as the request is handed to
                                        // BaseCallback; the toast reports the outcome later.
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
                helper.setOnClickListener(R.id.tv_remake, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved before leaving so upData knows which row the edited item replaces.
                        // Request code 1 has no case in onActivityResult, so only upData updates
                        // the row.
                        adapterPosition = helper.getAdapterPosition();
                        Intent intent = new Intent(context, AddDiscountActivity.class);
                        intent.putExtra("DataBean", item);
                        startActivityForResult(intent, 1);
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

                int myScrollViewHeight = mScrollView.getHeight();//MyScrollView的高度

                //获取到里面子布局的实际高度
                int height = mScrollView.getChildAt(0).getHeight();

                // The bottom is reached when scrollY equals the child's height minus the view's
                // height, for example 1800 - 600 = 1200. canLoadMore is cleared first so further
                // scroll events at the bottom do not queue a second request before this one
                // answers.
                if (scrollY == (height - myScrollViewHeight) && canLoadMore) {//滑动到底部的时候去加载更多
                    canLoadMore = false;
                    // With a zero delay, the next-page load runs in a later turn of the main
                    // message queue, after this scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //加载更多操作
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
                // A refresh restarts at page 1 and empties the adapter so the first page is not
                // shown twice.
                pageNo = 1;
                adapter.clear();
                mVpSwipeRefreshLayout.setRefreshing(true);//显示
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        // The page number and page size become the query parameters of getFullDiscount.
        ajaxParams.put("pageNo", pageNo);
        ajaxParams.put("pageSize", pageSize);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<DiscountList>> call = RetrofitFactory.getInstance(this).getFullDiscount(urlParams);
        new BaseCallback<DiscountList>(call).handleResponse(new BaseCallback.ResponseListener<DiscountList>() {
            @Override
            public void onSuccess(DiscountList discountList, String info) {
                if(discountList != null){
                    List<DiscountList.DataBean> data = discountList.getData();
                    DiscountActivity.this.list.addAll(data);
                    adapter.addAll(data);
                    // More pages are expected only when this page came full: 10 items keeps
                    // loading open, 4 items ends it. A null body leaves canLoadMore and the list
                    // unchanged and only closes the progress dialog.
                    canLoadMore = data.size() == pageSize;
                    //没有更多数据时回退页码
                    if (pageNo > 1 && data.size() < 1) {
                        pageNo--;
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                // Loading is reopened and pageNo stepped back, so the next scroll to the bottom
                // retries the page that failed.
                canLoadMore = true;
                if (pageNo > 1) {
                    pageNo--;
                }
                dismissProgressDialog();
            }
        });
        // This runs as soon as handleResponse returns, not from either callback.
        if (mVpSwipeRefreshLayout.isRefreshing()) {
            mVpSwipeRefreshLayout.setRefreshing(false);//隐藏
        }
    }

    @OnClick({R.id.tv_back, R.id.tv_add_discount})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_add_discount:
                // Cleared so that an add cannot point upData at a row from an earlier edit.
                adapterPosition = -1;
                startActivityForResult(new Intent(this, AddDiscountActivity.class), 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the add flow, and the new offer may land on any page, so the
                // list is reloaded from page 1.
                case 0:
                    pageNo = 1;
                    adapter.clear();
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upData(DiscountList.DataBean dataBean) {
        // Runs on the main thread, as ThreadMode.MAIN asks, because it changes the adapter.
        adapter.replaceAt(adapterPosition, dataBean);
        adapterPosition = -1;
    }
}
