/*
 * Runs the phone-binding step after a WeChat login. The user asks for an SMS code through SmsCode,
 * which starts the countdown on success. On OK, bind() sends phone, code and the WeChat fields
 * taken from the launching Intent. A successful bind saves the returned Login and then calls
 * routeBySettledInfo(), which fetches the settle record and opens the screen its status selects.
 * One progress dialog spans both requests: bind() shows it, and only the settle-status callbacks
 * or a bind failure close it.
 */
package com.dorrivik.mptcstore.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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

import retrofit2.Call;

/**
 * 绑定微信登陆: binds the WeChat identity handed over by the login screens to a phone account,
 * then routes by settle status as the logins do.
 */
public class BindWxActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    /**
     * Built in initViews() on the get-code button and started only by SmsCode after a code is
     * sent.
     */
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_wx;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("绑定手机号");
        myCountDownTimer = new MyCountDownTimer(tvGetcode, 60 * 1000L, 1000L);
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

    @OnClick({R.id.tv_back, R.id.tv_getcode, R.id.tv_ok})
    public void onViewClicked(View view) {
        // The phone is read once here, before the switch, because both the get-code and OK
        // branches use it.
        String phone = etPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_getcode:
                // 3104 is the code type this screen asks for; the password-recovery screen sends
                // 3102. SmsCode does its own empty and format checks.
                SmsCode.send(this, phone, 3104, myCountDownTimer);
                break;
            case R.id.tv_ok:
                String code = etCode.getText().toString().trim();
                // On OK the phone is only checked for emptiness. The format check in SmsCode
                // applies to the get-code button alone.
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                bind(phone, code);
                break;
        }
    }

    private void bind(String phone, String code) {
        showProgressDialog();
        Intent data = getIntent();
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("code", code);
        // These come from the launching Intent. A missing extra gives null, which AjaxParams.put
        // drops, so that field is not sent at all.
        params.put("wxAppOpenId", data.getStringExtra("openId"));
        params.put("unionid", data.getStringExtra("unionid"));
        params.put("nickname", data.getStringExtra("nickname"));
        params.put("headImg", data.getStringExtra("headImg"));
        Call<HttpBaseBean<Login>> call = RetrofitFactory.getInstance(this).bindThird(params.getUrlParams());
        new BaseCallback<Login>(call).handleResponse(new BaseCallback.ResponseListener<Login>() {
            // The dialog is deliberately left open here. The settle-status request that follows
            // reuses it and closes it.
            @Override
            public void onSuccess(Login login, String info) {
                showToast("绑定成功");
                UserUtils.saveUserInfo(BindWxActivity.this, login);
                routeBySettledInfo();
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
            }
        });
    }

    /**
     * 获取审核状态: the next screen follows the settle status of the settled info.
     */
    private void routeBySettledInfo() {
        Call<HttpBaseBean<SettledStatus>> call = RetrofitFactory.getInstance(this).getSettledStatusInfo();
        new BaseCallback<SettledStatus>(call).handleResponse(new BaseCallback.ResponseListener<SettledStatus>() {
            @Override
            public void onSuccess(SettledStatus settledStatus, String info) {
                dismissProgressDialog();
                // Example: a status of 1201 opens SettledStatusActivity with only the number,
                // while 1301 sends the whole record.
                int settleStatus = settledStatus.getSettledStatus();
                Intent intent = null;
                switch (settleStatus) {
                    case 1000:
                        intent = new Intent(BindWxActivity.this, SettledActivity.class);
                        break;
                    case 1101:
                        //恢复入驻
                        intent = new Intent(BindWxActivity.this, SettledActivity.class);
                        intent.putExtra("settledStatus", settledStatus);
                        break;
                    case 1201:
                    case 1202:
                        //审核中
                        intent = new Intent(BindWxActivity.this, SettledStatusActivity.class);
                        // Here the int status goes under "settleStatus". The 1101 and 1301
                        // branches pass the whole record under "settledStatus".
                        intent.putExtra("settleStatus", settleStatus);
                        break;
                    case 1301:
                        //审核不通过
                        intent = new Intent(BindWxActivity.this, SettledStatusActivity.class);
                        intent.putExtra("settledStatus", settledStatus);
                        break;
                    case 1401:
                        //已签约
                        intent = new Intent(BindWxActivity.this, MainActivity.class);
                        break;
                }
                // If the status matches no case, the intent stays null. The dialog is already
                // closed and the user stays on this screen with no message.
                if (intent != null) {
                    startActivity(intent);
                    // Finishing keeps Back from returning to the binding form.
                    finish();
                }
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
            }
        });
    }
}
