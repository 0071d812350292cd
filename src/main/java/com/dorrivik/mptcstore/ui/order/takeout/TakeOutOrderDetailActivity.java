/*
 * Shows one takeout order's details on the store side and lets staff act on it according to its
 * numeric status code. initViews reads the order number from the launching intent, initEvent
 * builds the goods-list adapter and a self-reposting handler, and initData fetches the order and
 * fills the prices, goods, customer, courier, map and after-sale sections, then sets the two
 * title-bar action buttons for the current status. onViewClicked switches on the orderStatus field
 * saved by the last successful load to print, call, open the appraisal, accept the order or
 * confirm or refuse a refund; accepting and the refund calls reload the order on success. Refusing
 * a refund first fetches the refusal reasons and collects one in a bottom popup, whose choice
 * lives in the position and refundReasonId fields. The AMap MapView receives the activity's
 * lifecycle calls from the overrides here.
 */
package com.dorrivik.mptcstore.ui.order.takeout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.dorrivik.core.utils.CallPhoneUtil;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.OrderDetail;
import com.dorrivik.mptcstore.been.Reason;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.groupbuy.AppraiseDetailActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 外卖订单详情
 */
public class TakeOutOrderDetailActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Left title-bar action button; initData sets its text and visibility per status, and
     * onViewClicked picks its action from orderStatus.
     */
    @BindView(R.id.tv_left)
    TextView tvLeft;
    /**
     * Right title-bar action button, bound to tv_right2; only statuses 1101 and 1501 show it with
     * an action.
     */
    @BindView(R.id.tv_right2)
    TextView tvRight;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_pack_price)
    TextView tvPackPrice;
    @BindView(R.id.tv_send_price)
    TextView tvSendPrice;
    @BindView(R.id.tv_full_discount)
    TextView tvFullDiscount;
    @BindView(R.id.tv_dis_card)
    TextView tvDisCard;
    @BindView(R.id.tv_isdiscount_price)
    TextView tvIsdiscountPrice;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_phone)
    TextView tvUserPhone;
    @BindView(R.id.tv_pay_address)
    TextView tvPayAddress;
    @BindView(R.id.tv_order_info_remark)
    TextView tvOrderInfoRemark;
    @BindView(R.id.iv_runner_logo)
    CircleImageView ivRunnerLogo;
    @BindView(R.id.tv_runer_name)
    TextView tvRunerName;
    @BindView(R.id.tv_runer_phone)
    TextView tvRunerPhone;
    @BindView(R.id.ll_delivery)
    LinearLayout llDelivery;
    @BindView(R.id.ll_after)
    LinearLayout llAfter;
    @BindView(R.id.tv_refundReason)
    TextView tvRefundReason;
    @BindView(R.id.tv_refundDesc)
    TextView tvRefundDesc;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Shows the delivery method text under the label held by tvSendTitle.
     */
    @BindView(R.id.tv_send_type)
    TextView tvSendType;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    /**
     * Label beside tvSendType; initData switches its text on whether the status is above 1500.
     */
    @BindView(R.id.tv_send_title)
    TextView tvSendTitle;
    /**
     * Tapping it offers to call the customer phone held in distributionPhone.
     */
    @BindView(R.id.tv_connect)
    TextView tvConnect;

    /**
     * The activity itself, kept so the anonymous callbacks and adapters can reach it as a Context.
     */
    private Context context;
    /**
     * Window attributes reused to dim the screen to alpha 0.7 while the refuse-refund popup is
     * open and restore alpha 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;
    /**
     * Status code from the latest successful load; it stays 0 until then, so no case in
     * onViewClicked matches before the first response.
     */
    private int orderStatus;
    /**
     * Read from the "orderNo" intent extra and sent with every request here, and passed on to
     * AppraiseDetailActivity.
     */
    private String orderNo;
    /**
     * Customer phone from the distribution info; it is null until a load succeeds and is used by
     * tv_connect and the 1401 left button.
     */
    private String distributionPhone;
    /**
     * Replaced by a new popup each time the refusal reasons load.
     */
    private UploadPopupwindow popupwindow;
    /**
     * Goods-list adapter created in initEvent; each load clears it and adds the new goods.
     */
    private RecyclerAdapter<OrderDetail.GoodsListBean> adapter;
    /**
     * objId of the chosen refusal reason; it is reset to -1 only after a refusal succeeds.
     */
    private int refundReasonId = -1;
    //选中的拒绝原因行，-1为未选
    int position = -1;
    /**
     * Handler and runnable form a loop that reposts itself; onDestroy removes it.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected int getLayoutId() {
        // Layout holding the views bound below, including ll_main, which anchors the refuse-refund
        // popup.
        return R.layout.activity_take_out_order_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("订单详情");
        // getStringExtra returns null when the extra is absent, and that null would then be sent
        // with the requests.
        orderNo = getIntent().getStringExtra("orderNo");
        // AMap's MapView must get the activity lifecycle calls: onCreate here, and onResume,
        // onPause, onSaveInstanceState and onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        // The empty view covers the page until initData's success hides it or sets a no-data or
        // error mode.
        mEmptyView.setVisibility(View.VISIBLE);

    }

    private void showRunnerOnMap() {
        // Map and UI settings are set up only on the first call. Later reloads only move the
        // camera and replace the marker.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);//不显示缩放按钮
            mUiSettings.setCompassEnabled(true);//显示指南针
        }
        //设置地图显示的中心以及缩放级别
        cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 150, 0, 100));
        // CameraPosition takes target, zoom, tilt and bearing, so this centres on the courier with
        // zoom 150, tilt 0 and bearing 100, and moveCamera jumps there without animation.
        aMap.moveCamera(cameraUpdate);
        drawMarkers();
    }

    /**
     * Null until the first showRunnerOnMap call, which uses that null to run the one-time setup.
     */
    private AMap aMap;
    private UiSettings mUiSettings;//界面设置
    private CameraUpdate cameraUpdate;//地图更新
    /**
     * Courier coordinates from the latest load; showRunnerOnMap and drawMarkers read these fields
     * rather than taking parameters.
     */
    private double latitude;
    private double longitude;
    @BindView(R.id.map)
    MapView mapView;

    /**
     * The marker from the previous load, kept so drawMarkers can remove it before adding a new
     * one.
     */
    Marker marker;


    //在配送人位置绘制Marker
    public void drawMarkers() {
        // Each call replaces the marker of the previous load, kept in the marker field.
        if (marker != null) {
            marker.remove();
        }
        // The marker hue is 210 degrees; it is draggable, but the next load puts a new marker back
        // at the reported position.
        marker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                .draggable(true));
        // Opens the marker's info window as soon as it is added.
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks guard the map calls in case the view was never bound.
        if (mapView != null) {

            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {

            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the saved state so the map view can restore itself in its onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Removing the queued runnable ends the repost loop, so the handler no longer holds the
        // runnable or, through it, this activity.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void initEvent() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each run only schedules the next one 8000 ms later.
                handler.postDelayed(this, 8000);
            }
        };
        // The first run comes after 5000 ms, so runs fall at about 5 s, 13 s, 21 s and so on until
        // onDestroy.
        handler.postDelayed(runnable, 5000);

        // The list starts empty; initData fills it through the adapter.
        List<OrderDetail.GoodsListBean> goodsList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the goods list scrolls with the rest of the page rather than
        // on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        adapter = new RecyclerAdapter<OrderDetail.GoodsListBean>(this, R.layout.pre_order_item, goodsList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, OrderDetail.GoodsListBean item) {
                // Each goods row shows name, count and price as returned by the server, without
                // formatting.
                helper.setText(R.id.tv_name, item.getGoodsName());
                helper.setText(R.id.tv_num, item.getGoodsNum());
                helper.setText(R.id.tv_price, item.getGoodsPrice());
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Both callbacks dismiss this dialog, whether the load succeeds or fails.
        showProgressDialog();
        Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(this).getOrderDetail(orderNo);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail data, String info) {
                // A successful response with null data shows the empty view in no-data mode, which
                // retries on tap.
                if (data != null) {
                    tvOrderStatus.setText(data.getOrderStatusStr());
                    // Stored before the button logic below and read later by onViewClicked, so
                    // taps act on the status of the latest load.
                    orderStatus = data.getOrderStatus();
                    String shopName = data.getShopName();//店铺名称
                    tvShopName.setText(shopName);

                    String pricePackTotal = data.getPricePackTotal();//打包费
                    tvPackPrice.setText(pricePackTotal);
                    String deliveryPrice = data.getDeliveryPrice();//配送费
                    tvSendPrice.setText(deliveryPrice);
                    String fullDiscountPrice = data.getFullDiscountPrice();//满减扣款
                    tvFullDiscount.setText(fullDiscountPrice);
                    String discountVoucherPrice = data.getDiscountVoucherPrice();//优惠券扣款
                    tvDisCard.setText(discountVoucherPrice);

                    String discounTotalPrice = data.getDiscounTotalPrice();//已优惠金额
                    // Only the discount total gets a text prefix; the other prices are shown
                    // exactly as returned.
                    tvIsdiscountPrice.setText("已优惠：" + discounTotalPrice);
                    String payPrice = data.getPayPrice();//应付金额
                    tvTotalPrice.setText(payPrice);

                    List<OrderDetail.GoodsListBean> goodsList = data.getGoodsList();//商品列表
                    // Clearing before addAll keeps a reload, for example after accepting an order,
                    // from listing the goods twice.
                    adapter.clear();
                    adapter.addAll(goodsList);
                    OrderDetail.OrderInfoBean orderInfo = data.getOrderInfo();
                    tvOrderNum.setText(orderInfo.getOrderNo());//订单号
                    String createTimeStr = orderInfo.getCreateTimeStr();//下单时间
                    tvOrderTime.setText(createTimeStr);
                    String payMethod = orderInfo.getPayMethod();//支付方式
                    tvPayType.setText(payMethod);

                    // For example, status 1501 gives the arrival-time label and 1401 gives the
                    // delivery-method label.
                    if (orderStatus > 1500) {
                        tvSendTitle.setText("送达时间    ");
                    } else {
                        tvSendTitle.setText("配送方式    ");
                    }
                    OrderDetail.DistributionInfoBean distributionInfo = data.getDistributionInfo();
                    String distributionMethod = distributionInfo.getDistributionMethod();
                    tvSendType.setText(distributionMethod);//配送方式

                    String distributionUserName = distributionInfo.getDistributionUserName();//用户名称
                    tvUserName.setText(distributionUserName);
                    distributionPhone = distributionInfo.getDistributionPhone();//用户手机
                    tvUserPhone.setText(distributionPhone);
                    // The underline is added to the paint's flags, so anti-aliasing and the other
                    // default flags stay.
                    tvUserPhone.getPaint().setFlags(tvUserPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
                    String distributionAddress = distributionInfo.getDistributionAddress();//收货地址
                    tvPayAddress.setText(distributionAddress);
                    // An empty or null remark shows "无" instead of a blank field.
                    if (TextUtils.isEmpty(distributionInfo.getRemark())) {
                        tvOrderInfoRemark.setText("无");//备注
                    } else {
                        tvOrderInfoRemark.setText(distributionInfo.getRemark());//备注
                    }

                    //外卖配送信息
                    OrderDetail.DeliveryInfo deliveryInfo = data.getDeliveryInfo(); //配送人信息
                    // Without courier info the courier section is hidden and the map is neither
                    // moved nor updated.
                    if (deliveryInfo != null) {
                        // The map is shown only below status 1400. At 1401, 1402 and the 15xx
                        // codes it is hidden, but showRunnerOnMap() still runs and moves the camera.
                        if (orderStatus < 1400) {
                            mapView.setVisibility(View.VISIBLE);
                        }else{
                            mapView.setVisibility(View.GONE);
                        }
                        llDelivery.setVisibility(View.VISIBLE);
                        String deliveryName = deliveryInfo.getDeliveryName();
                        tvRunerName.setText(deliveryName);
                        String deliveryPhone = deliveryInfo.getDeliveryPhone();
                        tvRunerPhone.setText(deliveryPhone);
                        // Same underline as the customer phone, again kept alongside the paint's
                        // existing flags.
                        tvRunerPhone.getPaint().setFlags(tvRunerPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
                        // Glide loads the courier's head image asynchronously into the circular
                        // view.
                        Glide.with(context).load(deliveryInfo.getDeliveryHeadImg()).into(ivRunnerLogo);

                        //纬度latitude、经度longitude
                        latitude = ConvertUtil.convertToDouble(deliveryInfo.getDeliveryLatitude(), 0);
                        // Both coordinates must be stored before showRunnerOnMap, which reads them
                        // from the fields.
                        longitude = ConvertUtil.convertToDouble(deliveryInfo.getDeliveryLongitude(), 0);
                        //显示地图
                        showRunnerOnMap();
                    } else {
                        llDelivery.setVisibility(View.GONE);
                    }
                    OrderDetail.AfterSaleInfo afterSaleInfo = data.getAfterSaleInfo();
                    // The after-sale section shows only when the order carries after-sale info, as
                    // refund requests do.
                    if (afterSaleInfo != null) {
                        llAfter.setVisibility(View.VISIBLE);
                        tvRefundReason.setText(afterSaleInfo.getRefundReason());
                        tvRefundDesc.setText(afterSaleInfo.getRefundDesc());
                    } else {
                        llAfter.setVisibility(View.GONE);

                    }

                    //待接单
                    if (orderStatus == 1101) {
                        // Each status below sets only the buttons it names; for any code not
                        // listed, both buttons keep the visibility and text from the layout or a
                        // previous load.
                        tvRight.setVisibility(View.VISIBLE);
                        tvRight.setText("确认订单");
                    }

                    // 1201 first hides both buttons; the next check shows print again only when
                    // courier info is present.
                    if (orderStatus == 1201) {
                        tvLeft.setVisibility(View.GONE);
                        tvRight.setVisibility(View.GONE);
                    }
                    if (orderStatus == 1201 && data.getDeliveryInfo() !=null) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText("打印订单");
                    }
                    // 1200 always shows print, with or without courier info.
                    if (orderStatus == 1200) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText("打印订单");
                    }

                    // 1401 offers the same customer call as tv_connect.
                    if (orderStatus == 1401) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText("联系用户");
                    }

                    if (orderStatus == 1402) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText("查看评价");
                    }
                    // 1501 shows both refund actions: refuse on the left, confirm on the right.
                    if (orderStatus == 1501) {
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText("拒绝退款");
                        tvRight.setVisibility(View.VISIBLE);
                        tvRight.setText("确认退款");
                    }
                    // 1502 and 1503 hide both buttons, leaving no action.
                    if (orderStatus == 1502 || orderStatus == 1503) {
                        tvLeft.setVisibility(View.GONE);
                        tvRight.setVisibility(View.GONE);
                    }

                    // The empty view is hidden only after every section is filled.
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    initEmptyView(EmptyView.MODE_NODATA);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                dismissProgressDialog();
                // A failed request shows the empty view in error mode, so a tap retries the load.
                initEmptyView(EmptyView.MODE_ERROR);
            }
        });

    }

    /**
     * Shows the empty view in the given mode and makes a tap anywhere on it rerun initData; each
     * call replaces the previous listener.
     */
    private void initEmptyView(int mode) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setMode(mode);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_left, R.id.tv_right2, R.id.tv_connect})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
            case R.id.tv_connect://电话联系
                // distributionPhone is null if no load has succeeded yet.
                CallPhoneUtil.showPermission(context, distributionPhone);
                break;
            case R.id.tv_left://左按钮点击
                // These cases match the labels initData gave the left button for the same codes.
                switch (orderStatus) {
                    case 1201:
                        //打印订单
                        Call<HttpBaseBean<OrderDetail>> call = RetrofitFactory.getInstance(context).getOrderDetail(orderNo);
                        // Print refetches the order instead of reusing the loaded one and posts
                        // the fresh OrderDetail on the default EventBus; the page is not reloaded.
                        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                            @Override
                            public void onSuccess(OrderDetail data, String info) {
                                if (data != null) {
                                    EventBus.getDefault().post(data);
                                }
                            }

                            @Override
                            public void onFailure(String info) {
                                ToastUtils.show(context, info);
                            }
                        });
                        break;
                    // Same refetch-and-post as 1201, for the status where print shows without
                    // courier info.
                    case 1200:
                        //打印订单
                        Call<HttpBaseBean<OrderDetail>> call2 = RetrofitFactory.getInstance(context).getOrderDetail(orderNo);
                        new BaseCallback<>(call2).handleResponse(new BaseCallback.ResponseListener<OrderDetail>() {
                            @Override
                            public void onSuccess(OrderDetail data, String info) {
                                if (data != null) {
                                    EventBus.getDefault().post(data);
                                }
                            }

                            @Override
                            public void onFailure(String info) {
                                ToastUtils.show(context, info);
                            }
                        });

                        break;
                    // Same call offer as the tv_connect case.
                    case 1401:
                        //联系用户
                        CallPhoneUtil.showPermission(context, distributionPhone);
                        break;
                    case 1402:
                        //查看评价
                        Intent intent = new Intent(context, AppraiseDetailActivity.class);
                        // The extra key matches the one this activity reads, so
                        // AppraiseDetailActivity receives the same order number.
                        intent.putExtra("orderNo", orderNo);
                        startActivity(intent);
                        break;
                    // The popup opens only after the refusal reasons load.
                    case 1501:
                        //拒绝退款
                        showRefusedRefundPopWindow(orderNo);
                        break;
                }
                break;
            case R.id.tv_right2:
                switch (orderStatus) {
                    // Accepting asks the server to move the order to 1201, the status that then
                    // shows the print button once the reload arrives.
                    case 1101:
                        //成功接单
                        Call<HttpBaseBean<Object>> call2 = RetrofitFactory.getInstance(context).statusOperate(orderNo,1201);
                        new BaseCallback<>(call2).handleResponse(new BaseCallback.ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object data, String info) {
                                ToastUtils.show(context,"成功接单");
                                // Reloading refreshes the status, so the right button's text and
                                // action change with it.
                                initData();
                            }

                            @Override
                            public void onFailure(String info) {
                                ToastUtils.show(context, info);
                            }
                        });
                        break;
                    // Confirmation sends refund=true without a reason id; refusal sends
                    // refund=false plus reasonId to the same refundOperate endpoint.
                    case 1501:
                        //确定退款
                        AjaxParams ajaxParams = new AjaxParams();
                        ajaxParams.put("orderNo", orderNo);
                        ajaxParams.put("refund", true);
                        // The parameter map built by AjaxParams is what refundOperate sends.
                        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object data, String info) {
                                ToastUtils.show(context, info);
                                // Reloading shows the new status and hides or changes the refund
                                // buttons.
                                initData();
                            }

                            @Override
                            public void onFailure(String info) {
                                ToastUtils.show(context, info);
                            }
                        });
                        break;
                }
                break;
        }
    }

    /**
     * 拒绝退款
     */
    private void showRefusedRefundPopWindow(String orderNo) {
        // The reasons are fetched before anything is shown; if the request fails only a toast
        // appears and no popup opens.
        Call<HttpBaseBean<List<Reason>>> call = RetrofitFactory.getInstance(context).refuseReason();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<List<Reason>>() {
            @Override
            public void onSuccess(List<Reason> data, String info) {
                // A new popup is built on every call and replaces the one in the field.
                popupwindow = new UploadPopupwindow(context, R.layout.layout_refuse_refund, R.id.ll_refuse_refund, 1000);
                popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Anchored to ll_main at bottom centre, with a 10-pixel offset from the bottom
                // edge.
                popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                params = getWindow().getAttributes();
                // Dims the activity while the popup is open; onDismiss below sets alpha back to 1.
                params.alpha = 0.7f;
                getWindow().setAttributes(params);
                popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });
                View view = popupwindow.getContentView();
                ImageView ivClose = view.findViewById(R.id.iv_close);
                RecyclerView reasonView = view.findViewById(R.id.mRecyclerView);
                TextView tvOk = view.findViewById(R.id.tv_ok);
                reasonView.setLayoutManager(new LinearLayoutManager(context));
                // Lists the fetched reasons; the selected row is the one whose adapter position
                // equals the activity's position field.
                RecyclerAdapter<Reason> adapter = new RecyclerAdapter<Reason>(context, R.layout.item_refund_reseason, data) {
                    @Override
                    protected void convert(RecyclerAdapterHelper helper, Reason item) {
                        TextView tvSeleted = helper.getItemView().findViewById(R.id.radio);
                        // position is -1 until a row is tapped, so no row is drawn as selected
                        // while refundReasonId is still -1.
                        if (helper.getAdapterPosition() == position) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_gender_selected);
                            tvSeleted.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_gender_unselected);
                            tvSeleted.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                        tvSeleted.setText(item.getName());
                        // A listener is set at each bind. A tap stores that row's adapter position
                        // and reason objId, then redraws every row so only the tapped one shows
                        // the selected icon; tapping the third row sets position to 2.
                        helper.getItemView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                position = helper.getAdapterPosition();
                                refundReasonId = item.getObjId();
                                notifyDataSetChanged();

                            }
                        });
                    }
                };
                reasonView.setAdapter(adapter);

                // Closing without submitting keeps position and refundReasonId, so a reopened
                // popup marks the same row if the list comes back unchanged.
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupwindow.dismiss();
                    }
                });
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 means no reason has been chosen yet
                        if (refundReasonId <= 0) {
                            // Any objId of 0 or below fails this check, as well as the unset -1.
                            ToastUtils.show(context, "请选择拒绝原因");
                        } else {
                            // Refusal sends refund=false with the chosen reasonId to the same
                            // endpoint that confirms refunds.
                            AjaxParams ajaxParams = new AjaxParams();
                            ajaxParams.put("orderNo", orderNo);
                            ajaxParams.put("refund", false);
                            ajaxParams.put("reasonId", refundReasonId);
                            ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                            Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).refundOperate(urlParams);
                            new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                                @Override
                                public void onSuccess(Object data, String info) {
                                    ToastUtils.show(context, info);
                                    // Reset so the next popup needs a fresh selection. The order
                                    // is reloaded, as after confirm or accept.
                                    refundReasonId = -1;
                                    position = -1;
                                    // Dismissing also runs onDismiss, which restores full window
                                    // alpha.
                                    popupwindow.dismiss();
                                    initData();
                                }

                                @Override
                                public void onFailure(String info) {
                                    // On failure the popup and the selection stay, so the same
                                    // choice can be submitted again.
                                    ToastUtils.show(context, info);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(String info) {
                // The reasons failed to load, so only the server message is shown.
                ToastUtils.show(context, info);
            }
        });

    }

    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); ButterKnife.bind(this); }
}
