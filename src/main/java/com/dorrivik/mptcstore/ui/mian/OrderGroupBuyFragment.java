/*
 * Shows a paged list of recent orders of type 1501 and sends a scanned or typed code to the
 * exchange screen. The context stored in initViews is used by the adapter, image loading, intents
 * and permission checks, so initViews must run before initEvent and initData. initData fetches one
 * page at a time and appends it to the adapter. Scrolling to the bottom loads the next page, and a
 * swipe refresh clears the list and starts again from page 1. Tapping the QR icon first checks
 * camera and storage permissions, then opens the scanner, whose result arrives in
 * onActivityResult.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dorrivik.core.base.BaseFragment;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.TakeOutOrderList;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.order.groupbuy.AppraiseDetailActivity;
import com.dorrivik.mptcstore.ui.order.groupbuy.ExChangeQrCodeActivity;
import com.dorrivik.mptcstore.ui.order.groupbuy.GroupBuyOrderDetailActivity;
import com.dorrivik.mptcstore.ui.order.groupbuy.MoreOrderActivity;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class OrderGroupBuyFragment extends BaseFragment {
    /**
     * Null until initViews runs; every later call that needs a Context reads this field.
     */
    private Context context;
    private RecyclerAdapter<TakeOutOrderList.DataBean> adapter;
    /**
     * One-based page number sent to the server. It goes up on a bottom scroll, is reset to 1 on
     * refresh, and is stepped back when a later page comes back empty or fails.
     */
    private int pageNo = 1;
    //下一页加载中，到底部不再翻页
    private boolean loading;
    private int pageSize = 10;
    private int refundReasonId = -1;
    /**
     * Matched in onActivityResult so that only the scanner's result is handled there.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    /**
     * Scratch list of permissions not yet granted. It is cleared before each check so results from
     * an earlier check never carry over.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult ignores any
     * other code.
     */
    private int PERMISSION_STATE = 200;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.et_search)
    EditText etSearch;
    Unbinder unbinder;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_group_buy;
    }

    @Override
    protected void initViews(View view) {
        context = getBaseActivity();
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
    }

    @Override
    protected void initEvent() {
        List<TakeOutOrderList.DataBean> list = new ArrayList<>();
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list. Rows appear only as initData appends each page with addAll.
        adapter = new RecyclerAdapter<TakeOutOrderList.DataBean>(context, R.layout.item_takeout_orderlist, list) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, TakeOutOrderList.DataBean item) {
                ImageView ivLogo = helper.getItemView().findViewById(R.id.iv_logo);
                Glide.with(context).load(item.getGoodsImg()).into(ivLogo);
                helper.setText(R.id.tv_shop_name, item.getOrderTitle());
                helper.setText(R.id.tv_order_status, item.getOrderStatusStr());
                helper.setText(R.id.tv_commodity, item.getGoodsName());
                helper.setText(R.id.tv_time, item.getCreateTime());
                helper.setText(R.id.tv_price, "总价：￥" + item.getPricePay());
                // The listener is set again on every bind, so a recycled row always opens the
                // order it currently shows.
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GroupBuyOrderDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        startActivity(intent);
                    }
                });

                // Only status 1402 shows the left button. The click listener below is attached to
                // every row, but it can only be reached while the button is visible.
                if (item.getOrderStatus() == 1402) {
                    helper.setVisible(R.id.tv_left, true);
                    helper.setText(R.id.tv_left, "查看评价");
                } else {
                    helper.setVisible(R.id.tv_left, false);
                }
                helper.setOnClickListener(R.id.tv_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppraiseDetailActivity.class);
                        intent.putExtra("orderNo", item.getOrderNo());
                        startActivity(intent);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            public void onScroll(int scrollY) {
                //滑到底部时scrollY等于子布局的高度减去scrollview的高度
                int viewH = mScrollView.getHeight();//控件可见高度
                int scrollH = mScrollView.getChildAt(0).getHeight();//控件实际高度
                // The bottom is reached when scrollY equals the child height minus the visible
                // height. For example, with a 2000px child and an 800px viewport, that is at
                // scrollY 1200. It does not load again while a later page is still loading.
                if (!loading && scrollY == scrollH - viewH) {
                    loading = true;
                    // Posting with no delay runs the page load after the current scroll callback
                    // returns. loading is already true, so more scroll events at the bottom are
                    // ignored until the response clears it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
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
                // indicates loading instead.
                mVpSwipeRefreshLayout.setRefreshing(false);
                pageNo = 1;
                // Clearing before the reload keeps page 1 from being appended on top of the old
                // rows.
                adapter.clear();
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // Each request shows the dialog, and both callbacks dismiss it, so it closes whether the
        // call succeeds or fails.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("recent", true);
        ajaxParams.put("pageNo", pageNo);
        ajaxParams.put("pageSize", pageSize);
        ajaxParams.put("orderType", 1501);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<TakeOutOrderList>> call = RetrofitFactory.getInstance(context).getTakeOutOrderList(urlParams);
        new BaseCallback<>(call)
                .handleResponse(new BaseCallback.ResponseListener<TakeOutOrderList>() {
                    @Override
                    public void onSuccess(TakeOutOrderList takeOutOrderList, String info) {
                        // Cleared on success and on failure alike, so the next bottom scroll can
                        // request another page.
                        loading = false;
                        if (takeOutOrderList != null) {
                            List<TakeOutOrderList.DataBean> data = takeOutOrderList.getData();
                            adapter.addAll(data);
                            // Rolls back when a later page is empty. For example, if page 3
                            // returns no rows, pageNo goes back to 2, and the next bottom scroll
                            // asks for page 3 again. An empty page 1 leaves pageNo at 1.
                            if (data.size() < 1 && pageNo > 1) {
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
                        // Same rollback on failure, so a failed page is asked for again on the
                        // next scroll; a failed first page keeps pageNo at 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }
                });

    }

    @OnClick({R.id.iv_qrCode, R.id.tv_exchange, R.id.tv_more_order, R.id.tv_more_app})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_qrCode:
                showPermission();
                break;
            case R.id.tv_exchange:
                // The input is trimmed, so text made only of spaces counts as empty and nothing
                // opens.
                String qrCode = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(qrCode)) {
                    Intent intent = new Intent(context, ExChangeQrCodeActivity.class);
                    intent.putExtra("qrCode", qrCode);
                    startActivity(intent);
                }
                break;
            case R.id.tv_more_order:
                startActivity(new Intent(context, MoreOrderActivity.class));
                break;
            case R.id.tv_more_app:
                break;
        }
    }

    /**
     * All three must be granted before the scanner is opened.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * 显示权限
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
            // Only the permissions still missing are requested; the answer comes back through
            // onRequestPermissionsResult with PERMISSION_STATE.
            String[] requestpermissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            requestPermissions(requestpermissions, PERMISSION_STATE);
        }
    }

    /**
     * 权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STATE) {
            mPermissionList.clear();
            // Loops over the permissions parameter, which hides the field of the same name, so
            // only the requested permissions are checked again. It reads the live grant state
            // rather than grantResults; if any is still denied, the scanner is not opened.
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {
                getQrCode();
            } else {
                showMissPermissionDialog();
            }
        }
    }

    /**
     * 通过二维码扫描的方法
     */
    private void getQrCode() {
        Intent intent = new Intent(context, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        // Hides the scanner's bottom bar and turns on a beep and a vibration when a code is read.
        config.setShowbottomLayout(false);
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        intent.putExtra("zxingConfig", config);
        // The scanner's result returns through onActivityResult under REQUEST_CODE_SCAN.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, any other request code, or null data leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The decoded text is passed under the same "qrCode" extra as the typed code, so
                // both paths open the exchange screen the same way.
                String qrCode = data.getStringExtra("codedContent");
                Intent intent = new Intent(context, ExChangeQrCodeActivity.class);
                intent.putExtra("qrCode", qrCode);
                startActivity(intent);
            }
        }
    }
}
