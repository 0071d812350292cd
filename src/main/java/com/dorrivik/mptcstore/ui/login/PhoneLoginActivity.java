/*
 * Signs a user in either with a phone number plus SMS verification code or through WeChat
 * authorization via ShareSDK, then routes them by the settle status the server returns. The
 * get-code button validates the number, requests a code and starts a 60-second countdown on the
 * button. The login button posts phone and code, saves the returned user info and opens the
 * settlement, status or main screen. WeChat authorization results come back through the
 * PlatformActionListener methods, are repackaged as Messages for handleMessage, and on success
 * feed toWxLogin. Status values other than the directly handled ones trigger a second request for
 * detailed settled status before choosing a screen.
 */
package com.dorrivik.mptcstore.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorrivik.core.utils.MobileUtil;
import com.dorrivik.core.widget.MyCountDownTimer;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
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

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * Acts as its own ShareSDK listener and as the Handler.Callback that UIHandler delivers those
 * listener results to, so the whole WeChat round trip stays inside this activity.
 */
public class PhoneLoginActivity extends CTBaseActivity implements PlatformActionListener, Handler.Callback {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    /**
     * Created in initViews, started only after a code is sent successfully, and cancelled in
     * onDestroy.
     */
    private MyCountDownTimer myCountDownTimer;
    private String phone;
    private String code;
    /**
     * Holds this activity so the anonymous Retrofit callbacks can build Intents and save user info
     * without qualifying the outer class.
     */
    private Context context;
    /**
     * Both WeChat fields are filled in handleMessage; wxAppOpenId actually holds the platform
     * token, which is sent to the server under the wxAppOpenId key.
     */
    private String unionid;
    private String wxAppOpenId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        // 60000 ms in total with a 1000 ms step, giving 60 one-second ticks drawn on tvGetcode.
        myCountDownTimer = new MyCountDownTimer(tvGetcode, 60000, 1000);
        // Phone and code fields get the same two input restrictions from MobileUtil.
        MobileUtil.setEditTextInhibitInputSpace(etPhone);
        MobileUtil.setEditTextInhibitInputSpeChat(etPhone);
        MobileUtil.setEditTextInhibitInputSpace(etCode);
        MobileUtil.setEditTextInhibitInputSpeChat(etCode);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭时停止验证码倒计时
        myCountDownTimer.cancel();
    }

    /**
     * One handler serves seven views; the text back button and the icon back button share the
     * finish branch.
     */
    @OnClick({R.id.tv_back, R.id.tv_getcode, R.id.tv_reister, R.id.tv_wechat, R.id.iv_back, R.id.tv_login, R.id.tv_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getcode:
                // The trimmed number is kept in the phone field, checked for emptiness and then
                // for format, and each failed check shows a toast and returns before any request
                // is made.
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!MobileUtil.isMobile(phone)) {
                    showToast("手机号不合法");
                    return;
                }
                requestGetCode(phone);
                break;
            case R.id.tv_reister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_wechat:
                // Registering this activity as listener routes onComplete, onError and onCancel
                // for the WeChat platform back to this class.
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                wechat.SSOSetting(false);
                // The type field set to 1 selects the WeChat wording of the dialog in authorize.
                type = 1;
                authorize(wechat, type);
                break;
            case R.id.tv_login:
                // The login path checks only that both values are non-empty; the phone format test
                // is done only on the get-code path.
                phone = etPhone.getText().toString().trim();
                code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // The dialog stays up until a success or failure callback dismisses it, including
                // across the optional second status request.
                showProgressDialog();
                AjaxParams ajaxParams = new AjaxParams();
                ajaxParams.put("phone", phone);
                ajaxParams.put("code", code);
                final ConcurrentHashMap<String, Object> map = ajaxParams.getUrlParams();
                Call<HttpBaseBean<Login>> call = RetrofitFactory.getInstance(this).login(map);
                new BaseCallback<Login>(call).handleResponse(new BaseCallback.ResponseListener<Login>() {
                    @Override
                    public void onSuccess(Login result, String msg) {
                        dismissProgressDialog();
                        showToast("登录成功");
                        //保存用户信息
                        UserUtils.saveUserInfo(context, result);
                        // 1000 opens SettledActivity and 1401 opens MainActivity, both followed by
                        // finish; any other value triggers getSettledStatusInfo, and routing waits
                        // for that reply.
                        int settleStatus = result.getSettleStatus();
                        if (settleStatus == 1000) {//未入驻
                            startActivity(new Intent(context, SettledActivity.class));
                            finish();
                        } else if (settleStatus == 1401) { //入驻通过
                            startActivity(new Intent(context, MainActivity.class));
                            finish();
                        } else {
                            Call<HttpBaseBean<SettledStatus>> call = RetrofitFactory.getInstance(context).getSettledStatusInfo();
                            new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<SettledStatus>() {
                                @Override
                                public void onSuccess(SettledStatus result, String msg) {
                                    dismissProgressDialog();
                                    int settledStatus = result.getSettledStatus();
                                    // 1000 opens SettledActivity plainly; 1101 and 1301 pass the
                                    // whole SettledStatus under "settledStatus"; 1201 and 1202
                                    // pass only the int under "settleStatus". For example, 1202
                                    // opens SettledStatusActivity with settleStatus=1202.
                                    switch (settledStatus) {
                                        case 1000://未入驻
                                            startActivity(new Intent(context, SettledActivity.class));
                                            break;
                                        case 1101: //已入驻
                                            Intent intent = new Intent(context, SettledActivity.class);
                                            intent.putExtra("settledStatus", result);
                                            startActivity(intent);
                                            break;
                                        case 1201: //入驻审核中
                                            Intent intent2 = new Intent(context, SettledStatusActivity.class);
                                            intent2.putExtra("settleStatus", settledStatus);
                                            startActivity(intent2);
                                            break;
                                        case 1202: //审核不通过
                                            Intent intent3 = new Intent(context, SettledStatusActivity.class);
                                            intent3.putExtra("settleStatus", settledStatus);
                                            startActivity(intent3);
                                            break;
                                        case 1301: //入驻审核通过
                                            Intent intent4 = new Intent(context, SettledStatusActivity.class);
                                            intent4.putExtra("settledStatus", result);
                                            startActivity(intent4);
                                            break;
                                        case 1401: //入驻通过
                                            startActivity(new Intent(context, MainActivity.class));
                                            break;
                                    }
                                    // finish runs for every returned status, so a value matching
                                    // no case closes the login screen without starting another
                                    // one.
                                    finish();
                                }

                                @Override
                                public void onFailure(String info) {
                                    dismissProgressDialog();
                                    showToast(info);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String info) {
                        dismissProgressDialog();
                        showToast(info);
                    }
                });
                break;
            case R.id.tv_agreement:
                // The agreement page is the server base URL plus a fixed path, shown in
                // WebViewActivity under the title passed as "name".
                String url = RetrofitFactory.getBaseUrl() + "/api/open/v1/protocol_webView?type=1202";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", "用户协议");
                startActivity(intent);
                break;
        }
    }

//微信

    private ProgressDialog progressDialog;

    /**
     * Type 1 shows the WeChat message and 2 the QQ message; any other value shows no dialog. An
     * existing valid authorization is removed first so showUser always runs a fresh authorization
     * whose result reaches the listener methods.
     */
    private void authorize(Platform plat, int type) {
        switch (type) {
            case 1: {
                showProgressDialog("正在打开微信，请稍后...");
            }
            break;
            case 2: {
                showProgressDialog("正在打开QQ，请稍后...");
            }
            break;
        }
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.showUser(null);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so hideProgressDialog can dismiss
     * only the most recent one; setCancelable(true) lets the back key close it.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    // 隐藏ProgressDialog
    public void hideProgressDialog() {
        // The null check covers a call made before any dialog was ever shown.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * handleMessage branches on arg1, not on what, so this value only tags the message.
     */
    private int MSG_ACTION_CCALLBACK = 0;

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Success is encoded as arg1=1 with the Platform in obj; UIHandler then calls
        // handleMessage on this activity.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors use arg1=2 and carry the Throwable rather than the Platform in obj.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // Cancellation uses arg1=3 with the Platform in obj.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    //2表示qq 1表示微信
    private int type;

    @Override
    public boolean handleMessage(Message message) {
        // The SDK dialog from authorize is hidden first, whatever the outcome.
        hideProgressDialog();
        switch (message.arg1) {
            case 1:// 成功
            {
                Toast.makeText(this, "授权登陆成功", Toast.LENGTH_SHORT).show();
                // On success obj is the Platform; its stored token becomes wxAppOpenId and its
                // user name and icon become nickname and head image.
                Platform platform = (Platform) message.obj;
                platform.getDb().getToken();
                platform.getDb().getUserId();
                wxAppOpenId = platform.getDb().getToken();
                String nickName = platform.getDb().getUserName();
                String headimg = platform.getDb().getUserIcon();
                platform.getDb().getUserGender();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // The unionid is read from the WeChat platform's store under the "unionid" key.
                unionid = wechat.getDb().get("unionid");
                // The server login runs only when a token exists; with a null token the user sees
                // the success toast and nothing else happens.
                if (wxAppOpenId != null) {
                    toWxLogin(wxAppOpenId, unionid, nickName, headimg);
                }
            }
            break;
            case 2: {// 失败
                Toast.makeText(this, "授权登陆失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {// 取消
                Toast.makeText(this, "授权登陆取消", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Returning false reports the message as not fully handled by this callback.
        return false;
    }

    /**
     * Sends the four WeChat values to the same login endpoint used by phone login.
     * isThirdLoginSuccess decides the path: true saves the user and routes by settle status, false
     * opens BindWxActivity with the same four values.
     */
    private void toWxLogin(String wxAppOpenId, String unionid, String nickname, String headImg) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("wxAppOpenId", wxAppOpenId);
        ajaxParams.put("unionid", unionid);
        ajaxParams.put("nickname", nickname);
        ajaxParams.put("headImg", headImg);
        final ConcurrentHashMap<String, Object> params = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Login>> call = RetrofitFactory.getInstance(this).login(params);
        new BaseCallback<Login>(call).handleResponse(new BaseCallback.ResponseListener<Login>() {
            @Override
            public void onSuccess(Login result, String msg) {
                dismissProgressDialog();
                // This is the only check on the response before user info is saved; nothing is
                // saved on the binding path.
                boolean thirdLoginSuccess = result.isThirdLoginSuccess();
                if (thirdLoginSuccess) {
                    //保存用户信息
                    UserUtils.saveUserInfo(context, result);
                    // Unlike the phone path, 1201 is routed here directly to SettledStatusActivity
                    // with the int; 1000 and 1401 behave as in phone login, and other values fetch
                    // details.
                    int settleStatus = result.getSettleStatus();
                    if (settleStatus == 1000) {//未入驻
                        dismissProgressDialog();
                        startActivity(new Intent(context, SettledActivity.class));
                    } else if (settleStatus == 1201) {
                        dismissProgressDialog();
                        Intent intent2 = new Intent(context, SettledStatusActivity.class);
                        intent2.putExtra("settleStatus", settleStatus);
                        startActivity(intent2);
                    } else if (settleStatus == 1401) {//入驻通过
                        dismissProgressDialog();
                        startActivity(new Intent(context, MainActivity.class));
                    } else {
                        Call<HttpBaseBean<SettledStatus>> call = RetrofitFactory.getInstance(context).getSettledStatusInfo();
                        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<SettledStatus>() {
                            @Override
                            public void onSuccess(SettledStatus result, String msg) {
                                dismissProgressDialog();
                                int settledStatus = result.getSettledStatus();
                                // Uses the same status-to-screen mapping as phone login; only the
                                // 1401 case calls finish inside this callback.
                                switch (settledStatus) {
                                    case 1000://未入驻
                                        startActivity(new Intent(context, SettledActivity.class));
                                        break;
                                    case 1101: //已入驻
                                        Intent intent = new Intent(context, SettledActivity.class);
                                        intent.putExtra("settledStatus", result);
                                        startActivity(intent);
                                        break;
                                    case 1201: //入驻审核中
                                        Intent intent2 = new Intent(context, SettledStatusActivity.class);
                                        intent2.putExtra("settleStatus", settledStatus);
                                        startActivity(intent2);
                                        break;
                                    case 1202: //审核不通过
                                        Intent intent3 = new Intent(context, SettledStatusActivity.class);
                                        intent3.putExtra("settleStatus", settledStatus);
                                        startActivity(intent3);
                                        break;
                                    case 1301: //入驻审核通过
                                        Intent intent4 = new Intent(context, SettledStatusActivity.class);
                                        intent4.putExtra("settledStatus", result);
                                        startActivity(intent4);
                                        break;
                                    case 1401: //入驻通过
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(String info) {
                                dismissProgressDialog();
                                showToast(info);
                            }
                        });
                    }
                } else {
                    // 绑定微信登陆
                    Intent intent = new Intent(PhoneLoginActivity.this, BindWxActivity.class);
                    intent.putExtra("openId", wxAppOpenId);
                    intent.putExtra("unionid", unionid);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("headImg", headImg);
                    startActivity(intent);
                }
                // finish runs after every successful response, whichever branch was taken, right
                // after starting the next screen or the status request.
                finish();
            }

            @Override
            public void onFailure(String info) {
                // A failed request leaves this activity open with the error toast.
                dismissProgressDialog();
                showToast(info);
            }
        });
    }

    //获取验证码
    private void requestGetCode(String phone) {
        // Sends the phone with a fixed type of 3103 to getCode. The countdown starts only on
        // success, so after a failure the get-code button stays usable at once.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        ajaxParams.put("type", 3103);
        final ConcurrentHashMap<String, Object> map = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getCode(map);
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object result, String msg) {
                showToast("发送成功");
                // The dialog is dismissed only if still showing, so both callbacks are harmless
                // when it was already closed.
                if (isShowingProgressDialog()) {
                    dismissProgressDialog();
                }
                // Starting the timer after the toast ties the 60-second lockout to a confirmed
                // send.
                myCountDownTimer.start();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                if (isShowingProgressDialog()) {
                    dismissProgressDialog();
                }
            }
        });
    }

}
