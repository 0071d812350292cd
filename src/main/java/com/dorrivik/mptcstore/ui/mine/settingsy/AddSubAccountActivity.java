/*
 * Screen for adding a sub-account. Both buttons read the phone field. The code button checks only
 * the phone and requests a verification code. The add button checks all four fields in a fixed
 * order, then submits them. A successful code request starts a 60-second countdown on the code
 * button. A successful add closes the screen.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 添加子账号
 */
public class AddSubAccountActivity extends CTBaseActivity {
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etPhone;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.et_remarks)
    EditText etRemarks;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    @BindView(R.id.iv_add)
    TextView ivAdd;
    /**
     * Last trimmed values read by the add button; addSubAccountEvent sends these fields rather
     * than rereading the views.
     */
    private String phone, password, remarks, codeStr;
    private Context context;
    private MyCountDownTimer myCountDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_sub_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("添加子账号");
        context = this;
        // Runs for 60000 ms, ticking every 1000 ms, on the code button. It is started only from
        // the success callback of requestGetCode.
        myCountDownTimer = new MyCountDownTimer(tvGetcode, 60000, 1000);
        //输入框过滤空格和特殊字符
        MobileUtil.setEditTextInhibitInputSpace(etPhone);
        // The remarks field gets neither filter, so spaces and special characters are allowed
        // there.
        MobileUtil.setEditTextInhibitInputSpeChat(etPhone);
        MobileUtil.setEditTextInhibitInputSpace(etPwd);
        MobileUtil.setEditTextInhibitInputSpeChat(etPwd);
        MobileUtil.setEditTextInhibitInputSpace(etCode);
        MobileUtil.setEditTextInhibitInputSpeChat(etCode);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {


    }

    @OnClick({R.id.tv_back, R.id.iv_add,R.id.tv_getcode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_add:
                // The et_name field holds the phone number, not a display name.
                phone = etPhone.getText().toString().trim();
                password = etPwd.getText().toString().trim();
                remarks = etRemarks.getText().toString().trim();
                codeStr = etCode.getText().toString().trim();
                // Every emptiness check runs before any format check, and only the first failing
                // check shows a toast. For example, a valid phone with the 5-character password
                // "abc12" and a filled remark and code reaches the length check and shows the 6-18
                // message.
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                } else if (TextUtils.isEmpty(remarks)) {
                    showToast("请输入备注");
                } else if (TextUtils.isEmpty(codeStr)) {
                    showToast("请输入验证码");
                } else if (!MobileUtil.isMobile(phone)) {
                    showToast("手机号不合法");
                } else if (!(password.length() >= 6 && password.length() <= 18)) {
                    showToast("请输入6-18位的密码");
                } else if (remarks.length() > 10) {
                    showToast("请输入不超过10个字的备注");
                } else {
                    addSubAccountEvent();
                }
                break;
            case R.id.tv_getcode:
                // Only the phone is needed here, so the other fields may still be empty when a
                // code is requested.
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                } else if (!MobileUtil.isMobile(phone)) {
                    showToast("手机号不合法");
                } else {
                    requestGetCode(phone);
                }
                break;
            default:
                break;
        }
    }

    //获取验证码
    private void requestGetCode(String phone) {
        // Each callback dismisses the dialog only if it is still showing, so a dialog already
        // closed elsewhere is not dismissed twice.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        ajaxParams.put("type", 3101);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getCode(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {

            @Override
            public void onSuccess(Object data, String info) {
                showToast("发送成功");
                if (isShowingProgressDialog()) {
                    dismissProgressDialog();
                }
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the button usable at once.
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

    //调用添加子账户接口
    private void addSubAccountEvent() {
        // Sends the phone, the MD5 hash of the password from MD5.getMD5 (never the plain text),
        // the remark under the key "record", and the code.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        ajaxParams.put("password", MD5.getMD5(password));
        ajaxParams.put("record", remarks);
        ajaxParams.put("code", codeStr);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).addSubAccountData(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {

            @Override
            public void onSuccess(Object data, String info) {
                showToast("添加成功");
                if (isShowingProgressDialog()) {
                    dismissProgressDialog();
                }
                // Closing returns to the screen that opened this one. SubAccountActivity reloads
                // its list in onResume, so the new account shows up there.
                finish();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面关闭时停止倒计时
        myCountDownTimer.cancel();
    }
}
