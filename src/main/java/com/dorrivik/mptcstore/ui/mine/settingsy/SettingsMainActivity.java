/*
 * Settings hub. Rows open the password and sub-account screens, or look up the support phone
 * number. The quit button logs the user out after a confirmation dialog. requestConfData is static
 * and takes any Activity, so it can be called from other screens.
 */
package com.dorrivik.mptcstore.ui.mine.settingsy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.utils.CallPhoneUtil;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.app.MyApplication;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.base.UserUtils;
import com.dorrivik.mptcstore.been.ConfBean;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.ui.login.LoginActivity;

import retrofit2.Call;

/**
 * 设置主页
 */
public class SettingsMainActivity extends CTBaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ll_pwd)
    LinearLayout llPwd;
    @BindView(R.id.ll_account)
    LinearLayout llAccount;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.iv_quit)
    TextView ivQuit;
    @BindView(R.id.tv_work_status)
    TextView tvWorkStatus;

    private ConfBean confData = new ConfBean();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {


    }

    /**
     * Each tap on the phone row starts a fresh config request; no number is cached between taps.
     */
    @OnClick({R.id.iv_back, R.id.ll_pwd, R.id.ll_account, R.id.ll_phone, R.id.iv_quit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_quit:  //退出登录
                showConfirmDialog();
                break;
            case R.id.ll_pwd:
                Intent updatePwdIntent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(updatePwdIntent);
                break;
            case R.id.ll_account:
                Intent intent = new Intent(this, SubAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_phone://拨打客服电话
                requestConfData(this);
                break;
            default:
                break;
        }
    }


    /**
     * Logout runs in this order on confirm: MyApplication's finishs, then clearing stored user
     * info and the saved password through UserUtils, then starting LoginActivity. Cancel only
     * closes the dialog.
     */
    private void showConfirmDialog(){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要退出登录吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 退出登录，退出本应用

                        MyApplication.getInstance().finishs();
                        UserUtils.clearUserInfo(SettingsMainActivity.this);
                        UserUtils.clearUserPassWord(SettingsMainActivity.this);
                        startActivity(new Intent(SettingsMainActivity.this, LoginActivity.class));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 联系客服接口 (also the review-status screen's 联系客服)
     */
    public static void requestConfData(final Activity activity) {

        // The number is read from the server config on every call, so a changed support number
        // takes effect without an app update.
        Call<HttpBaseBean<ConfBean>> call = RetrofitFactory.getInstance(activity).getConfData();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<ConfBean>() {
            @Override
            public void onSuccess(ConfBean confBean, String info) {
                // The server phone goes to CallPhoneUtil.showPermission, which receives the
                // activity passed in.
                CallPhoneUtil.showPermission(activity, confBean.getServerPhone());

            }

            @Override
            public void onFailure(String info) {
                // A plain Toast is used because this static method has no access to the base
                // activity's showToast.
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();

            }
        });

    }


}
