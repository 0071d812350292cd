/*
 * Lets the user change their password. The three fields are masked, and the confirm tap checks
 * them before anything is sent. It checks that all three are filled, that each is 6–18 characters
 * after trimming, and that the new entry matches its confirmation. Only then does it send the
 * MD5.getMD5 results of the old and new passwords through RetrofitFactory. A progress dialog
 * covers the request until the callback answers. Success shows a toast and closes the screen,
 * while failure shows the returned info and keeps it open.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.utils.MD5;
import com.dorrivik.core.utils.MobileUtil;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class UpdatePasswordActivity extends CTBaseActivity {

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.et_oldPwd)
    EditText etOldPwd;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password2)
    EditText etPassword2;
    @BindView(R.id.tv_ok)
    TextView tvOk;

    /**
     * Overwritten on every confirm tap with the trimmed field contents and only read within that
     * same tap handler.
     */
    private String oldPassword;
    private String password;
    private String password2;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_updatepwd;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Each of the three fields goes through both MobileUtil helpers before it is masked.
        MobileUtil.setEditTextInhibitInputSpace(etOldPwd);
        MobileUtil.setEditTextInhibitInputSpeChat(etOldPwd);
        MobileUtil.setEditTextInhibitInputSpace(etPassword);
        MobileUtil.setEditTextInhibitInputSpeChat(etPassword);
        MobileUtil.setEditTextInhibitInputSpace(etPassword2);
        MobileUtil.setEditTextInhibitInputSpeChat(etPassword2);
        etOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.iv_close, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_ok:
                // Trimming happens before every check, so a value like " abc12 " becomes "abc12"
                // (5 characters) and fails the length check.
                oldPassword = etOldPwd.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                password2 = etPassword2.getText().toString().trim();

                // The first failing check shows its toast and returns, so no dialog or request is
                // started on bad input.
                if (TextUtils.isEmpty(oldPassword)) {
                    showToast("请输入原密码");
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
                // Both bounds are inclusive, so 6 and 18 characters pass while 5 or 19 are
                // rejected. All three fields share one message, so the user is not told which
                // field failed.
                if (oldPassword.length() < 6 || oldPassword.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }
                if (password.length() < 6 || password.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }
                if (password2.length() < 6 || password2.length() > 18) {
                    showToast("请输入6-18位的密码");
                    return;
                }

                // An exact, case-sensitive comparison of the two trimmed new entries.
                if (!password.equals(password2)) {
                    showToast("两次输入的密码不一致");
                    return;
                }

                // Each callback branch dismisses this dialog, so it must be shown before the
                // request is issued.
                showProgressDialog();
                AjaxParams ajaxParams = new AjaxParams();
                // The request carries the MD5.getMD5 results rather than the typed text, under the
                // keys oldPassword and newPassword.
                ajaxParams.put("oldPassword", MD5.getMD5(oldPassword));
                ajaxParams.put("newPassword", MD5.getMD5(password));

                ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();

                Call<HttpBaseBean<Object>> call =
                        RetrofitFactory.getInstance(this).requestUpdatePassword(urlParams);
                new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String info) {
                        dismissProgressDialog();
                        showToast("密码修改成功");
                        finish();
                    }

                    @Override
                    public void onFailure(String info) {
                        dismissProgressDialog();
                        // The screen stays open with the fields still filled, so the user can
                        // correct them and tap again.
                        showToast(info);

                    }
                });
                break;
        }
    }
}
