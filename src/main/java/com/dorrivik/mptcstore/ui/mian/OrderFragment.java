/*
 * Runs the store's order screen: a pending-order badge that is refreshed from the shop info on
 * each resume, a paged list of recent orders with action buttons that depend on each order's
 * status, a coupon code field and a QR scanner, both of which open code redemption. initEvent
 * builds the list adapter and the scroll and refresh listeners, and initData fetches page pageNo
 * and appends it. pageNo and loading are shared by bottom-of-scroll paging, swipe refresh and the
 * load callbacks. refundReasonId and position are shared by the refusal-reason popup rows and its
 * confirm button. The scanner opens only after showPermission or onRequestPermissionsResult finds
 * every permission granted, and its result comes back through onActivityResult.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.dorrivik.mptcstore.ui.order.groupbuy.ExChangeQrCodeActivity;
import com.dorrivik.mptcstore.ui.order.groupbuy.GroupBuyOrderDetailActivity;
import com.dorrivik.mptcstore.ui.order.groupbuy.MoreOrderActivity;
import com.dorrivik.mptcstore.ui.order.takeout.OrderTakeOutActivity;
import com.dorrivik.mptcstore.ui.order.takeout.TakeOutOrderDetailActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * The network callbacks and click handlers all use the context field, which initViews sets to the
 * hosting activity.
 */
public class OrderFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_clicle)
    TextView tvClicle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_takeout)
    ImageView ivTakeout;
    @BindView(R.id.tv_takeout)
    TextView tvTakeout;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    Unbinder unbinder;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    private Context context;
    /**
     * Request code for the scanner activity; onActivityResult acts only on results that carry this
     * code.
     */
    private int REQUEST_CODE_SCAN = 1;
    /**
     * pageNo is the 1-based page the next initData call asks for, and each page holds pageSize
     * rows (10).
     */
    private int pageNo = 1;
    private int pageSize = 10;
    //下一页加载中，到底部不再翻页
    private boolean loading;

    /**
     * Reused buffer for the permissions from the array below that are not yet granted; each check
     * clears it before refilling it.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private int PERMISSION_STATE = 200;
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The one list adapter: initEvent binds rows through it, the refresh listener clears it, and
     * initData appends each fetched page to it.
     */
    private RecyclerAdapter<TakeOutOrderList.DataBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the shop info again each time the fragment resumes, so the badge catches up
        // after returning from an order detail screen.
        Call<HttpBaseBean<ShopInfo>> call = RetrofitFactory.getInstance(context).getShopInfo();
        new BaseCallback<ShopInfo>(call).handleResponse(new BaseCallback.ResponseListener<ShopInfo>() {
            @Override
            public void onSuccess(ShopInfo shopInfo, String info) {
                // The badge shows the pending-order count when it is above zero, for example 3
                // shows "3", and is hidden at zero. It is refreshed on every resume, unless the
                // view is already destroyed (tvClicle unbound).
                if (shopInfo != null && tvClicle != null) {
                    int waitOrderNum = shopInfo.getWaitOrderNum();
                    if (waitOrderNum > 0) {
                        tvClicle.setVisibility(View.VISIBLE);
                        tvClicle.setText(waitOrderNum + "");
                    } else {
                        tvClicle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String info) {
                ToastUtils.show(context, info);
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Every later call that needs a Context, such as network calls, toasts, intents and Glide,
        // uses this stored activity.
        context = getBaseActivity();
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
    }

    @Override
    protected void initEvent() {
        // The adapter starts empty; rows arrive only through adapter.addAll in initData.
        List<TakeOutOrderList.DataBean> list = new ArrayList<>();
        // The list sits inside mScrollView, so nested scrolling is turned off and paging is driven
        // by the scroll view's own listener.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Binds one order row. Rows are recycled, so a take-out row first hides tv_left and
        // tv_right, and each status branch sets the visibility and text for the row being bound.
        adapter = new RecyclerAdapter<TakeOutOrderList.DataBean>(context, R.layout.item_takeout_orderlist, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final TakeOutOrderList.DataBean item) {
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                // Loads the goods image URL into the row's logo view with Glide.
                Glide.with(context).load(item.getGoodsImg()).into(ivLogo);
                helper.setText(R.id.tv_shop_name, item.getOrderTitle());
                helper.setText(R.id.tv_order_status, item.getOrderStatusStr());
                helper.setText(R.id.tv_commodity, item.getGoodsName());
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_price, "总价：￥" + item.getPricePay());//实际支付价格
                // A tap on the row opens the take-out detail for type 1401 and the group-buy
                // detail for any other type, passing the order number as "orderNo".
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //1401外卖/1402团购
                        if (item.getOrderType() == 1401) {
                            Intent intent = new Intent(context, TakeOutOrderDetailActivity.class);
                            intent.putExtra("orderNo", item.getOrderNo());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, GroupBuyOrderDetailActivity.class);
                            intent.putExtra("orderNo", item.getOrderNo());
                            startActivity(intent);
                        }
                    }
                });
                // This status is read at bind time to pick which buttons show; the click handlers
                // below read it again when clicked.
                int orderStatus = item.getOrderStatus();//订单状态;
                //1401外卖/1402团购
                if (item.getOrderType() == 1401) {
                    helper.setVisible(R.id.tv_left, false);
                    helper.setVisible(R.id.tv_right, false);
                    //1101//预订单
                    if (orderStatus == 1101) {
                        helper.setVisible(R.id.tv_left, false);
                        helper.setVisible(R.id.tv_right, true);
                        helper.setText(R.id.tv_right, "确认订单");
                    }
                    if (orderStatus == 1201) {//待取货
                        helper.setVisible(R.id.tv_left, false);
                        helper.setVisible(R.id.tv_right, false);
                    }
                    // Any status strictly between 1201 and 1401, for example 1301, shows only the
                    // left button, labelled as print order.
                    if (orderStatus > 1201 && orderStatus < 1401) {
                        helper.setVisible(R.id.tv_right, false);
                        helper.setVisible(R.id.tv_left, true);
                        helper.setText(R.id.tv_left, "打印订单");
                    }
                    if (orderStatus == 1401) {//已完成;
                        helper.setVisible(R.id.tv_right, false);
                        helper.setVisible(R.id.tv_left, true);
                        helper.setText(R.id.tv_left, "联系用户");
                    }
                    if (orderStatus == 1402) {//已评价;
                        helper.setVisible(R.id.tv_right, false);
                        helper.setVisible(R.id.tv_left, true);
                        helper.setText(R.id.tv_left, "查看评价");
                    }
                    // A refund request shows both buttons: the left one refuses through the reason
                    // popup and the right one agrees at once.
                    if (orderStatus == 1501) {
                        helper.setVisible(R.id.tv_left, true);
                        helper.setText(R.id.tv_left, "拒绝退款");
                        helper.setVisible(R.id.tv_right, true);
                        helper.setText(R.id.tv_right, "确认退款");
                    }
                    // The left button's action is chosen from the status at click time, so the
                    // label set above and the action stay in step after the row's item changes.
                    helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int orderStatus = item.getOrderStatus();
                            // For statuses in the print range the order detail is fetched and the
                            // non-null result is posted to the default EventBus, for whichever
                            // subscriber handles it.
                            if (orderStatus > 1201 && orderStatus < 1401) {
                                Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(item.getOrderNo());
                                new BaseCallback<OrderDetail>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                                    @Override
                                    public void onSuccess(OrderDetail orderDetail, String info) {
                                        if (orderDetail != null) {
                                            EventBus.getDefault().post(orderDetail);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String info) {
                                        ToastUtils.show(context, info);
                                    }
                                });
                            }
                            // This switch runs after the range check above, and no value in that
                            // range matches its cases, so each click starts at most one action.
                            switch (orderStatus) {
                                // Status 1201 fetches and posts the order detail the same way as
                                // the print range, although the binding above hides the left
                                // button for 1201.
                                case 1201:
                                    Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(item.getOrderNo());
                                    new BaseCallback<OrderDetail>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                                        @Override
                                        public void onSuccess(OrderDetail orderDetail, String info) {
                                            if (orderDetail != null) {
                                                EventBus.getDefault().post(orderDetail);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String info) {
                                            ToastUtils.show(context, info);
                                        }
                                    });
                                    break;
                                case 1401://联系用户
                                    // Hands the order's delivery phone number to CallPhoneUtil,
                                    // which deals with the call permission and the call itself.
                                    CallPhoneUtil.showPermission(context, item.getDistributionPhone());
                                    break;
                                case 1402://评价
                                    Intent intent = new Intent(context, AppraiseDetailActivity.class);
                                    intent.putExtra("orderNo", item.getOrderNo());
                                    startActivity(intent);
                                    break;
                                case 1501://拒绝退款
                                    // Refusing a refund needs a reason, so the reason list is
                                    // fetched first and the popup opens only once it arrives.
                                    showRefusedRefundPopWindow(item.getOrderNo());
                                    break;

                            }
                        }
                    });

                    helper.setOnClickListener(R.id.tv_right, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position is captured at click time so the async success
                            // callback can refresh exactly this row.
                            int position = helper.getAdapterPosition();
                            int orderStatus = item.getOrderStatus();//订单状态;
                            switch (orderStatus) {
                                case 1101://确认订单
                                    // Accepting moves the order to status 1201 on the server; only
                                    // a 1101 order reaches this case.
                                    Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).statusOperate(item.getOrderNo(), 1201);
                                    new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                                        @Override
                                        public void onSuccess(Object o, String info) {
                                            ToastUtils.show(context, "成功接单");
                                            // Updates the bound item in place instead of reloading
                                            // the page. Rebinding then runs the 1201 branch, which
                                            // hides both buttons, and shows the new status text.
                                            item.setOrderStatus(1201);
                                            item.setOrderStatusStr("已接单");
                                            adapter.notifyItemChanged(position);
                                        }

                                        @Override
                                        public void onFailure(String info) {
                                            ToastUtils.show(context, info);
                                        }
                                    });
                                    break;
                                case 1501://确认退款
                                    // Agreeing to a refund sends orderNo with refund=true as URL
                                    // parameters; on success only a toast is shown and the row is
                                    // left as it was.
                                    AjaxParams ajaxParams = new AjaxParams();
                                    ajaxParams.put("orderNo", item.getOrderNo());
                                    ajaxParams.put("refund", true);//同意退款
                                    ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                                    Call<HttpBaseBean<Object>> call2 = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                                    new BaseCallback<>(call2).handleResponse(new BaseCallback.ResponseListener<Object>() {
                                        @Override
                                        public void onSuccess(Object o, String info) {
                                            ToastUtils.show(context, info);
                                        }

                                        @Override
                                        public void onFailure(String info) {
                                            ToastUtils.show(context, info);
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                } else {
                    // Group-buy and other non-take-out rows show only the left button, and only
                    // for status 1402 (reviewed).
                    if (orderStatus == 1402) {
                        helper.setVisible(R.id.tv_left, true);
                        helper.setText(R.id.tv_left, "查看评价");
                    } else {
                        helper.setVisible(R.id.tv_left, false);
                    }
                    // Always opens the review details; the button can be tapped only while
                    // visible, which is when the status is 1402.
                    helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AppraiseDetailActivity.class);
                            intent.putExtra("orderNo", item.getOrderNo());
                            startActivity(intent);
                        }
                    });
                }
            }
        };
        mRecyclerView.setAdapter(adapter);

        // Paging trigger: the scroll view reports each vertical offset, and loading blocks a
        // second request until initData's callback clears it.
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Both heights are read on each event, so rows appended by a previous page move
                // the bottom threshold down.
                int myScrollViewHeight = mScrollView.getHeight();
                int height = mScrollView.getChildAt(0).getHeight();
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height. For example, a 2400px child in a 1600px scroll view loads the next page
                // at scrollY 800. It does not load again while a later page is still loading.
                if (!loading && scrollY == height - myScrollViewHeight) {
                    loading = true;
                    // A new Handler on the calling thread with zero delay runs the page increment
                    // and the load on a later turn of that thread's message loop, not inside the
                    // scroll callback.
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
        // Pull-to-refresh restarts from page 1 and drops the loaded rows first, so fresh results
        // are not appended after old ones.
        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; initData shows its own progress dialog
                // while the request runs.
                mVpSwipeRefreshLayout.setRefreshing(false);
                pageNo = 1;
                adapter.clear();
                initData();
            }
        });
    }

    /**
     * Id of the refusal reason picked in the popup; 0 means none is picked. It is reset only after
     * a refusal succeeds, so closing the popup without submitting keeps the last choice for the
     * next popup.
     */
    private int refundReasonId;
    /**
     * Window attributes of the hosting activity, used to dim the window while the popup is open
     * and to restore it afterwards.
     */
    private WindowManager.LayoutParams params;
    /**
     * A new popup is created on each successful reason fetch and replaces the previous reference.
     */
    private UploadPopupwindow popupwindow;
    //选中的拒绝原因行，-1为未选
    int position = -1;

    //拒绝退款原因弹窗
    private void showRefusedRefundPopWindow(String orderNo) {
        Call<HttpBaseBean<List<Reason>>> call = RetrofitFactory.getInstance(context).refuseReason();
        new BaseCallback<List<Reason>>(call).handleResponse(new BaseCallback.ResponseListener<List<Reason>>() {
            @Override
            public void onSuccess(List<Reason> reasons, String info) {
                // The popup is built only after the reasons arrive, so a failed fetch shows a
                // toast and no popup.
                popupwindow = new UploadPopupwindow(context, R.layout.layout_refuse_refund, R.id.ll_refuse_refund, 1000);
                popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupwindow.showAtLocation(llMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                // Dims the activity window to 70% alpha behind the popup; the dismiss listener
                // sets alpha back to 1 however the popup closes.
                params = getBaseActivity().getWindow().getAttributes();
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
                // This local RecyclerView and the reason adapter below shadow the fragment's
                // fields of the same names, so inside the reason adapter notifyDataSetChanged
                // refreshes the reason list only.
                RecyclerView mRecyclerView = view.findViewById(R.id.mRecyclerView);
                TextView tvOk = view.findViewById(R.id.tv_ok);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                // Binds the reason rows as a single-choice list: a row shows the selected icon
                // only when its adapter position equals the shared position field.
                RecyclerAdapter<Reason> adapter = new RecyclerAdapter<Reason>(context, R.layout.item_refund_reseason, reasons) {
                    @Override
                    protected void convert(final RecyclerAdapterHelper helper, final Reason item) {
                        TextView tvSeleted = helper.getItemView().findViewById(R.id.radio);
                        // Example: after tapping row 2, position is 2, so row 2 draws the selected
                        // icon and the other rows draw the unselected one.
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
                                // Records both the row index, for drawing, and the reason id, for
                                // the request, then rebinds every row so the old selection loses
                                // its icon.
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
                        popupwindow.dismiss();
                    }
                });
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A zero id blocks the submit and shows a prompt to choose a reason
                        // instead.
                        if (refundReasonId == 0) {
                            ToastUtils.show(context, "请选择拒绝原因");
                        } else {
                            // A refusal sends orderNo, refund=false and the chosen reasonId as URL
                            // parameters.
                            AjaxParams ajaxParams = new AjaxParams();
                            ajaxParams.put("orderNo", orderNo);
                            ajaxParams.put("refund", false);//不同意退款
                            ajaxParams.put("reasonId", refundReasonId);
                            ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                            Call<HttpBaseBean<Object>> call2 = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                            new BaseCallback<>(call2).handleResponse(new BaseCallback.ResponseListener<Object>() {
                                @Override
                                public void onSuccess(Object o, String info) {
                                    ToastUtils.show(context, info);
                                    // Clears the selection only after the server accepts the
                                    // refusal, so a failed request keeps the popup open with its
                                    // choice intact.
                                    refundReasonId = 0;
                                    position = -1;
                                    popupwindow.dismiss();
                                }

                                @Override
                                public void onFailure(String info) {
                                    ToastUtils.show(context, info);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(String info) {
                ToastUtils.show(context, info);
            }
        });
    }

    @Override
    protected void initData() {
        // The progress dialog is dismissed in both the success and the failure callback.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        // Asks for recent orders at the current pageNo with pageSize rows per page.
        ajaxParams.put("recent", true);
        ajaxParams.put("pageNo", pageNo);
        ajaxParams.put("pageSize", pageSize);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<TakeOutOrderList>> call = RetrofitFactory.getInstance(context).getTakeOutOrderList(urlParams);
        new BaseCallback<TakeOutOrderList>(call).handleResponse(new BaseCallback.ResponseListener<TakeOutOrderList>() {
            @Override
            public void onSuccess(TakeOutOrderList takeOutOrderList, String info) {
                // Clearing loading lets the next bottom-of-scroll event request another page.
                loading = false;
                if (takeOutOrderList != null) {
                    List<TakeOutOrderList.DataBean> data = takeOutOrderList.getData();
                    // Rows are appended, so the list grows page by page until a refresh clears it.
                    adapter.addAll(data);
                    // An empty page after the first rolls pageNo back. Example: page 3 returns no
                    // rows, so pageNo goes back to 2 and the next bottom scroll asks for page 3
                    // again.
                    if (data.size() <1&&pageNo>1) {
                        pageNo--;
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                loading = false;
                ToastUtils.show(context, info);
                dismissProgressDialog();
                // A failed load also rolls back a page increment so the same page is retried; page
                // 1 is never decremented below 1.
                if (pageNo>1) {
                    pageNo--;
                }
            }
        });
    }

    @OnClick({R.id.iv_code, R.id.ll_takeout, R.id.tv_coupon, R.id.tv_more, R.id.tv_groupbuy, R.id.tv_all})
    public void onViewClicked(View view) {
        // Handles the header controls; a tap on tv_all matches none of these cases and does
        // nothing.
        switch (view.getId()) {
            case R.id.iv_code:
                showPermission();
                break;
            case R.id.ll_takeout:
                // Opens the take-out order screen with its "page" extra set to 0.
                Intent intent = new Intent(context, OrderTakeOutActivity.class);
                intent.putExtra("page", 0);
                startActivity(intent);
                break;
            case R.id.tv_coupon:
                // The typed coupon code is trimmed; blank input opens nothing.
                String qrCode = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(qrCode)) {
                    Intent intent1 = new Intent(context, ExChangeQrCodeActivity.class);
                    intent1.putExtra("qrCode", qrCode);
                    startActivity(intent1);
                }
                break;
            case R.id.tv_groupbuy:
                // The group-buy and more entries both open MoreOrderActivity with no extras.
                startActivity(new Intent(context, MoreOrderActivity.class));
                break;
            case R.id.tv_more:
                startActivity(new Intent(context, MoreOrderActivity.class));
                break;
        }
    }

    /**
     * Checks storage read and write and camera permission. If all are granted the scanner opens at
     * once; otherwise only the missing ones are requested, for example just the camera.
     */
    public void showPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            getQrCode();
        } else {//请求权限方法
            // Builds a local array of just the missing permissions; the requested names then come
            // back in onRequestPermissionsResult.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            requestPermissions(permissions, PERMISSION_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STATE) {
            mPermissionList.clear();
            // Each requested permission is checked again against the current grant state instead
            // of reading grantResults, and the scanner opens only if none is still denied.
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                getQrCode();
            } else {
                // Any permission still denied keeps the scanner closed and shows the base
                // fragment's missing-permission dialog.
                showMissPermissionDialog();
            }
        }
    }


    //得到二维码
    private void getQrCode() {
        // Scanner settings: the bottom layout is hidden, and a successful scan beeps and vibrates.
        // The result returns through onActivityResult under REQUEST_CODE_SCAN.
        Intent intent = new Intent(context, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setShowbottomLayout(false);
        config.setPlayBeep(true);
        config.setShake(true);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The decoded text is read from the "codedContent" extra and passed on as
                // "qrCode", the same extra the typed coupon path uses.
                String qrCode = data.getStringExtra("codedContent");
                Intent intent = new Intent(context, ExChangeQrCodeActivity.class);
                intent.putExtra("qrCode", qrCode);
                startActivity(intent);
            }
        }
    }

    /**
     * Holds the ButterKnife binding for this view; onDestroyView uses it to unbind.
     */
    Unbinder unbinder1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields and @OnClick handler to the root view that the base fragment
        // inflated.
        unbinder1 = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, which is why callbacks that arrive later
        // check tvClicle for null before using it.
        unbinder1.unbind();
    }
}
