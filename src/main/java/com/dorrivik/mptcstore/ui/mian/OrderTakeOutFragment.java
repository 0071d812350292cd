/*
 * Shows a store's recent take-out orders as a paged list, with a badge counting waiting orders and
 * shortcut buttons that open the take-out order screen at a given tab. initEvent builds the list
 * adapter, whose two row buttons act on the order's status code: accepting an order, fetching its
 * detail and posting it on EventBus, calling the delivery phone, opening the appraisal screen, or
 * accepting or refusing a refund. initData loads page pageNo and appends it. Reaching the bottom
 * raises pageNo, and a swipe refresh goes back to page 1 on an empty list. pageNo, loading,
 * refundReasonId and position are shared between these listeners and callbacks.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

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
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.groupbuy.AppraiseDetailActivity;
import com.dorrivik.mptcstore.ui.order.takeout.OrderTakeOutActivity;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class OrderTakeOutFragment extends BaseFragment {

    /**
     * Window attributes of the host activity, reused to dim the screen to alpha 0.7 while the
     * refusal popup is open and to restore it to 1 when the popup is dismissed.
     */
    private WindowManager.LayoutParams params;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_take_out;
    }

    @Override
    protected void initViews(View view) {
        // Every request, adapter, toast and intent below uses this context, so later code relies
        // on it being set here.
        context = getBaseActivity();
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for the shop info on every resume only to refresh the waiting-order badge.
        Call<HttpBaseBean<ShopInfo>> call = RetrofitFactory.getInstance(context).getShopInfo();
        new BaseCallback<ShopInfo>(call).handleResponse(new BaseCallback.ResponseListener<ShopInfo>() {
            @Override
            public void onSuccess(ShopInfo data, String message) {
                // The badge is made visible and filled when the waiting-order count is positive,
                // and hidden when it is 0. This runs on every resume, so the count follows returns
                // from other screens. A view already destroyed (tvClicle unbound) is left alone.
                if (data != null && tvClicle != null) {
                    int waitOrderNum = data.getWaitOrderNum();
                    if (waitOrderNum > 0) {
                        tvClicle.setVisibility(View.VISIBLE);
                        tvClicle.setText("" + waitOrderNum);
                    } else {
                        tvClicle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(context, message);
            }
        });
    }

    @Override
    protected void initEvent() {

        // The adapter starts empty; rows arrive only through adapter.addAll in initData.
        List<TakeOutOrderList.DataBean> list = new ArrayList<>();
        // With nested scrolling off, the outer MyScrollView does the scrolling, and its scroll
        // listener below drives paging instead of the RecyclerView.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new RecyclerAdapter<TakeOutOrderList.DataBean>(context, R.layout.item_takeout_orderlist, list) {

            @Override
            protected void convert(RecyclerAdapterHelper helper, final TakeOutOrderList.DataBean item) {

                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getGoodsImg()).into(ivLogo);
                helper.setText(R.id.tv_shop_name, item.getOrderTitle());
                helper.setText(R.id.tv_order_status, item.getOrderStatusStr());
                helper.setText(R.id.tv_commodity, item.getGoodsName());
                helper.setText(R.id.tv_time, item.getCreateTime());
                // The price text is the label, the currency sign and getPricePay appended as a
                // string, e.g. a pay price of 25.5 shows as "总价：￥25.5".
                helper.setText(R.id.tv_price, "总价：" + "￥" + item.getPricePay());

                // Tapping anywhere on the row opens the order detail screen, keyed by the
                // "orderNo" extra.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, TakeOutOrderDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        startActivity(intent);
                    }
                });

                // Action buttons by status: 1101 shows only confirm, 1201 shows none, 1202–1400
                // print, 1401 contact user, 1402 view appraisal, and 1501 shows both refuse and
                // confirm refund; any other status shows none, also in a recycled row.
                int orderStatus = item.getOrderStatus();
                helper.setVisible(R.id.tv_left, false);
                helper.setVisible(R.id.tv_right, false);
                if (orderStatus == 1101) {
                    helper.setVisible(R.id.tv_left, false);
                    helper.setVisible(R.id.tv_right, true);
                    helper.setText(R.id.tv_right, "确认订单");
                }

                if (orderStatus == 1201) {
                    helper.setVisible(R.id.tv_left, false);
                    helper.setVisible(R.id.tv_right, false);
                }

                if (orderStatus > 1201 && orderStatus < 1401) {
                    helper.setVisible(R.id.tv_right, false);
                    helper.setVisible(R.id.tv_left, true);
                    helper.setText(R.id.tv_left, "打印订单");
                }

                if (orderStatus == 1401) {
                    helper.setVisible(R.id.tv_right, false);
                    helper.setVisible(R.id.tv_left, true);
                    helper.setText(R.id.tv_left, "联系用户");
                }

                if (orderStatus == 1402) {
                    helper.setVisible(R.id.tv_right, false);
                    helper.setVisible(R.id.tv_left, true);
                    helper.setText(R.id.tv_left, "查看评价");
                }

                //拒绝退款 确认退款
                if (orderStatus == 1501) {
                    helper.setVisible(R.id.tv_left, true);
                    helper.setText(R.id.tv_left, "拒绝退款");
                    helper.setVisible(R.id.tv_right, true);
                    helper.setText(R.id.tv_right, "确认退款");

                }


                // The status is read again at click time rather than taken from the bind, so a
                // status changed in place (as the confirm button does) decides what the click
                // does.
                helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int orderStatus = item.getOrderStatus();

                        // For any status from 1202 to 1400 the full order detail is fetched and
                        // posted on the default EventBus as an OrderDetail; nothing is posted when
                        // the data is null, and a failure only shows the message.
                        if (orderStatus > 1201 && orderStatus < 1401) {//打印订单

                            Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(item.getOrderNo());
                            new BaseCallback<OrderDetail>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                                @Override
                                public void onSuccess(OrderDetail data, String message) {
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

                        // Only exact codes match here; a status inside the 1202–1400 range matches
                        // no case, so only the fetch above runs for it.
                        switch (orderStatus) {


                            // Same fetch and post of the order detail as the range branch above,
                            // keyed by this row's orderNo.
                            case 1201://打印订单

                                Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(item.getOrderNo());
                                new BaseCallback<OrderDetail>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                                    @Override
                                    public void onSuccess(OrderDetail data, String message) {
                                        if (data != null) {
                                            EventBus.getDefault().post(data);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        ToastUtils.show(context, message);
                                    }
                                });

                                break;


                            case 1401://联系用户

                                CallPhoneUtil.showPermission(context, item.getDistributionPhone());
                                break;
                            case 1402://查看评价

                                Intent intent = new Intent(context, AppraiseDetailActivity.class);
                                intent.putExtra("orderNo", item.getOrderNo());
                                startActivity(intent);
                                break;

                            case 1501://拒绝退款

                                // Opens the refusal popup for this order; the popup appears only
                                // after the refusal reasons have loaded.
                                showRefusedRefundPopWindow(item.getOrderNo());

                                break;
                        }


                    }
                });

                helper.setOnClickListener(R.id.tv_right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Captured before the request starts because the success callback runs
                        // later and needs the row to redraw.
                        final int position = helper.getAdapterPosition();
                        int orderStatus = item.getOrderStatus();

                        switch (orderStatus) {

                            case 1101://确认订单

                                // Accepting sends the order to status 1201. On success the item is
                                // changed in place to 1201 with its new label and only that row is
                                // rebound, so both buttons hide without reloading the list.
                                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).statusOperate(item.getOrderNo(), 1201);
                                new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
                                    @Override
                                    public void onSuccess(Object data, String message) {

                                        ToastUtils.show(context, "成功接单");
                                        item.setOrderStatus(1201);
                                        item.setOrderStatusStr("已接单");
                                        adapter.notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        ToastUtils.show(context, message);
                                    }
                                });


                                break;

                            case 1501://确认退款

                                // Confirming a refund sends refund=true with the order number; the
                                // refusal in the popup sends refund=false plus a reasonId. Either
                                // way the row's status is not changed locally, and only the server
                                // message is shown.
                                AjaxParams ajaxParams = new AjaxParams();
                                ajaxParams.put("orderNo", item.getOrderNo());
                                ajaxParams.put("refund", true);
                                ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();

                                Call<HttpBaseBean<Object>> call2 = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                                new BaseCallback<Object>(call2).handleResponse(new BaseCallback.ResponseListener() {
                                    @Override
                                    public void onSuccess(Object data, String message) {
                                        ToastUtils.show(context, message);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        ToastUtils.show(context, message);
                                    }
                                });

                                break;

                        }
                    }
                });
            }

        };
        // The same adapter instance is kept for the fragment's life; initData appends to it and
        // refresh clears it.
        mRecyclerView.setAdapter(adapter);

        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {

                // Viewport height and the height of the scroll view's single content child,
                // compared below to detect the bottom.
                int myScrollViewHeight = mScrollView.getHeight();
                int height = mScrollView.getChildAt(0).getHeight();

                // The bottom is reached when scrollY equals content height minus viewport height.
                // For example, content 2400 px in a 1600 px view triggers at scrollY 800. Posting
                // with zero delay defers the page load until after the current scroll callback
                // returns. It does not load again while a later page is still loading.
                if (!loading && scrollY == (height - myScrollViewHeight)) {
                    loading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The page number is raised before the request; initData steps it back
                            // on failure or on an empty later page.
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

                // The swipe spinner is stopped at once; the progress dialog shown by initData
                // marks the load instead.
                mVpSwipeRefreshLayout.setRefreshing(false);
                // Page 1 is requested on an emptied list so the first page replaces the rows
                // rather than appending to the old ones.
                pageNo = 1;
                adapter.clear();
                initData();

            }
        });
    }

    /**
     * Rebuilt on each successful load of reasons; kept in a field so the close button and the
     * submit callback can dismiss the current popup.
     */
    private UploadPopupwindow popupwindow;

    /**
     * Loads the refusal reasons, then builds a bottom popup listing them as a single-choice list.
     * The chosen reason's id is stored in refundReasonId, and the OK button submits it as a refund
     * refusal for orderNo.
     */
    private void showRefusedRefundPopWindow(final String orderNo) {

        Call<HttpBaseBean<List<Reason>>> call = RetrofitFactory.getInstance(context).refuseReason();
        new BaseCallback<List<Reason>>(call).handleResponse(new BaseCallback.ResponseListener<List<Reason>>() {
            @Override
            public void onSuccess(List<Reason> data, String message) {

                // The popup is built only after the refusal reasons load. On failure only the
                // message is shown.
                popupwindow = new UploadPopupwindow(context, R.layout.layout_refuse_refund, R.id.ll_refuse_refund, 1000);
                popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Anchored to the main layout, centred horizontally at the bottom and raised 10
                // px.
                popupwindow.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                params = getBaseActivity().getWindow().getAttributes();
                // Dims the whole activity window behind the popup; the dismiss listener below
                // restores alpha 1 whichever way the popup closes.
                params.alpha = 0.7f;
                getBaseActivity().getWindow().setAttributes(params);
                popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        params = getBaseActivity().getWindow().getAttributes();
                        params.alpha = 1f;
                        getBaseActivity().getWindow().setAttributes(params);
                    }
                });

                View view = popupwindow.getContentView();
                ImageView ivClose = view.findViewById(R.id.iv_close);
                // This list belongs to the popup's content view and is separate from the order
                // list held in the field of the same name.
                RecyclerView mRecyclerView = view.findViewById(R.id.mRecyclerView);
                TextView tvOk = view.findViewById(R.id.tv_ok);

                mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

                // Reasons come straight from the response list; each row shows a radio-style icon
                // and the reason's name.
                RecyclerAdapter<Reason> adapter = new RecyclerAdapter<Reason>(context, R.layout.item_refund_reseason, data) {
                    @Override
                    protected void convert(final RecyclerAdapterHelper helper, final Reason item) {

                        final TextView tvSeleted = helper.getItemView().findViewById(R.id.radio);

                        // Only the row whose adapter position equals the stored index shows the
                        // selected icon, e.g. after tapping the third row the index is 2, and a
                        // full rebind leaves every other row unselected.
                        if (helper.getAdapterPosition() == position) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_gender_selected);
                            tvSeleted.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_gender_unselected);
                            tvSeleted.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }

                        tvSeleted.setText(item.getName());
                        helper.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Stores both the row index, for drawing, and the reason's objId,
                                // for submitting. notifyDataSetChanged then rebinds every row so
                                // the previous choice loses its icon.
                                position = helper.getAdapterPosition();
                                refundReasonId = item.getObjId();

                                notifyDataSetChanged();
                            }
                        });

                    }
                };
                mRecyclerView.setAdapter(adapter);

                ivClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing does not reset the stored index or reason id, so reopening the
                        // popup keeps the last choice until a refusal succeeds.
                        popupwindow.dismiss();
                    }
                });

                tvOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // no reason chosen yet (-1 initially and after a successful submit)
                        if (refundReasonId <= 0) {
                            ToastUtils.show(context, "请选择拒绝原因");
                        } else {
                            // The refusal request carries the order number, refund=false and the
                            // chosen reason id as URL parameters.
                            AjaxParams ajaxParams = new AjaxParams();
                            ajaxParams.put("orderNo", orderNo);
                            ajaxParams.put("refund", false);
                            ajaxParams.put("reasonId", refundReasonId);
                            ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();

                            Call<HttpBaseBean<Object>> call2 = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                            new BaseCallback<Object>(call2).handleResponse(new BaseCallback.ResponseListener() {
                                @Override
                                public void onSuccess(Object data, String message) {

                                    ToastUtils.show(context, message);
                                    // Clearing the id and the row makes the next popup require a
                                    // new choice before submitting.
                                    refundReasonId = -1;
                                    position = -1;
                                    // Dismissing here also runs the dismiss listener, so the
                                    // window alpha returns to 1.
                                    popupwindow.dismiss();
                                }

                                @Override
                                public void onFailure(String message) {

                                    ToastUtils.show(context, message);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(context, message);
            }
        });
    }

    @Override
    protected void initData() {

        // The dialog shown here is dismissed in both the success and failure callbacks.
        showProgressDialog();

        AjaxParams ajaxParams = new AjaxParams();
        // Requests recent orders only, page pageNo with pageSize rows.
        ajaxParams.put("recent", true);
        ajaxParams.put("pageNo", pageNo);
        ajaxParams.put("pageSize", pageSize);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();


        Call<HttpBaseBean<TakeOutOrderList>> call = RetrofitFactory.getInstance(context).getTakeOutOrderList(urlParams);
        new BaseCallback<TakeOutOrderList>(call).handleResponse(new BaseCallback.ResponseListener<TakeOutOrderList>() {
            @Override
            public void onSuccess(TakeOutOrderList data, String message) {
                // Cleared on both outcomes so the next scroll to the bottom can ask for another
                // page.
                loading = false;

                if (data != null) {

                    List<TakeOutOrderList.DataBean> list = data.getData();
                    // New rows are appended after those already shown; only refresh clears the
                    // list.
                    adapter.addAll(list);

                    // An empty later page steps pageNo back, so the next bottom scroll asks for
                    // the same page again. E.g. page 3 returns no rows, so pageNo goes from 3 to 2
                    // and the next scroll requests 3 again. An empty page 1 stays at 1.
                    if (list.size() < 1 && pageNo > 1) {
                        pageNo--;
                    }
                }

                dismissProgressDialog();

            }

            @Override
            public void onFailure(String message) {

                loading = false;
                ToastUtils.show(context, message);
                dismissProgressDialog();

                // Undoes the increment made by the scroll listener; page 1 is never stepped below
                // 1.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        });
    }

    /**
     * Selected row index in the refusal-reason popup, -1 when none is chosen. It is shared with
     * the anonymous adapter, which both reads and writes it.
     */
    int position = -1;

    /**
     * pageNo is 1-based; pageSize is the row count per request; refundReasonId is -1 until a
     * reason is tapped in the refusal popup.
     */
    private int pageNo = 1, pageSize = 10, refundReasonId = -1;
    //下一页加载中，到底部不再翻页
    private boolean loading;

    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;

    /**
     * The order list adapter, created in initEvent; convert callbacks also use it to redraw single
     * rows.
     */
    private RecyclerAdapter<TakeOutOrderList.DataBean> adapter;
    private Context context;

    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_main)
    LinearLayout llMain;

    @BindView(R.id.tv_clicle)
    TextView tvClicle;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    /**
     * Each shortcut opens the take-out order screen with a "page" extra from 0 to 4 naming the
     * tab. tv_title is bound here but has no case, so clicking it builds the intent and starts
     * nothing.
     */
    @OnClick({R.id.tv_after_order, R.id.tv_sending_order, R.id.tv_finish_order, R.id.tv_have_order, R.id.tv_title, R.id.ll_takeout})
    public void onViewClicked(View view) {

        Intent intent = new Intent(context, OrderTakeOutActivity.class);

        switch (view.getId()) {

            case R.id.ll_takeout: //外卖订单

                intent.putExtra("page", 0);
                startActivity(intent);
                break;

            case R.id.tv_have_order://已接单

                intent.putExtra("page", 1);
                startActivity(intent);
                break;

            case R.id.tv_sending_order://配送中

                intent.putExtra("page", 2);
                startActivity(intent);
                break;


            case R.id.tv_finish_order://已完成

                intent.putExtra("page", 3);
                startActivity(intent);
                break;

            case R.id.tv_after_order://售后中

                intent.putExtra("page", 4);
                startActivity(intent);
                break;

        }
    }

    /**
     * Kept from onCreateView so the bindings can be released in onDestroyView.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields and @OnClick handler to the view returned by the base class.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, which is why a late shop-info callback
        // checks tvClicle before using it.
        unbinder.unbind();
    }
}
