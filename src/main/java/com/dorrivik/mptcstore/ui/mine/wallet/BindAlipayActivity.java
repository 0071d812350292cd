/*
 * Collects an Alipay account, real name and SMS code and submits them as a bind request. The
 * get-code link asks the server for a code with getBindCode(3107). The confirm button reads the
 * three fields, and requestBindAliPay posts them with type 1101 through bindPayType. On success
 * the page returns RESULT_OK to its caller and closes; on failure it stays open and shows the
 * server's message.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 绑定支付宝页
 */
public class BindAlipayActivity extends CTBaseActivity {
    @BindView(R.id.et_realy_name)
    EditText etRealyName;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    /**
     * Snapshots of the trimmed inputs, taken on each confirm click just before the request is
     * built.
     */
    private String realName,account,code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_alipay;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("绑定支付宝");
        // Underlines the get-code link by replacing the paint flags.
        tvGetcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connects the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.tv_getcode, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // Closes without setResult, so the caller gets no RESULT_OK and does not reload.
                finish();
                break;
            case R.id.tv_getcode:
                //请求验证码
                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getBindCode(3107);
                new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object response, String info) {
                        showToast("获取成功");
                    }

                    @Override
                    public void onFailure(String info) {
                        showToast(info);
                    }
                });
                break;
            case R.id.tv_ok:
                // Inputs are read fresh on every click, so edits made after a failed attempt are
                // used on the next one; the trimmed text is sent as is.
                account = etAccount.getText().toString().trim();
                realName = etRealyName.getText().toString().trim();
                code = etCode.getText().toString().trim();
                requestBindAliPay();
                break;
            default:
                break;
        }
    }

    private void requestBindAliPay() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("type", 1101);
        ajaxParams.put("code", code);
        ajaxParams.put("aliAccount",account);
        ajaxParams.put("aliRealName", realName);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).bindPayType(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
            @Override
            public void onSuccess(Object response, String info) {
                showToast("绑定成功");
                // RESULT_OK is what makes BindAccountActivity reload its account rows after this
                // page closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String info) {
                // The page stays open with the entered values, so the user can correct them and
                // confirm again.
                showToast(info);
            }
        });
    }
}
