/*
 * Shared code-request step for the two login-side screens. It rejects an empty or malformed phone
 * with a toast before any request. It then shows the caller's progress dialog and posts phone plus
 * type. The countdown starts only when the server accepts, so a failed send leaves the button free
 * to try again.
 */
package com.dorrivik.mptcstore.ui.login;

import android.text.TextUtils;

import com.dorrivik.core.utils.MobileUtil;
import com.dorrivik.core.widget.MyCountDownTimer;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import retrofit2.Call;

/**
 * 获取验证码 of the password-recovery and WeChat-binding screens: checks the phone, asks for a code
 * of the given type and starts the countdown once it is sent.
 */
final class SmsCode {

    /**
     * The activity and timer are final because the anonymous callback below captures them.
     */
    static void send(final CTBaseActivity activity, String phone, int type, final MyCountDownTimer timer) {
        if (TextUtils.isEmpty(phone)) {
            activity.showToast("请输入手机号");
            return;
        }
        // The phone must pass MobileUtil.isMobile as well as being non-empty.
        if (!MobileUtil.isMobile(phone)) {
            activity.showToast("手机号不合法");
            return;
        }
        activity.showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("phone", phone);
        // The type goes in as an Integer, so Gson writes it as a JSON number.
        ajaxParams.put("type", type);
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(activity).getCode(ajaxParams.getUrlParams());
        new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object data, String info) {
                activity.dismissProgressDialog();
                activity.showToast("发送成功");
                // The countdown begins only here, after the server has accepted the request.
                timer.start();
            }

            @Override
            public void onFailure(String info) {
                activity.dismissProgressDialog();
                activity.showToast(info);
            }
        });
    }
}
