/*
 * Shows the user's current withdrawal accounts and lets them bind Alipay, a bank card or WeChat.
 * initData loads the bound accounts from getDealWay and fills the three rows. The Alipay and bank
 * rows open child pages with request codes 0 and 1, and a RESULT_OK from either one triggers
 * initData again. WeChat binding runs on this page: authorize starts ShareSDK authorization, and
 * the SDK callbacks pack the outcome into a Message that handleMessage receives. On success,
 * requestBindWechat asks for an SMS code and shows a dialog that posts the code together with the
 * WeChat id.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.DealWay;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 绑定提现账号页
 */
public class BindAccountActivity extends CTBaseActivity implements PlatformActionListener, Handler.Callback {
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_wechat)
    TextView tvWechat;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Value of Message.what for every SDK callback; the outcome itself travels in arg1, with 1 for
     * success, 2 for error and 3 for cancel.
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    /**
     * Dialog shown while WeChat is opening; showProgressDialog(String) replaces it on each call,
     * and handleMessage closes it through hideProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * userName is filled from the WeChat profile on successful authorization; code holds the last
     * trimmed entry from the verification dialog.
     */
    private String userName,code;
    /**
     * Platform selector passed to authorize; the WeChat row sets it to 1, which picks the WeChat
     * progress message.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("绑定提现账号");
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        // The inherited no-argument progress dialog is used here, and both callbacks close it
        // through dismissProgressDialog.
        showProgressDialog();
        Call<HttpBaseBean<DealWay>> call = RetrofitFactory.getInstance(this).getDealWay();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<DealWay>() {
            @Override
            public void onSuccess(DealWay response, String info) {
                if (response != null){
                    String aliAccount = response.getAliAccount();
                    String aliRealName = response.getAliRealName();
                    // The Alipay row changes only when both account and real name are present, and
                    // the two strings are joined with no separator; otherwise it keeps its layout
                    // text.
                    if (!TextUtils.isEmpty(aliAccount) && !TextUtils.isEmpty(aliRealName)){
                        tvAlipay.setText(aliAccount + aliRealName);
                    }
                    String wxOpenId = response.getWxOpenId();
                    if (!TextUtils.isEmpty(wxOpenId)){
                        tvWechat.setText(wxOpenId);
                    }
                    String bankName = response.getBankName();
                    String branchBankName = response.getBranchBankName();
                    String bankCardNum = response.getBankCardNum();
                    // Only bankName is checked; when it is present, bank name, branch name and
                    // card number are concatenated into one label.
                    if (!TextUtils.isEmpty(bankName)){
                        tvBank.setText(bankName + branchBankName + bankCardNum);
                    }
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                // On failure the rows keep their previous text and the server message is shown.
                showToast(info);
                dismissProgressDialog();
            }
        });
    }


    @OnClick({R.id.tv_back, R.id.tv_bank, R.id.tv_wechat, R.id.tv_alipay})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_back:
                // Returns RESULT_OK to whichever activity started this page before closing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_alipay:
                intent = new Intent(BindAccountActivity.this,BindAlipayActivity.class);
                // Request codes 0 (Alipay) and 1 (bank) are matched in onActivityResult, which
                // reloads the rows when the child page returns RESULT_OK after a successful bind.
                startActivityForResult(intent,0);
                break;
            case R.id.tv_bank:
                intent = new Intent(BindAccountActivity.this,BindBankCardActivity.class);
                startActivityForResult(intent,1);
                break;
            case R.id.tv_wechat:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // Registers this activity to receive onComplete, onError and onCancel from the SDK
                // for this platform.
                wechat.setPlatformActionListener(this);
                wechat.SSOSetting(false);
                type = 1;
                authorize(wechat, type);
                break;
            default:
                break;
        }
    }

    /**
     * 三方授权登录,参数为登录平台和类型
     */
    private void authorize(Platform plat, int type) {
        switch (type) {
            case 1:
                showProgressDialog("正在打开微信，请稍后...");

                break;
            case 2:
                showProgressDialog("正在打开QQ，请稍后...");
                break;
        }
        // A still-valid stored authorization is removed first, so showUser(null) starts a fresh
        // authorization instead of reusing the old account.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.showUser(null);

    }

    public void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        // Cancelable, so back dismisses it while WeChat is opening.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onComplete(Platform plat, int action, final HashMap<String, Object> res) {
        // The SDK callbacks do not touch views directly; each packs its outcome into a Message
        // that UIHandler delivers to this activity's handleMessage. Here arg1 = 1 marks success,
        // and obj carries the platform so its stored user data can be read.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // 操作失败
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // arg1 = 2 marks failure; obj carries the Throwable.
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);

    }

    @Override
    public void onCancel(Platform plat, int action) {
        // 操作取消
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // arg1 = 3 marks a cancelled authorization; obj carries the platform.
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Closes the opening-WeChat dialog for every outcome before branching on arg1.
        hideProgressDialog();// 关闭等待对话框
        switch (msg.arg1) {
            case 1: {
                // 成功得到授权，授权信息在平台的数据库对象中
                Platform weChat = (Platform) msg.obj;
                String token = weChat.getDb().getToken();
                // The platform's user id is the value later sent as wxOpenId.
                String id = weChat.getDb().getUserId();
                userName = weChat.getDb().getUserName();
                String icon = weChat.getDb().getUserIcon();
                String gender = weChat.getDb().getUserGender();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                String openid = wechat.getDb().get("unionid");

                requestBindWechat(id);
            }
            break;
            case 2: {
                Toast.makeText(BindAccountActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {
                Toast.makeText(BindAccountActivity.this, "绑定取消", Toast.LENGTH_SHORT).show();
            }
            break;
        }

        return false;
    }


    /**
     * 请求绑定微信
     */
    private void requestBindWechat(String wxAppOpenId) {
        //请求验证码
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getBindCode(3108);
        // The code request is fired and the dialog is opened at once without waiting for it; the
        // result only shows a toast, so the user types the code whenever the SMS arrives.
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
            @Override
            public void onSuccess(Object response, String info) {
                showToast("验证码发送成功");
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bind_wechat, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        AlertDialog dialog = builder.create();
        // The dialog is not tied to the request results: Cancel closes it, and a failed bind
        // leaves it open.
        dialog.show();
        EditText etCode = dialogView.findViewById(R.id.et_msg);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tvOK = dialogView.findViewById(R.id.tv_ok);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = etCode.getText().toString().trim();
                // An empty code stops here with a prompt and leaves the dialog open; no request is
                // made.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                } else {
                    showProgressDialog();
                    AjaxParams ajaxParams = new AjaxParams();
                    // Bind type 1102 is sent with the code and the id received as wxAppOpenId; the
                    // Alipay and bank pages post to the same bindPayType endpoint with their own
                    // type values.
                    ajaxParams.put("type", 1102);
                    ajaxParams.put("code",code);
                    ajaxParams.put("wxOpenId", wxAppOpenId);
                    ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                    Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(BindAccountActivity.this).bindPayType(urlParams);
                    new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                        @Override
                        public void onSuccess(Object response, String info) {
                            showToast("绑定成功");
                            // The WeChat row is relabelled locally instead of being reloaded
                            // through initData.
                            tvWechat.setText("已绑定");
                            dialog.dismiss();
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(String info) {
                            // The dialog stays open on failure, so the user can retry with another
                            // code.
                            dismissProgressDialog();
                            showToast(info);
                        }
                    });
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads the rows. The child pages set it only after the server
        // confirms a bind, so backing out of them leaves the rows untouched. Every listed request
        // code does the same reload.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case 0:
                    initData();
                    break;
                case 1:
                    initData();
                    break;
                case 2:
                    initData();
                    break;
                default:
                    break;
            }
        }

    }
}
