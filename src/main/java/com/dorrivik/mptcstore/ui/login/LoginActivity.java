/*
 * Signs a merchant in with a phone and password or through WeChat authorization, then opens the
 * screen that matches the account's settle status. On creation, a stored token whose saved status
 * is 1401 jumps straight to MainActivity, storage permissions are checked before an app update
 * check, and saved credentials prefill the fields. The WeChat path runs ShareSDK authorization;
 * its listener callbacks post a message that handleMessage turns into a server login through
 * toWxLogin. The password path validates input and sends an MD5 of the password. Both paths branch
 * on the returned status and, for any value other than 1000, 1201 or 1401, ask the server for the
 * detailed status.
 */
package com.dorrivik.mptcstore.ui.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorrivik.core.utils.MD5;
import com.dorrivik.core.utils.MobileUtil;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.base.UpdateUtil;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Login;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mian.MainActivity;
import com.dorrivik.mptcstore.ui.mian.WebViewActivity;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class LoginActivity extends CTBaseActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Extra key under which the static startActivity helper stores its boolean flag.
     */
    private static final String ISFINISH = "isfinish";
    /**
     * Set to this activity in initViews, so it is only usable after setup; the anonymous response
     * listeners use it to build intents and save user data.
     */
    private Context context;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    /**
     * Trimmed form input captured by toLogin and read again in its success callback to store the
     * credentials.
     */
    private String phone;
    private String password;
    /**
     * Filled in handleMessage from the WeChat platform's stored token, not from a separate open-id
     * field, and sent to the server under the wxAppOpenId key.
     */
    private String wxAppOpenId;
    /**
     * Selects the progress message in authorize; the click handler only ever sets it to 1, the
     * WeChat case.
     */
    private int type;
    private String unionid;
    /**
     * Replaced by a new dialog on every showProgressDialog(String) call, so hideProgressDialog can
     * only dismiss the most recent one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private int PERMISSION_STATE = 1;
    /**
     * Used as the what value of every ShareSDK result message; handleMessage does not read it and
     * tells results apart by arg1 alone.
     */
    private int MSG_ACTION_CCALLBACK = 0;
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects the storage permissions not yet granted; mPermissionList is cleared first so
     * repeated calls do not pile up duplicates.
     */
    public void showPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // With every permission already granted, the update check runs at once; otherwise it is
        // deferred until the permission result arrives.
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了

            UpdateUtil.checkAppUpdate(this, false);
        } else {//请求权限方法
            String[] permission = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            // The user's answer arrives asynchronously in onRequestPermissionsResult under request
            // code PERMISSION_STATE.
            ActivityCompat.requestPermissions(this, permission, PERMISSION_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is compared and grantResults is never inspected, so the update
        // check runs whether the user granted or denied the permissions.
        if (requestCode == PERMISSION_STATE) {
            UpdateUtil.checkAppUpdate(this, false);
        } else {
            showMissPermissionDialog();
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must be assigned before any network callback fires, because the listeners below read
        // this field instead of LoginActivity.this.
        context = this;
        String userToken = UserUtils.getUserToken(context);
        // A saved token alone is not enough to skip login; the saved settle status must also be
        // 1401, the same value that opens MainActivity after a successful login.
        if (userToken != null && !TextUtils.isEmpty(userToken)) {
            int settleStatus = UserUtils.getSettleStatus(context);
            if (settleStatus == 1401) {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                // finish() does not return early, so the permission check and the field prefill
                // below still run for this instance.
                finish();
            }
        }
        showPermission();
        String userPhone = UserUtils.getUserPhone(context);
        String userPassWord = UserUtils.getUserPassWord(context);
        // Prefills the last phone and password stored by a successful password login, and places
        // the cursor after the phone digits.
        if (userPhone != null && !TextUtils.isEmpty(userPhone)) {
            etPhone.setText(userPhone);
            etPhone.setSelection(userPhone.length());
        }
        if (userPassWord != null && !TextUtils.isEmpty(userPassWord)) {
            etPassword.setText(userPassWord);
        }
        // Set after the prefill so the restored password is shown masked.
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }


    /**
     * A single click handler covers six views; only the login and WeChat buttons start work here,
     * and the rest open other screens.
     */
    @OnClick({R.id.tv_phonelogin, R.id.tv_forget, R.id.tv_reister, R.id.tv_login, R.id.tv_wechat, R.id.tv_agreement})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_phonelogin:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.tv_agreement:
                // The agreement page is loaded from the API base URL with type=1202 and shown in
                // WebViewActivity, which receives the url and a display name as extras.
                String url = RetrofitFactory.getBaseUrl() + "/api/open/v1/protocol_webView?type=1202";
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", "用户协议");
                startActivity(intent);
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
            case R.id.tv_reister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_login:
                toLogin();
                break;
            case R.id.tv_wechat:
                Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                // Registering this activity as listener routes the authorization outcome to
                // onComplete, onError or onCancel.
                plat.setPlatformActionListener(this);
                plat.SSOSetting(false);
                type = 1;
                authorize(plat, type);
                break;
        }
    }

    /**
     * Shows a progress message chosen by type, then starts the ShareSDK user request; a type other
     * than 1 or 2 shows no dialog but still proceeds.
     */
    private void authorize(final Platform plat, int type) {
        switch (type) {
            case 1:
                //微信登录
                showProgressDialog("正在打开微信，请稍后...");
                break;
            case 2:
                showProgressDialog("正在打开QQ，请稍后...");
                //qq登录
                break;
        }
        // Any valid existing authorization is removed first, so each tap goes through a fresh
        // authorization and yields current user data.
        if (plat.isAuthValid()) {

            plat.removeAccount(true);
        }
        // The result is delivered asynchronously to the PlatformActionListener callbacks, not
        // returned here.
        plat.showUser(null);
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Safe to call before any dialog was shown, because of the null check; handleMessage relies on
     * this since it always calls it first.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * Each of the three SDK callbacks wraps its outcome in a Message with arg1 set to 1 for
     * success, 2 for error and 3 for cancel, and hands it to handleMessage through UIHandler
     * rather than touching views from the callback.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        // The success and cancel messages carry the Platform, while the error message carries the
        // Throwable; handleMessage casts obj to Platform only in case 1.
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);


    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {

        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Dismisses the WeChat progress dialog, then reacts to arg1: on success it reads the token,
     * name and avatar from the platform database and starts the server login; on error or cancel
     * it only shows a toast.
     */
    @Override
    public boolean handleMessage(Message message) {
        hideProgressDialog();
        switch (message.arg1) {
            case 1:
                Toast.makeText(this, "授权登陆成功", Toast.LENGTH_SHORT).show();
                Platform platform = (Platform) message.obj;
                platform.getDb().getToken();
                platform.getDb().getUserId();

                wxAppOpenId = platform.getDb().getToken();
                String userName = platform.getDb().getUserName();
                String userIcon = platform.getDb().getUserIcon();
                platform.getDb().getUserGender();
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                // The unionid is read from the WeChat platform's database by the key unionid and
                // cast to String, so it is null when that key is absent.
                unionid = (String) weChat.getDb().get("unionid");
                // A null token stops here silently after the success toast, and no server login is
                // attempted.
                if (wxAppOpenId != null) {
                    //微信登录
                    toWxLogin(wxAppOpenId, unionid, userName, userIcon);
                }
                break;
            case 2:
                Toast.makeText(this, "授权登陆失败", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "授权登陆取消", Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Sends the WeChat identity to the same login endpoint used by password login; the server's
     * isThirdLoginSuccess flag decides between a normal login and the account-binding screen.
     */
    private void toWxLogin(final String wxAppOpenId, final String unionid, final String userName, final String userIcon) {

        AjaxParams params = new AjaxParams();
        params.put("wxAppOpenId", wxAppOpenId);
        params.put("unionid", unionid);
        params.put("nickname", userName);
        params.put("headImg", userIcon);
        ConcurrentHashMap<String, Object> map = params.getUrlParams();
        Call<HttpBaseBean<Login>> call = RetrofitFactory.getInstance(LoginActivity.this).login(map);
        new BaseCallback<Login>(call).handleResponse(new BaseCallback.ResponseListener<Login>() {

            @Override
            public void onSuccess(Login login, String msg) {
                dismissProgressDialog();
                // When this is false, the else branch forwards all four WeChat values to
                // BindWxActivity under the keys openId, unionid, nickname and headImg.
                boolean thirdLoginSuccess = login.isThirdLoginSuccess();
                if (thirdLoginSuccess) {
                    UserUtils.saveUserInfo(context, login);
                    int settleStatus = login.getSettleStatus();
                    if (settleStatus == 1000) {
                        //入驻
                        dismissProgressDialog();
                        startActivity(new Intent(context, SettledActivity.class));
                    } else if (settleStatus == 1201) {
                        dismissProgressDialog();
                        //资料审核中
                        Intent intent = new Intent(context, SettledStatusActivity.class);
                        intent.putExtra("settleStatus", settleStatus);
                        startActivity(intent);
                    } else if (settleStatus == 1401) {
                        dismissProgressDialog();
                        startActivity(new Intent(context, MainActivity.class));
                    } else {
                        //获取审核状态
                        Call<HttpBaseBean<SettledStatus>> call = RetrofitFactory.getInstance(context).getSettledStatusInfo();
                        new BaseCallback<SettledStatus>(call).handleResponse(
                                new BaseCallback.ResponseListener<SettledStatus>() {
                                    @Override
                                    public void onSuccess(SettledStatus settledStatus, String msg) {
                                        dismissProgressDialog();
                                        int settleStatus = settledStatus.getSettledStatus();
                                        // A status outside the listed cases only dismisses the
                                        // dialog and leaves the user on this screen.
                                        switch (settleStatus) {
                                            case 1000:
                                                startActivity(new Intent(context, SettledActivity.class));
                                                break;
                                            case 1101:
                                                //恢复入驻
                                                Intent intent4 = new Intent(context, SettledActivity.class);
                                                // The extra key settledStatus carries the
                                                // SettledStatus object, while settleStatus elsewhere
                                                // carries the plain int; the receiving screen must
                                                // read the matching key.
                                                intent4.putExtra("settledStatus", settledStatus);
                                                startActivity(intent4);
                                                break;
                                            case 1201:
                                                //审核中
                                                Intent intent = new Intent(context, SettledStatusActivity.class);
                                                intent.putExtra("settleStatus", settleStatus);
                                                startActivity(intent);
                                                break;
                                            case 1202:
                                                //审核失败
                                                Intent intent2 = new Intent(context, SettledStatusActivity.class);
                                                intent2.putExtra("settleStatus", settleStatus);
                                                startActivity(intent2);
                                                break;
                                            case 1301:
                                                //待签约
                                                Intent intent3 = new Intent(context, SettledStatusActivity.class);
                                                intent3.putExtra("settledStatus", settledStatus);
                                                startActivity(intent3);
                                                break;
                                            case 1401:
                                                //已签约
                                                startActivity(new Intent(context, MainActivity.class));
                                                finish();
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        dismissProgressDialog();
                                        showToast(msg);
                                    }
                                });
                    }

                } else {
                    Intent intent = new Intent(LoginActivity.this, BindWxActivity.class);
                    intent.putExtra("openId", wxAppOpenId);
                    intent.putExtra("unionid", unionid);
                    intent.putExtra("nickname", userName);
                    intent.putExtra("headImg", userIcon);
                    startActivity(intent);
                }
                // Runs on every success outcome of the WeChat login, so the activity closes before
                // the nested status request replies; only failure keeps it open.
                LoginActivity.this.finish();

            }

            @Override
            public void onFailure(String msg) {
                dismissProgressDialog();
                showToast(msg);
            }

        });
    }

    /**
     * Validation runs in a fixed order: empty phone, then empty password, then phone format, each
     * stopping with its own toast. For example, a phone field of spaces trims to an empty string
     * and shows the phone prompt even when the password is also empty.
     */
    private void toLogin() {
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        if (!MobileUtil.isMobile(phone)) {
            showToast("手机号不合法");
            return;
        }
        showProgressDialog();
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        // Only the MD5 digest of the trimmed password goes to the server, under md5Password.
        String md5Password = MD5.getMD5(password);
        params.put("md5Password", md5Password);
        ConcurrentHashMap<String, Object> map = params.getUrlParams();
        Call<HttpBaseBean<Login>> call = RetrofitFactory.getInstance(LoginActivity.this).login(map);
        // Unlike the WeChat path, this success handler never finishes the activity itself; only
        // the nested 1401 branch calls finish().
        new BaseCallback<Login>(call).handleResponse(new BaseCallback.ResponseListener<Login>() {

            @Override
            public void onSuccess(Login login, String msg) {
                showToast("登录成功");
                UserUtils.saveUserInfo(context, login);
                // The typed phone and password are saved here, which is what initViews reads to
                // prefill the fields on the next launch.
                UserUtils.savePhonePassWord(context, phone, password);
                int settleStatus = login.getSettleStatus();
                // The first three statuses are routed directly from the login response; any other
                // value needs the detailed status request below.
                if (settleStatus == 1000) {
                    //入驻
                    dismissProgressDialog();
                    startActivity(new Intent(context, SettledActivity.class));
                } else if (settleStatus == 1201) {
                    dismissProgressDialog();
                    //资料审核中
                    Intent intent = new Intent(context, SettledStatusActivity.class);
                    intent.putExtra("settleStatus", settleStatus);
                    startActivity(intent);
                } else if (settleStatus == 1401) {
                    dismissProgressDialog();
                    startActivity(new Intent(context, MainActivity.class));
                } else {
                    //获取审核状态
                    Call<HttpBaseBean<SettledStatus>> call = RetrofitFactory.getInstance(context).getSettledStatusInfo();
                    // Same status switch as in toWxLogin: 1000 and 1101 open SettledActivity,
                    // 1201, 1202 and 1301 open SettledStatusActivity, and 1401 opens MainActivity
                    // and closes this screen.
                    new BaseCallback<SettledStatus>(call).handleResponse(
                            new BaseCallback.ResponseListener<SettledStatus>() {
                                @Override
                                public void onSuccess(SettledStatus settledStatus, String msg) {
                                    dismissProgressDialog();
                                    int settleStatus = settledStatus.getSettledStatus();
                                    switch (settleStatus) {
                                        case 1000:
                                            startActivity(new Intent(context, SettledActivity.class));
                                            break;
                                        case 1101:
                                            //恢复入驻
                                            Intent intent4 = new Intent(context, SettledActivity.class);
                                            intent4.putExtra("settledStatus", settledStatus);
                                            startActivity(intent4);
                                            break;
                                        case 1201:
                                            //审核中
                                            Intent intent = new Intent(context, SettledStatusActivity.class);
                                            intent.putExtra("settleStatus", settleStatus);
                                            startActivity(intent);
                                            break;
                                        case 1202:
                                            //审核失败
                                            Intent intent2 = new Intent(context, SettledStatusActivity.class);
                                            intent2.putExtra("settleStatus", settleStatus);
                                            startActivity(intent2);
                                            break;
                                        case 1301:
                                            //待签约
                                            Intent intent3 = new Intent(context, SettledStatusActivity.class);
                                            intent3.putExtra("settledStatus", settledStatus);
                                            startActivity(intent3);
                                            break;
                                        case 1401:
                                            //已签约
                                            startActivity(new Intent(context, MainActivity.class));
                                            finish();
                                            break;
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    dismissProgressDialog();
                                    showToast(msg);
                                }
                            });
                }

            }

            @Override
            public void onFailure(String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Lets other screens open login with a boolean stored under ISFINISH; nothing in this class
     * reads that extra back.
     */
    public static void startActivity(Context context, boolean isFinish) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ISFINISH, isFinish);
        context.startActivity(intent);
    }
}
