/*
 * Validates the typed amount, then picks the payment path from the radio group. Each path first
 * asks the backend through RetrofitFactory and BaseCallback for the payment data, with a progress
 * dialog shown until the answer arrives. The WeChat path builds a PayReq and only hands it to the
 * WeChat app. The Alipay path runs the payment itself on a worker thread and reads the outcome
 * back on the main thread.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.WxPay;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import retrofit2.Call;

/**
 * 充值: asks the backend for WeChat or Alipay payment parameters and hands them to the payment
 * SDK. Only a paid answer returns RESULT_OK, which makes the wallet reload.
 */
public class RechargeActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.rg_pay)
    RadioGroup rgPay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("充值");
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.tv_back, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_pay:
                // Empty or unparsable text falls back to 0, so "" or "abc" end at the toast below.
                // So do "0" and negative amounts like "-5".
                double money = ConvertUtil.convertToDouble(etMoney.getText().toString().trim(), 0);
                if (money <= 0) {
                    showToast("请输入充值金额");
                    return;
                }
                // Any checked button other than rb_alipay, and no checked button at all, leads to
                // WeChat.
                if (rgPay.getCheckedRadioButtonId() == R.id.rb_alipay) {
                    aliPay(money);
                } else {
                    weChatPay(money);
                }
                break;
        }
    }

    private void weChatPay(double money) {
        showProgressDialog();
        // The amount goes to the backend as the parsed double, e.g. 12.5 for "12.5". The answer
        // carries the fields copied into the PayReq below.
        Call<HttpBaseBean<WxPay>> call = RetrofitFactory.getInstance(this).getWeChatPay(money);
        new BaseCallback<WxPay>(call).handleResponse(new BaseCallback.ResponseListener<WxPay>() {
            @Override
            public void onSuccess(WxPay wxPay, String info) {
                // The dialog closes before the WeChat app is opened. A successful send sets no
                // result and keeps this screen open.
                dismissProgressDialog();
                // The API object is created with the appid the backend returned, the same value
                // placed in req.appId.
                IWXAPI api = WXAPIFactory.createWXAPI(RechargeActivity.this, wxPay.getAppid());
                PayReq req = new PayReq();
                req.appId = wxPay.getAppid();
                req.partnerId = wxPay.getPartnerid();
                req.prepayId = wxPay.getPrepayid();
                req.packageValue = wxPay.getPackageValue();
                req.nonceStr = wxPay.getNoncestr();
                req.timeStamp = wxPay.getTimestamp();
                req.sign = wxPay.getSign();
                // false: the request never reached WeChat, so nothing was paid.
                if (!api.sendReq(req)) {
                    showToast("支付未完成");
                }
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                // The failure text from BaseCallback is shown as is, and the screen stays open so
                // the user can try again.
                showToast(info);
            }
        });
    }

    private void aliPay(double money) {
        showProgressDialog();
        Call<HttpBaseBean<String>> call = RetrofitFactory.getInstance(this).getAliPay(money);
        new BaseCallback<String>(call).handleResponse(new BaseCallback.ResponseListener<String>() {
            @Override
            public void onSuccess(final String orderInfo, String info) {
                dismissProgressDialog();
                // payV2 blocks until the payment ends, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // orderInfo is the order string returned by the backend, handed to the SDK
                        // unchanged. The result map is read by key below.
                        final Map<String, String> result = new PayTask(RechargeActivity.this).payV2(orderInfo, true);
                        // Toasts, setResult and finish must run on the main thread, so the outcome
                        // is posted back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 9000 is the only paid status.
                                if ("9000".equals(result.get("resultStatus"))) {
                                    showToast("充值成功");
                                    // RESULT_OK is set without data; the caller only learns that a
                                    // payment went through.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Any other status, including a missing resultStatus, counts
                                    // as not paid and leaves the screen open.
                                    showToast("支付未完成");
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
            }
        });
    }
}
