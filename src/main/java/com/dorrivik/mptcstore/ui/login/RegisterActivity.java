/*
 * Signs up a new account from a phone number, a verification code, a password typed twice and an
 * optional invite code. The code button checks the phone and calls requestGetCode, which starts a
 * 60-second countdown on that button when the request succeeds. The register button checks every
 * field and posts the form through RetrofitFactory, then closes the screen on success. Field
 * values are copied into shared String fields on each click, and the countdown is cancelled in
 * onDestroy.
 */
package com.dorrivik.mptcstore.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.utils.MD5;
import com.dorrivik.core.utils.MobileUtil;
import com.dorrivik.core.widget.MyCountDownTimer;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.mian.WebViewActivity;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 注册
 */
public class RegisterActivity extends CTBaseActivity {

    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.et_invit_code)
    EditText etInvitCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    private Context context;
    /**
     * Created in initViews and used by requestGetCode and onDestroy, so both rely on initViews
     * having run first.
     */
    private MyCountDownTimer myCountDownTimer;
    /**
     * Holds the trimmed field values read at the last click; tv_getcode refreshes only phone,
     * while tv_login refreshes all five.
     */
    private String phone, code, password, password2, inviteCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;

        // Bound to the code button with a span of 60 * 1000 = 60000 ms and a step of 1000 ms; it
        // is started only after a code request succeeds.
        myCountDownTimer = new MyCountDownTimer(tvGetcode, 60 * 1000L, 1000L);

        MobileUtil.setEditTextInhibitInputSpace(etPhone);
        MobileUtil.setEditTextInhibitInputSpeChat(etPhone);
        MobileUtil.setEditTextInhibitInputSpace(etCode);
        MobileUtil.setEditTextInhibitInputSpeChat(etCode);
        MobileUtil.setEditTextInhibitInputSpace(etPassword);
        MobileUtil.setEditTextInhibitInputSpeChat(etPassword);
        MobileUtil.setEditTextInhibitInputSpace(etPassword2);
        MobileUtil.setEditTextInhibitInputSpeChat(etPassword2);

        //设置输入框为密码类型
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());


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

    @OnClick({R.id.iv_close, R.id.tv_getcode, R.id.tv_login, R.id.tv_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_agreement:
                // The agreement page lives under the current base URL with type=1202 in the query
                // string, and its title is passed as the name extra.
                String url = RetrofitFactory.getBaseUrl() + "/api/open/v1/protocol_webView?type=1202";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", "用户协议");
                startActivity(intent);
                break;
            case R.id.tv_getcode:
                // The trimmed phone must be non-empty and pass MobileUtil.isMobile; either failure
                // shows a toast and returns without sending a request.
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
            case R.id.tv_login:
                // Checks run in a fixed order: empty fields first, then length, then equality. The
                // first check that fails shows its toast and ends the click.
                phone = etPhone.getText().toString().trim();
                code = etCode.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                password2 = etPassword2.getText().toString().trim();
                inviteCode = etInvitCode.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(password2)) {
                    showToast("请输入确认密码");
                    return;
                }


                // After trimming, both lengths must lie in 6 to 18 inclusive: a 6-character
                // password passes, while 5 or 19 characters are rejected.
                if (password.length() < 6 || password.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }

                if (password2.length() < 6 || password2.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }

                // String.equals on the trimmed values is case-sensitive, so "Abc123" and "abc123"
                // count as different.
                if (!password.equals(password2)) {
                    showToast("两次输入的密码不一致");
                    return;
                }

                showProgressDialog();
                AjaxParams ajaxParams = new AjaxParams();
                ajaxParams.put("phone", phone);
                ajaxParams.put("code", code);
                // Only the value returned by MD5.getMD5 for the password goes into the parameters;
                // the plain text and the confirmation are not put in.
                ajaxParams.put("password", MD5.getMD5(password));
                // The invite code is optional: the recommendCode key is added only when the field
                // is non-empty, so a blank field sends no key at all.
                if (!TextUtils.isEmpty(inviteCode)) {
                    ajaxParams.put("recommendCode", inviteCode);
                }

                ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).register(urlParams);
                new BaseCallback(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object data, String info) {
                        dismissProgressDialog();
                        showToast("注册成功");
                        if (isShowingProgressDialog()) {
                            dismissProgressDialog();
                        }
                        // The screen closes only after a successful registration; on failure the
                        // form keeps its contents so the user can correct them and tap again.
                        finish();
                    }

                    @Override
                    public void onFailure(String info) {
                        dismissProgressDialog();
                        showToast(info);
                        if (isShowingProgressDialog()) {
                            dismissProgressDialog();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Requests a verification code for the given phone with type 3101 while a progress dialog is
     * shown. The countdown starts only in onSuccess, so a failed request shows the server's info
     * text and leaves the timer idle.
     */
    private void requestGetCode(String phone) {
        showProgressDialog();

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        ajaxParams.put("type", 3101);

        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getCode(urlParams);
        new BaseCallback(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data, String info) {
                showToast("发送成功");
                if (isShowingProgressDialog()) {
                    dismissProgressDialog();
                }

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
