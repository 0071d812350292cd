/*
 * Hosts the bottom-tab screen: three fragment slots, shown or hidden in one container and switched
 * by a radio group. Slot 0 holds an order fragment variant, slot 1 MessageFragment and slot 2
 * MineFragment. On startup it requests a set of permissions, registers a push alias and tags from
 * the stored user id, and fetches shop info whose runType decides which order fragment fills slot
 * 0. Fragments are created lazily and kept in the fragments array, which onAttachFragment also
 * refills when the system reattaches them; lastIndex tracks the visible slot. An Integer event on
 * the default EventBus switches to the first tab, and the back key sends the app to the background
 * instead of closing it.
 */
package com.dorrivik.mptcstore.ui.mian;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.helper.AddressDeleteDialog;
import com.dorrivik.mptcstore.helper.Permission;
import com.dorrivik.mptcstore.helper.PermissionsHelper;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MainActivity extends CTBaseActivity {

    @BindView(R.id.main_rg)
    RadioGroup mainRg;
    @BindView(R.id.radio_home)
    RadioButton radioHome;
    @BindView(R.id.radio_mine)
    RadioButton radioMine;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so it pairs with the conditional register in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any Integer posted on the default EventBus, whatever its value, selects the first tab.
     * Checking radioHome may also fire the radio group listener, which calls addFragment(0) first;
     * the second call then does nothing because lastIndex already equals 0.
     */
    @Subscribe
    public void JpushEvent(Integer value) {
        radioHome.setChecked(true);
        addFragment(0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Only on a fresh start is the mine tab selected and shown. After recreation, the fragment
        // manager restores the attached fragments, onAttachFragment puts them back into fragments,
        // and lastIndex starts again at -1.
        if (savedInstanceState == null) {
            radioMine.setChecked(true);
            addFragment(2);
        }
        // Guarded so a repeated initViews does not register twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkPermission();
        setTagAndAlias();
    }

    private void checkPermission() {
        /**
         * 开启权限检测
         */
        PermissionsHelper instances = PermissionsHelper.getInstances();
        Permission permission = new Permission.Builder(MainActivity.this, 1102)
                .isShowDefaultRefuseNoReminder()
                .setRequestPermission(new String[]{
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }).setListener(new Permission.IPermissionResultListener() {
                    @Override
                    public void permissionResultOk() {
                        Log.d("JPushInterface", "JPushInterface" + UserUtils.getUserUid(getApplication()));
                        //获取存储登陆的用户Id
                        if (UserUtils.getUserUid(MainActivity.this) > 0) {
                            String alias = String.valueOf(UserUtils.getUserUid(MainActivity.this));
                            //设置别名
                            JPushInterface.setAlias(MainActivity.this, 1100, alias);
                        }
                        showOpenNotifyDialog();
                    }

                    @Override
                    public void permissionResultFail(List<String> permission, boolean isBan) {
                        // On refusal the user only sees a toast; the alias and the notification
                        // prompt are skipped.
                        ToastUtils.show(MainActivity.this, "权限获取失败");
                    }
                }).build();
        instances.requestPermissions(permission);
    }

    /**
     * 提示是否开启了消息提示弹框
     */
    private void showOpenNotifyDialog() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean areNotificationsEnabled = manager.areNotificationsEnabled();
        Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
        // The prompt appears only while the stored hint flag is still set and either notifications
        // are blocked for the app or no default notification sound is configured.
        if (UserUtils.getHintOpenVoice(this) && (!areNotificationsEnabled || actualDefaultRingtoneUri == null)) {
            //询问当前是否需要开启声音
            try {
                AddressDeleteDialog notificationDialog = new AddressDeleteDialog.Builder(MainActivity.this)
                        .setLayoutId(R.layout.dialog_address_delete)
                        .setTitleIds(new int[]{R.id.tv_title, R.id.dialog_cancel, R.id.dialog_confirm})
                        .setTitle(new String[]{"打开通知便于接收信息,是否去打开", "取消", "确定"})
                        .setmAddressDeleteDialogLinstener(new int[]{R.id.dialog_cancel, R.id.dialog_confirm}, new AddressDeleteDialog.AddressDeleteDialogLinstener() {
                            @Override
                            public void onItemClick(Dialog dialog, View view) {
                                if (view.getId() == R.id.dialog_cancel) {
                                    dialog.dismiss();
                                } else if (view.getId() == R.id.dialog_confirm) {
                                    // 跳到系统「app 设置」界面
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + "com.dorrivik.mptcstore"));
                                    startActivity(intent);
                                }
                                // Any button press clears the hint flag, so the prompt is not
                                // shown on later launches; confirm also opens this package's app
                                // details settings page first.
                                UserUtils.saveHintOpenVoice(MainActivity.this, false);
                                dialog.dismiss();
                            }
                        }).build();
                notificationDialog.show();
            } catch (Exception E) {
                // Any exception while building or showing the dialog is printed and otherwise
                // ignored.
                E.printStackTrace();
            }
        }
    }

    /**
     * 设置标签,别名
     */
    private void setTagAndAlias() {
        Log.e("setTagAndAliasUID", "setTagAndAlias: " + UserUtils.getUserUid(this));
        Set<String> tags = new HashSet<>();
        if (!TextUtils.isEmpty(UserUtils.getUserUid(this) + "")) {
            tags.add("1201");
        }
        // The alias is the stored user id as text, with the tags built above, and the outcome is
        // only logged by mAliasCallback.
        JPushInterface.setAliasAndTags(this, UserUtils.getUserUid(this) + "", tags, mAliasCallback);
    }

    /**
     * 设置别名回调
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is logged as success, 6002 as the timeout case, and any other code as a
            // failure with its number.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success" + "极光推送别名设置成功";
                    Log.e("gotResult", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s." + "极光推送别名设置失败，60秒后重试";
                    Log.e("gotResult", logs);
                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e("gotResult", logs);
            }

        }
    };


    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each slot takes the first attached fragment of its kind while it is still empty: slot 0
        // takes any of the three order fragments, slot 1 MessageFragment, and slot 2 MineFragment.
        // This lets addFragment show restored fragments instead of adding second copies; fragments
        // that addFragment itself adds are already in their slot, so they change nothing.
        if (fragments[0] == null && fragment instanceof OrderFragment) {
            fragments[0] = fragment;
        } else if (fragments[0] == null && fragment instanceof OrderTakeOutFragment) {
            fragments[0] = fragment;
        } else if (fragments[0] == null && fragment instanceof OrderGroupBuyFragment) {
            fragments[0] = fragment;
        } else if (fragments[1] == null && fragment instanceof MessageFragment) {
            fragments[1] = fragment;
        } else if (fragments[2] == null && fragment instanceof MineFragment) {
            fragments[2] = fragment;
        }
    }

    @Override
    protected void initEvent() {
        mainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag must be text that parses as an int from 0 to 2.
                // parseInt throws on anything else, and other numbers fall outside fragments.
                addFragment(Integer.parseInt(group.findViewById(checkedId).getTag().toString()));
            }
        });
    }

    /**
     * One slot per tab, indexed by the radio buttons' tags.
     */
    private Fragment fragments[] = new Fragment[3];

    /**
     * Index of the visible slot. It is -1 until the first addFragment call, so nothing is hidden
     * the first time.
     */
    int lastIndex = -1;

    private void addFragment(int i) {
        // Selecting the tab that is already visible does nothing.
        if (lastIndex != i) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (lastIndex > -1) {
                transaction.hide(fragments[lastIndex]);
            }
            // A slot is filled once and then reused; later calls only show it. So a runType that
            // arrives after slot 0 exists does not replace that fragment.
            if (fragments[i] == null) {
                switch (i) {
                    case 0:
                        // runType 1101 picks OrderTakeOutFragment and 1201 picks
                        // OrderGroupBuyFragment. Anything else, including the initial 0, gets
                        // OrderFragment.
                        if (runType == 1101) {
                            fragments[i] = new OrderTakeOutFragment();
                        } else if (runType == 1201) {
                            fragments[i] = new OrderGroupBuyFragment();
                        } else {
                            fragments[i] = new OrderFragment();
                        }
                        break;
                    case 1:
                        fragments[i] = new MessageFragment();
                        break;
                    case 2:
                        fragments[i] = new MineFragment();
                        break;
                }
                transaction.add(R.id.main_frame, fragments[i]);
            } else {
                transaction.show(fragments[i]);
            }
            // Hiding the old tab and adding or showing the new one commit together, so only one
            // tab is visible afterwards.
            transaction.commit();
            lastIndex = i;

        }
    }

    /**
     * Filled from shop info in initData; it stays 0 until that request succeeds with data.
     */
    private int runType;

    @Override
    protected void initData() {

        Call<HttpBaseBean<ShopInfo>> shopInfo = RetrofitFactory.getInstance(this).getShopInfo();
        new BaseCallback<ShopInfo>(shopInfo).handleResponse(new BaseCallback.ResponseListener<ShopInfo>() {
            @Override
            public void onSuccess(ShopInfo data, String info) {
                // A null body leaves runType unchanged.
                if (data != null) {
                    runType = data.getRunType();
                }
            }

            @Override
            public void onFailure(String info) {
                ToastUtils.show(MainActivity.this, info);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;


        // Back moves the whole task to the background rather than finishing and returns false;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
