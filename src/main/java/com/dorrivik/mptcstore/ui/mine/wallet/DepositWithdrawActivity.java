/*
 * Runs the wallet withdrawal screen, starting from a balance passed in the opening Intent. Each
 * time the screen resumes, loadData fetches the account's DealWay and shows its suggested payout
 * account. The field type holds the chosen payout code, with 0 meaning none is bound, and is set
 * first by loadData and then by the picker popup's onClick. That handler also reads the DealWay
 * kept in lastDealWay. The submit button sends the typed amount with that code to the withdraw
 * call and toasts the server's message; binding screens opened from here lead back through
 * onResume, which reloads the data.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.DealWay;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

public class DepositWithdrawActivity extends CTBaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_deposit_type)
    TextView tvDepositType;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.ll_info)
    LinearLayout llInfo;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_free_money)
    TextView tvFreeMoney;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_recharge)
    TextView tvRecharge;

    /**
     * Rebuilt on every tap of the account row; onClick dismisses whichever popup was built last.
     */
    private UploadPopupwindow popupwindow;
    /**
     * Window attributes used to dim the activity to 0.7 alpha while the popup shows and to restore
     * 1 when it closes.
     */
    private WindowManager.LayoutParams params;
    /**
     * The last DealWay the server returned; onClick reads its bound accounts to decide whether a
     * picked method can be used at once.
     */
    private DealWay lastDealWay;
    /**
     * Payout code sent with a withdrawal: 0 until loadData finds a suggested way, then 1101, 1102
     * or 1103 as set by loadData or the popup.
     */
    private int type;
    /**
     * Balance from the Intent extra; tv_all copies it into the amount field.
     */
    private double freeMoney;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit_withdraw;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("提现");
        // Defaults to 0.0 when the caller gives no freeMoney extra, and tv_all then shows a toast
        // instead of filling the field.
        freeMoney = getIntent().getDoubleExtra("freeMoney", 0.d);
        tvFreeMoney.setText("余额：￥" + freeMoney);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the bound accounts after a binding screen started
        // from here finishes.
        loadData();
    }

    /**
     * Fetches the DealWay and shows the suggested account: a non-zero suggestWay shows the account
     * row and hides the bind prompt, and a zero one does the reverse. For example, suggestWay 1103
     * shows the card icon, the bank name and the card number.
     */
    private void loadData() {
        Call<HttpBaseBean<DealWay>> call = RetrofitFactory.getInstance(this).getDealWay();
        new BaseCallback<DealWay>(call).handleResponse(new BaseCallback.ResponseListener<DealWay>() {
            @Override
            public void onSuccess(DealWay dealWay, String info) {
                // A null body leaves the views, type and lastDealWay as they were.
                if (dealWay != null) {
                    lastDealWay = dealWay;
                    // Each load replaces any method picked from the popup earlier with the
                    // server's suggestion.
                    type = dealWay.getSuggestWay();
                    if (type != 0) {
                        llInfo.setVisibility(View.VISIBLE);
                        tvDepositType.setVisibility(View.GONE);
                        // A non-zero code other than these three leaves the row visible with
                        // whatever icon and text it already had.
                        switch (type) {
                            case 1101: // 支付宝
                                ivIcon.setImageResource(R.mipmap.withdraw_ic_zhifubao);
                                tvName.setText(dealWay.getAliRealName());
                                tvNum.setVisibility(View.VISIBLE);
                                tvNum.setText(dealWay.getAliAccount());
                                break;
                            case 1102: // 微信
                                ivIcon.setImageResource(R.mipmap.withdraw_ic_wechat);
                                // This entry has no account number to show, so the second line is
                                // hidden.
                                tvNum.setVisibility(View.GONE);
                                tvName.setText("微信");
                                break;
                            case 1103: // 银行卡
                                ivIcon.setImageResource(R.mipmap.withdraw_ic_card);
                                tvName.setText(dealWay.getBankName());
                                tvNum.setVisibility(View.VISIBLE);
                                tvNum.setText(dealWay.getBankCardNum());
                                break;
                        }
                    } else {
                        llInfo.setVisibility(View.GONE);
                        tvDepositType.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Failures leave the screen unchanged and show no message.
            @Override
            public void onFailure(String info) {

            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Routes taps on the views bound by annotation; the popup's own items go through onClick
     * instead.
     */
    @OnClick({R.id.tv_back, R.id.ll_info, R.id.tv_deposit_type, R.id.tv_all, R.id.tv_recharge})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_info:
                showPopWindows();
                break;
            case R.id.tv_deposit_type:
                // Request code 0 is used for every binding screen; the new account shows up
                // through the reload in onResume.
                startActivityForResult(new Intent(this, BindAccountActivity.class), 0);
                break;
            case R.id.tv_all:
                // Copies the whole balance as text, so a balance of 12.5 puts "12.5" in the amount
                // field.
                if (freeMoney > 0) {
                    etMoney.setText("" + freeMoney);
                } else {
                    showToast("余额不足");
                }
                break;
            case R.id.tv_recharge:
                // Checks run in order: no payout code first, then an empty amount, and only then
                // the request.
                String money = etMoney.getText().toString().trim();
                if (type == 0) showToast("请绑定提现方式");
                else if (TextUtils.isEmpty(money)) showToast("请输入提现金额");
                else {
                    double d = ConvertUtil.convertToDouble(money, 0);
                    // The amount and the current payout code go to the withdraw call as URL
                    // parameters built by AjaxParams.
                    AjaxParams params = new AjaxParams();
                    params.put("money", d);
                    params.put("type", type);
                    ConcurrentHashMap<String, Object> urlParams = params.getUrlParams();
                    Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).withdraw(urlParams);
                    new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object o, String info) {
                            // Success and failure both toast the server's message; the amount
                            // field and the balance are left as they were.
                            showToast(info);
                        }

                        @Override
                        public void onFailure(String info) {
                            showToast(info);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows the payout picker at the bottom of ll_main, 10 px up, dims the window, and wires its
     * four items to this activity's onClick.
     */
    private void showPopWindows() {
        popupwindow = new UploadPopupwindow(this, R.layout.layout_withdraw, R.id.ll_withdraw, 1000);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);

        // 设置背景透明效果
        params = this.getWindow().getAttributes();
        params.alpha = 0.7f;
        this.getWindow().setAttributes(params);
        // Restores full opacity however the popup closes, whether by cancel, by a pick or from
        // outside.
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params = DepositWithdrawActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                DepositWithdrawActivity.this.getWindow().setAttributes(params);
            }
        });

        View view = popupwindow.getContentView();
        TextView tvAlipay = view.findViewById(R.id.tv_alipay);
        TextView tvWechat = view.findViewById(R.id.tv_wechat);
        TextView tvBankCard = view.findViewById(R.id.tv_bank_card);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);

        // The items go to the activity's onClick override rather than to the annotated handler.
        tvAlipay.setOnClickListener(this);
        tvWechat.setOnClickListener(this);
        tvBankCard.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Handles the popup items: picking a method whose account is bound in lastDealWay sets type
     * and the account row and closes the popup, and picking an unbound one opens its binding
     * screen with the popup left open. For example, tapping bank card when a card number is
     * present sets type to 1103 and shows the bank name and number.
     */
    @Override
    public void onClick(View view) {
        // The base class sees the click before the popup items are matched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                popupwindow.dismiss();
                break;
            case R.id.tv_wechat:
                // Counts as bound when the DealWay has a non-empty open id.
                if (TextUtils.isEmpty(lastDealWay.getWxOpenId())) {
                    // This method goes to the general account binding screen, while the other two
                    // open their own screens.
                    startActivityForResult(new Intent(this, BindAccountActivity.class), 0);
                } else {
                    type = 1102;
                    ivIcon.setImageResource(R.mipmap.withdraw_ic_wechat);
                    tvName.setText("微信");
                    tvNum.setVisibility(View.GONE);
                    popupwindow.dismiss();
                }
                break;
            case R.id.tv_alipay:
                if (TextUtils.isEmpty(lastDealWay.getAliAccount())) {
                    startActivityForResult(new Intent(this, BindAlipayActivity.class), 0);
                } else {
                    type = 1101;
                    ivIcon.setImageResource(R.mipmap.withdraw_ic_zhifubao);
                    tvName.setText(lastDealWay.getAliRealName());
                    tvNum.setVisibility(View.VISIBLE);
                    tvNum.setText(lastDealWay.getAliAccount());
                    popupwindow.dismiss();
                }
                break;
            case R.id.tv_bank_card:
                if (TextUtils.isEmpty(lastDealWay.getBankCardNum())) {
                    startActivityForResult(new Intent(this, BindBankCardActivity.class), 0);
                } else {
                    type = 1103;
                    ivIcon.setImageResource(R.mipmap.withdraw_ic_card);
                    tvName.setText(lastDealWay.getBankName());
                    tvNum.setVisibility(View.VISIBLE);
                    tvNum.setText(lastDealWay.getBankCardNum());
                    popupwindow.dismiss();
                }
                break;
        }
    }
}
