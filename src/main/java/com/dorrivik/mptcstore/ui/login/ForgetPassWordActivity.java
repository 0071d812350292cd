/*
 * Resets a forgotten password by phone and SMS code. Each field gets the two MobileUtil input
 * filters, and the password fields are masked. The get-code button goes through SmsCode with type
 * 3102. OK validates the form and calls resetPassword(), which sends the MD5 of the new password
 * and closes the screen once the reset succeeds.
 */
package com.dorrivik.mptcstore.ui.login;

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

import retrofit2.Call;

/**
 * 找回密码
 */
public class ForgetPassWordActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("找回密码");
        myCountDownTimer = new MyCountDownTimer(tvGetcode, 60 * 1000L, 1000L);
        // The same two filters go on every field, phone and code included.
        EditText[] edits = {etPhone, etCode, etPassword, etPassword2};
        for (EditText edit : edits) {
            MobileUtil.setEditTextInhibitInputSpace(edit);
            MobileUtil.setEditTextInhibitInputSpeChat(edit);
        }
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

    @OnClick({R.id.tv_back, R.id.tv_getcode, R.id.tv_ok})
    public void onViewClicked(View view) {
        String phone = etPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_getcode:
                // 3102 is this screen's code type; the WeChat-binding screen uses 3104.
                SmsCode.send(this, phone, 3102, myCountDownTimer);
                break;
            case R.id.tv_ok:
                String code = etCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String password2 = etPassword2.getText().toString().trim();
                // The checks run in order, and only the first one that fails shows its message.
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
                // Lengths are counted after trim(). Both entries are tested, so "12345" (5) or a
                // 19-character entry is rejected, while "abcdef" (6) passes.
                if (password.length() < 6 || password.length() > 18
                        || password2.length() < 6 || password2.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }
                // Runs after the length check, so a mismatch message only appears when both
                // entries have a valid length.
                if (!password.equals(password2)) {
                    showToast("两次输入的密码不一致");
                    return;
                }
                resetPassword(phone, code, password);
                break;
        }
    }

    private void resetPassword(String phone, String code, String password) {
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        ajaxParams.put("code", code);
        // Only the MD5 digest of the password goes in the request, never the typed text.
        ajaxParams.put("password", MD5.getMD5(password));
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).forgetPassword(ajaxParams.getUrlParams());
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data, String info) {
                dismissProgressDialog();
                showToast("密码修改成功");
                // On success the screen closes and returns to the one that opened it. On failure
                // it stays open with the server's message.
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
