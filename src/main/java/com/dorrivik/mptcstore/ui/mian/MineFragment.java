/*
 * Runs the shop owner's "mine" page. It loads shop info from the server into the name, logo, open
 * or closed labels and the takeout and group-buy entries, and reloads it on pull-down or when the
 * shop management screen returns OK. A bottom popup lets the user pick open or closed, and
 * confirming a changed choice calls resetShopRun and reloads. It also keeps a Bluetooth printer
 * link: with a stored device address and name, startup asks to enable Bluetooth or opens the
 * device picker, the picked result goes to the printer operation's open, and mHandler's messages
 * set the shared static mPrinter and isConnected. Each OrderDetail posted on the EventBus between
 * initViews and onDestroy is printed through mPrinter.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.print.sdk.PrinterInstance;
import com.bumptech.glide.Glide;
import com.dorrivik.core.base.BaseFragment;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.core.widget.VpSwipeRefreshLayout;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.OrderDetail;
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mine.discount.DiscountActivity;
import com.dorrivik.mptcstore.ui.mine.groupbuy.GroupBuyManagerActivity;
import com.dorrivik.mptcstore.ui.mine.printer.BluetoothDeviceList;
import com.dorrivik.mptcstore.ui.mine.printer.BluetoothOperation;
import com.dorrivik.mptcstore.ui.mine.printer.IPrinterOpertion;
import com.dorrivik.mptcstore.ui.mine.printer.PrintUtils;
import com.dorrivik.mptcstore.ui.mine.printer.PrinterActivity;
import com.dorrivik.mptcstore.ui.mine.settingsy.SettingsMainActivity;
import com.dorrivik.mptcstore.ui.mine.shop.ShopManagementActivity;
import com.dorrivik.mptcstore.ui.mine.takeout.TakeOutCommodityMangerActivity;
import com.dorrivik.mptcstore.ui.mine.wallet.WalletMainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 我的Fragment
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the device picker and for PrinterActivity; an OK result under it is passed
     * to myOpertion.open.
     */
    public static final int CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt; unlike other codes, both its OK and its
     * cancel are handled in onActivityResult.
     */
    public static final int ENABLE_BT = 2;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.iv_head_icon)
    CircleImageView ivHeadIcon;
    @BindView(R.id.mVpSwipeRefreshLayout)
    VpSwipeRefreshLayout mVpSwipeRefreshLayout;
    @BindView(R.id.tv_shop_status)
    TextView tvShopStatus;
    @BindView(R.id.tv_work_status)
    TextView tvWorkStatus;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_takeout_mananger)
    TextView tvTakeoutMananger;
    @BindView(R.id.tv_groupbug_mananger)
    TextView tvGroupbugMananger;
    Unbinder unbinder;

    private boolean chosenShopRun;
    /**
     * Open state as last loaded from the server; it drives both status labels and which option the
     * popup highlights.
     */
    private boolean shopRun;
    /**
     * Option views of the most recent popup, reassigned on each showPopueWindow so onClick
     * restyles the one on screen.
     */
    private ImageView ivOpen;
    private ImageView ivClose;
    private Context context;
    /**
     * Window attributes reused to dim the activity to 0.7 while the popup shows and restore 1 on
     * dismiss.
     */
    private WindowManager.LayoutParams params;
    private UploadPopupwindow popupwindow;
    private BluetoothAdapter adapter;
    /**
     * Printer operation bound to mHandler; a new one is built before each connect attempt and the
     * current one is closed in onDestroy.
     */
    private IPrinterOpertion myOpertion;
    /**
     * Static, so the printer and its flag are shared by every instance of this fragment and
     * survive one being destroyed; only mHandler messages change them.
     */
    private static PrinterInstance mPrinter;
    private static boolean isConnected;
    private ShopInfo mShopInfo;
    Unbinder unbinder1;
    /**
     * Stored device address and name, read once in initViews; both must be non-empty for startup
     * and link loss to start the enable-or-pick flow.
     */
    private String printDevice;
    private String printDeviceName;
    /**
     * Shop type from the last load, or 0 before any load succeeds; forwarded to the wallet screen.
     */
    private int runType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Receives each posted OrderDetail; prints only once a 101 message has set mPrinter, otherwise
     * shows a not-connected toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void printNote(OrderDetail orderDetail) {
        if (mPrinter != null) {
            PrintUtils.printNote(context, mPrinter,orderDetail);
        } else {
            ToastUtils.show(context, "打印机未连接");
        }
    }

    /**
     * Built with the no-arg constructor, so it runs on the looper of the thread that creates the
     * fragment. Per the logged texts, 101 means connected, 102 a failed connect and 103 a
     * disconnect.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    isConnected = true;
                    // mPrinter is taken from the operation only on success, so until then
                    // printNote reports no printer.
                    mPrinter = myOpertion.getPrinter();
                    Log.e("TakeoutBeDecided", "handleMessage: 连接成功is");
                    break;
                case 102:
                    isConnected = false;
                    Log.e("TakeoutBeDecided", "handleMessage: 连接失败is");
                    // With a stored device, a failed connect restarts the same enable-or-pick flow
                    // as initViews, using a fresh operation.
                    if (!TextUtils.isEmpty(printDevice)&&!TextUtils.isEmpty(printDeviceName)){
                        myOpertion = new BluetoothOperation(context, mHandler, MineFragment.this);
                        adapter = BluetoothAdapter.getDefaultAdapter();
                        if (!adapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, ENABLE_BT);
                        } else {
                            Intent intent = new Intent(context, BluetoothDeviceList.class);
                            startActivityForResult(intent, CONNECT_DEVICE);
                        }
                    }

                    break;
                case 103:
                    isConnected = false;
                    // Clearing mPrinter makes later print events show the not-connected toast
                    // instead of printing.
                    mPrinter = null;
                    Log.e("TakeoutBeDecided", "handleMessage: 断开连接is");
                    if (!TextUtils.isEmpty(printDevice)&&!TextUtils.isEmpty(printDeviceName)){
                        myOpertion = new BluetoothOperation(context, mHandler, MineFragment.this);
                        adapter = BluetoothAdapter.getDefaultAdapter();
                        if (!adapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, ENABLE_BT);
                        } else {
                            Intent intent = new Intent(context, BluetoothDeviceList.class);
                            startActivityForResult(intent, CONNECT_DEVICE);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void initViews(View view) {
        // The host activity serves as context for every toast, request, intent and Glide load
        // below, so it must be set first.
        context = getBaseActivity();
        mVpSwipeRefreshLayout.setColorSchemeResources(R.color.dialog_color);
        printDevice = UserUtils.getPrintDevice(context);
        printDeviceName =UserUtils.getPrintDeviceName(context);
        // Only a saved device starts this flow. With Bluetooth off it first asks to enable it, and
        // the ENABLE_BT result then calls chooseDevice; with it on, the picker opens directly.
        if (!TextUtils.isEmpty(printDevice)&&!TextUtils.isEmpty(printDeviceName)){
            myOpertion = new BluetoothOperation(context, mHandler, MineFragment.this);
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, ENABLE_BT);
            } else {
                Intent intent = new Intent(context, BluetoothDeviceList.class);
                startActivityForResult(intent, CONNECT_DEVICE);
            }
        }

        // Registered after view setup; print events posted from here on reach printNote until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Not connected: a new operation chooses a device, whose result returns as CONNECT_DEVICE.
     * Connected: PrinterActivity opens under the same request code, so an OK from it is also
     * passed to open.
     */
    private void openConn() {
        if (!isConnected) {
            myOpertion = new BluetoothOperation(context, mHandler, MineFragment.this);
            myOpertion.chooseDevice();
        } else {
            Intent intent = new Intent(context, PrinterActivity.class);
            startActivityForResult(intent, CONNECT_DEVICE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭打印机连接
        if (myOpertion != null) {
            // The 103 of this close arrives once the fragment is gone: with no device kept here it
            // only drops the link instead of asking to reconnect.
            printDevice = null;
            myOpertion.close();
        }
        //解除注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);

        }
    }

    @Override
    protected void initEvent() {
        mVpSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Spinner is set explicitly; both initData callbacks turn it off again.
                mVpSwipeRefreshLayout.setRefreshing(true);
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // Each successful load replaces runType, mShopInfo, shopRun and chosenShopRun and rewrites
        // the labels.
        Call<HttpBaseBean<ShopInfo>> call = RetrofitFactory.getInstance(context).getShopInfo();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<ShopInfo>() {
            @Override
            public void onSuccess(ShopInfo shopInfo, String info) {
                // 视图已销毁（已解绑）时不再更新
                if (mVpSwipeRefreshLayout == null) {
                    return;
                }
                if (shopInfo != null) {
                    runType = shopInfo.getRunType();            //runType  1101外卖店铺  1201团购店铺  1301两者都有
                    // Entries are only ever set VISIBLE here; any other runType leaves both
                    // entries as the layout defined them.
                    if (runType == 1101) {                    //说明只有外卖营业
                        tvTakeoutMananger.setVisibility(View.VISIBLE);
                    } else if (runType == 1201) {
                        tvGroupbugMananger.setVisibility(View.VISIBLE);
                    } else if (runType == 1301) {
                        tvTakeoutMananger.setVisibility(View.VISIBLE);
                        tvGroupbugMananger.setVisibility(View.VISIBLE);
                    }
                    mShopInfo = shopInfo;
                    tvName.setText(shopInfo.getName());
                    // Loads the logo URL into the round head icon using the activity context.
                    Glide.with(context).load(shopInfo.getLogo()).into(ivHeadIcon);
                    shopRun = shopInfo.isShopRun();
                    // chosenShopRun holds the choice made in the status popup and starts equal
                    // to the loaded state; shopRun stays the loaded state until the next load.
                    chosenShopRun = shopInfo.isShopRun();
                    if (shopRun) {
                        tvWorkStatus.setText("营业中");
                        tvShopStatus.setText("营业中");
                    } else {
                        tvWorkStatus.setText("打烊中");
                        tvShopStatus.setText("打烊中");
                    }
                }
                // Spinner stops on every success, including a null shop body.
                mVpSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String info) {
                // The toast needs only context; only the spinner depends on the bound view, so
                // only it is null-checked.
                ToastUtils.show(context, info);
                if (mVpSwipeRefreshLayout != null) {
                    mVpSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @OnClick({2131296449, R.id.tv_shop_mananger, R.id.ll_wallet, R.id.ll_status, R.id.ll_printer, R.id.ll_discount, R.id.ll_setting, R.id.tv_takeout_mananger, R.id.tv_groupbug_mananger})
    public void onViewClicked(View view) {
        // Handles the page's entry rows; the popup's own buttons go to onClick instead.
        switch (view.getId()) {
            case R.id.tv_shop_mananger:
                Intent intent = new Intent(context, ShopManagementActivity.class);
                // Started for result 0 so that an OK return reloads the shop info in
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_status:
                showPopueWindow();
                break;
            case R.id.ll_printer:
                openConn();
                break;
            case R.id.ll_wallet:
                Intent intent1 = new Intent(context, WalletMainActivity.class);
                // Sends runType as loaded, which is 0 if no load has succeeded yet.
                intent1.putExtra("runType", runType);
                startActivity(intent1);
                break;
            case R.id.ll_discount:
                startActivity(new Intent(context, DiscountActivity.class));
                break;
            case R.id.ll_setting:
                openSettings();
                break;
            case R.id.tv_takeout_mananger:
                startActivity(new Intent(context, TakeOutCommodityMangerActivity.class));
                break;
            case R.id.tv_groupbug_mananger:
                startActivity(new Intent(context, GroupBuyManagerActivity.class));
                break;
        }
    }


    private void showPopueWindow() {
        // A new popup is built on every open, so the listeners and option views below always
        // belong to the newest one.
        popupwindow = new UploadPopupwindow(context, R.layout.popupindow_shop_status, R.id.ll_shop_status, 1000);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.showAtLocation(mVpSwipeRefreshLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getBaseActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getBaseActivity().getWindow().setAttributes(params);
        // Runs on every dismiss path (close icon, OK with no change, successful save), so the dim
        // is always undone.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getBaseActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getBaseActivity().getWindow().setAttributes(params);
            }
        });
        View view = popupwindow.getContentView();
        ImageView ivDismiss = view.findViewById(R.id.iv_dismiss);
        ivOpen = view.findViewById(R.id.iv_open);
        ivClose = view.findViewById(R.id.iv_close);
        TextView tvOK = view.findViewById(R.id.tv_ok);
        // Highlights the option matching the loaded shopRun, painting the other one white.
        if (shopRun) {
            ivOpen.setBackgroundResource(R.drawable.shape_status);
            ivClose.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            ivClose.setBackgroundResource(R.drawable.shape_status);
            ivOpen.setBackgroundColor(getResources().getColor(R.color.white));
        }
        ivDismiss.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Serves only the popup views wired in showPopueWindow.
        switch (v.getId()) {
            case R.id.iv_dismiss:
                popupwindow.dismiss();
                break;
            case R.id.iv_open:
                // Records the pick without sending it; the save happens only on OK.
                chosenShopRun = true;
                ivOpen.setBackgroundResource(R.drawable.shape_status);
                // Resource 0 removes the background, clearing the other option's highlight.
                ivClose.setBackgroundResource(0);
                break;
            case R.id.iv_close:
                chosenShopRun = false;
                ivClose.setBackgroundResource(R.drawable.shape_status);
                ivOpen.setBackgroundResource(0);
                break;
            case R.id.tv_ok:
                // No change means no request. Example: loaded open, user taps open then OK, so
                // chosenShopRun and shopRun are both true and the popup just closes.
                if (chosenShopRun == shopRun) {
                    popupwindow.dismiss();
                    return;
                }
                // Progress dialog is dismissed in both callbacks below.
                showProgressDialog();
                // The request carries no value; chosenShopRun is only compared with shopRun
                // above and is not sent.
                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).resetShopRun();
                new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object o, String info) {
                        dismissProgressDialog();
                        ToastUtils.show(context, "修改成功");
                        popupwindow.dismiss();
                        // Reloading resets shopRun, chosenShopRun and both status labels from the
                        // server, so they match what was saved.
                        initData();
                    }

                    @Override
                    public void onFailure(String info) {
                        dismissProgressDialog();
                        ToastUtils.show(context, info);
                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and ENABLE_BT's cancel, which says Bluetooth was not
        // started; a cancel from any other request code is ignored.
        if (resultCode == Activity.RESULT_OK || requestCode == ENABLE_BT) {
            switch (requestCode) {
                case 0:
                    // Shop management returned OK, so the shop info is reloaded.
                    initData();
                    break;
                case CONNECT_DEVICE:
                    if (resultCode == Activity.RESULT_OK) {
                        // The thread only posts back to the UI thread, so open(data) itself runs
                        // on the main thread with the picker's result intent.
                        new Thread(new Runnable() {
                            public void run() {
                                getBaseActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        myOpertion.open(data);
                                    }
                                });
                            }
                        }).start();
                    }
                    break;
                case ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        // Bluetooth is on now, so a device is chosen; that result returns as
                        // CONNECT_DEVICE.
                        myOpertion.chooseDevice();
                    } else {
                        // Cancel from the enable prompt leaves the printer unconnected and only
                        // tells the user.
                        getBaseActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "蓝牙没有启动",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Opens the settings screen without expecting a result.
     */
    private void openSettings() {
        startActivity(new Intent(context, SettingsMainActivity.class));
    }
}
