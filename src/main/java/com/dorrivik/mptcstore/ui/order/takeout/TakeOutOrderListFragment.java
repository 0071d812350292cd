/*
 * Loads take-out orders of the status in the "type" argument ten at a time, appending each page to
 * a RecyclerView held inside a MyScrollView. Reaching the bottom of the scroll view loads the next
 * page, and pulling to refresh clears the rows and starts again at page 1. Each row's two buttons
 * depend on its status code. Confirming updates that row in place, refund decisions reload the
 * list, printing posts the order detail on the EventBus, and refusing goes through a popup of
 * reasons fetched from the backend. pageNo, loading, refundReasonId and popupwindow are shared
 * between these callbacks.
 */
package com.dorrivik.mptcstore.ui.order.takeout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.dorrivik.core.base.BaseFragment;
import com.dorrivik.core.utils.CallPhoneUtil;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.OrderDetail;
import com.dorrivik.mptcstore.been.Reason;
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.groupbuy.AppraiseDetailActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * One tab of OrderTakeOutActivity: the take-out orders of one status (the "type" argument), paged,
 * with the same rows and actions as the recent-order list.
 */
public class TakeOutOrderListFragment extends BaseFragment {

    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * The hosting activity, set in initViews and used as the Context for requests, adapters,
     * toasts and Glide.
     */
    private Context context;
    private RecyclerAdapter<TakeOutOrderList.DataBean> adapter;
    /**
     * The refusal popup currently or last shown; it is null until the first one is built.
     * refundOperate dismisses it when it is still showing.
     */
    private UploadPopupwindow popupwindow;
    /**
     * The status code sent as orderStatus on every page request.
     */
    private int type;
    /**
     * pageNo is 1-based and changes only in the scroll listener, the rollbacks in initData and
     * reload; pageSize stays 10.
     */
    private int pageNo = 1, pageSize = 10;
    /** A later page is loading; the bottom asks for no other meanwhile. */
    private boolean loading;
    /** The reason chosen in the refusal popup; -1 when none is chosen. */
    private int refundReasonId = -1;

    /**
     * Stores type in the arguments so initViews can read it back, also after the system recreates
     * the fragment.
     */
    public static Fragment getInstance(int type) {
        TakeOutOrderListFragment fragment = new TakeOutOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_takeout_order_list;
    }

    @Override
    protected void initViews(View view) {
        context = getBaseActivity();
        // Read once here; every later page request reuses it.
        type = getArguments().getInt("type");
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
    }

    @Override
    protected void initEvent() {
        // The list sits inside MyScrollView, so its own nested scrolling is turned off. The outer
        // scroll view does the scrolling, and its onScroll drives paging below.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerAdapter<TakeOutOrderList.DataBean>(context, R.layout.item_takeout_orderlist, new ArrayList<TakeOutOrderList.DataBean>()) {
            @Override
            protected void convert(final RecyclerAdapterHelper helper, final TakeOutOrderList.DataBean item) {
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getGoodsImg()).into(ivLogo);
                helper.setText(R.id.tv_shop_name, item.getOrderTitle());
                helper.setText(R.id.tv_order_status, item.getOrderStatusStr());
                helper.setText(R.id.tv_commodity, item.getGoodsName());
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_price, "总价：" + "￥" + item.getPricePay());
                // A tap anywhere on the row opens the detail screen for that order number.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TakeOutOrderDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        startActivity(intent);
                    }
                });

                // 1101 confirm; 1202-1400 print; 1401 contact user; 1402 view appraisal;
                // 1501 refuse and confirm refund.
                int status = item.getOrderStatus();
                // Visibility is set on every bind, so a recycled row never keeps buttons from an
                // earlier order. For example, 1300 shows only the left button as 打印订单, 1501 shows
                // both, and 1101 shows only the right one. 1201 and 1403 fall outside every
                // condition and show neither.
                helper.setVisible(R.id.tv_left, (status > 1201 && status < 1403) || status == 1501);
                helper.setVisible(R.id.tv_right, status == 1101 || status == 1501);
                if (status == 1101) {
                    helper.setText(R.id.tv_right, "确认订单");
                } else if (status > 1201 && status < 1401) {
                    helper.setText(R.id.tv_left, "打印订单");
                } else if (status == 1401) {
                    helper.setText(R.id.tv_left, "联系用户");
                } else if (status == 1402) {
                    helper.setText(R.id.tv_left, "查看评价");
                } else if (status == 1501) {
                    helper.setText(R.id.tv_left, "拒绝退款");
                    helper.setText(R.id.tv_right, "确认退款");
                }

                helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The status is read again at click time, since confirming changes item's
                        // status after the row was bound.
                        int status = item.getOrderStatus();
                        if (status > 1200 && status < 1401) {//打印订单
                            printOrder(item.getOrderNo());
                        } else if (status == 1401) {//联系用户
                            // Calls the delivery phone stored on the order, going through
                            // CallPhoneUtil's permission step.
                            CallPhoneUtil.showPermission(context, item.getDistributionPhone());
                        } else if (status == 1402) {//查看评价
                            Intent intent = new Intent(context, AppraiseDetailActivity.class);
                            intent.putExtra("orderNo", item.getOrderNo());
                            startActivity(intent);
                        } else if (status == 1501) {//拒绝退款
                            showRefusedRefundPopWindow(item.getOrderNo());
                        }
                    }
                });

                helper.setOnClickListener(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken when the button is pressed so the later response
                        // can redraw just that row.
                        final int position = helper.getAdapterPosition();
                        int status = item.getOrderStatus();
                        if (status == 1101) {//确认订单
                            // 1201 is sent as the new status, the same value written into the row
                            // on success.
                            Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).statusOperate(item.getOrderNo(), 1201);
                            new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                                @Override
                                public void onSuccess(Object data, String message) {
                                    ToastUtils.show(context, "成功接单");
                                    // The row is updated locally instead of reloading. With status
                                    // 1201 the next bind hides both buttons, since 1201 matches no
                                    // visibility condition, but the order stays in this tab until
                                    // a refresh.
                                    item.setOrderStatus(1201);
                                    item.setOrderStatusStr("已接单");
                                    adapter.notifyItemChanged(position);
                                }

                                @Override
                                public void onFailure(String message) {
                                    ToastUtils.show(context, message);
                                }
                            });
                        } else if (status == 1501) {//确认退款
                            // Approving a refund needs no reason, so it goes straight to
                            // refundOperate without the popup.
                            AjaxParams ajaxParams = new AjaxParams();
                            ajaxParams.put("orderNo", item.getOrderNo());
                            ajaxParams.put("refund", true);
                            refundOperate(ajaxParams);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);

        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // At the bottom the next page is asked for; initData rolls pageNo back when it
                // comes back empty or fails. Not again while that page is still loading.
                if (!loading && scrollY == mScrollView.getChildAt(0).getHeight() - mScrollView.getHeight()) {
                    // Set before posting, so repeated scroll events at the same bottom position
                    // queue no further loads; initData's callbacks clear it. With 3000-pixel
                    // content and a 1200-pixel viewport, the check fires only at scrollY 1800, the
                    // exact bottom.
                    loading = true;
                    // pageNo++ and the request run in a posted Runnable, after the current scroll
                    // callback has returned.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            pageNo++;
                            initData();
                        }
                    });
                }
            }
        });

        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; initData shows its own progress dialog for
                // the reload.
                mVpSwipeRefreshLayout.setRefreshing(false);
                reload();
            }
        });
    }

    @Override
    protected void initData() {
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        // The request carries the tab's status plus paging, e.g. orderStatus=type, pageNo=2,
        // pageSize=10 for the second page.
        ajaxParams.put("orderStatus", type);
        ajaxParams.put("pageNo", pageNo);
        ajaxParams.put("pageSize", pageSize);
        Call<HttpBaseBean<TakeOutOrderList>> call = RetrofitFactory.getInstance(context).getTakeOutOrderList(ajaxParams.getUrlParams());
        new BaseCallback<TakeOutOrderList>(call).handleResponse(new BaseCallback.ResponseListener<TakeOutOrderList>() {
            @Override
            public void onSuccess(TakeOutOrderList data, String message) {
                // loading is cleared on both outcomes so the bottom of the list can ask for a page
                // again.
                loading = false;
                dismissProgressDialog();
                List<TakeOutOrderList.DataBean> list = data == null ? null : data.getData();
                // Rows are appended, never replaced; reload is what clears them before page 1.
                if (list != null && !list.isEmpty()) {
                    adapter.addAll(list);
                } else if (pageNo > 1) {
                    // An empty later page means the end was reached. pageNo goes back, e.g. from 4
                    // to 3, so the next bottom scroll asks for page 4 again. An empty first page
                    // leaves pageNo at 1 and the list empty.
                    pageNo--;
                }
            }

            @Override
            public void onFailure(String message) {
                loading = false;
                dismissProgressDialog();
                ToastUtils.show(context, message);
                // A failed later page is rolled back the same way, so it is asked for again on the
                // next bottom scroll.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    private void reload() {
        pageNo = 1;
        // Clearing before the request keeps page 1 from being appended after the old rows.
        adapter.clear();
        initData();
    }

    /**
     * The detail goes out on the EventBus; MineFragment prints it on the connected printer.
     */
    private void printOrder(String orderNo) {
        Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(orderNo);
        new BaseCallback<OrderDetail>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail data, String message) {
                // A null detail posts nothing and shows no message.
                if (data != null) {
                    EventBus.getDefault().post(data);
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(context, message);
            }
        });
    }

    /**
     * Approves (refund=true) or refuses (refund=false with reasonId) a refund; the order then
     * leaves this status, so the list is reloaded.
     */
    private void refundOperate(AjaxParams ajaxParams) {
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).refundOperate(ajaxParams.getUrlParams());
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data, String message) {
                ToastUtils.show(context, message);
                // The approval path never opens the popup, and a refusal's popup may already be
                // gone, so it is dismissed only while still showing. Dismissing runs the listener
                // that restores the window alpha.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                // The decided order no longer has this tab's status, so the list is reloaded from
                // page 1.
                reload();
            }

            @Override
            public void onFailure(String message) {
                // On failure the popup stays open, so another reason can be chosen or the request
                // sent again.
                ToastUtils.show(context, message);
            }
        });
    }

    private void showRefusedRefundPopWindow(final String orderNo) {
        // The reasons are fetched each time the popup is opened. If that fails, only a toast
        // appears and no popup is shown.
        Call<HttpBaseBean<List<Reason>>> call = RetrofitFactory.getInstance(context).refuseReason();
        new BaseCallback<List<Reason>>(call).handleResponse(new BaseCallback.ResponseListener<List<Reason>>() {
            @Override
            public void onSuccess(List<Reason> data, String message) {
                // Cleared on every opening so a reason picked for an earlier order is not carried
                // over.
                refundReasonId = -1;
                popupwindow = new UploadPopupwindow(context, R.layout.layout_refuse_refund, R.id.ll_refuse_refund, 1000);
                popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupwindow.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                // The activity window is dimmed to 0.7 while the popup shows. The dismiss listener
                // below sets it back to 1 whichever way the popup closes.
                setWindowAlpha(0.7f);
                popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1f);
                    }
                });

                View view = popupwindow.getContentView();
                RecyclerView reasonView = view.findViewById(R.id.mRecyclerView);
                reasonView.setLayoutManager(new LinearLayoutManager(context));
                reasonView.setAdapter(new RecyclerAdapter<Reason>(context, R.layout.item_refund_reseason, data) {
                    @Override
                    protected void convert(RecyclerAdapterHelper helper, final Reason item) {
                        TextView tvSeleted = helper.getItemView().findViewById(R.id.radio);
                        // Only rows whose objId equals refundReasonId get the selected icon; with
                        // the initial -1, no ordinary reason matches.
                        int icon = item.getObjId() == refundReasonId
                                ? R.drawable.ic_gender_selected : R.drawable.ic_gender_unselected;
                        tvSeleted.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon), null, null, null);
                        tvSeleted.setText(item.getName());
                        helper.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Choosing a reason redraws every row, so the previous choice
                                // loses its selected icon.
                                refundReasonId = item.getObjId();
                                notifyDataSetChanged();
                            }
                        });
                    }
                });

                view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupwindow.dismiss();
                    }
                });
                view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the initial -1 and any id of 0 or below count as no choice.
                        if (refundReasonId <= 0) {
                            ToastUtils.show(context, "请选择拒绝原因");
                            return;
                        }
                        AjaxParams ajaxParams = new AjaxParams();
                        ajaxParams.put("orderNo", orderNo);
                        ajaxParams.put("refund", false);
                        ajaxParams.put("reasonId", refundReasonId);
                        // orderNo is the one from the row that opened this popup, captured when
                        // the popup was built.
                        refundOperate(ajaxParams);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(context, message);
            }
        });
    }

    private void setWindowAlpha(float alpha) {
        // The alpha applies to the whole activity window, not just this fragment.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
    }
}
