/*
 * Shows the merchant's wallet summary and opens the related wallet screens. initViews shows the
 * empty view and reveals the takeout and group-buy rows according to runType. initData fetches
 * wallet info, fills the balance, withdrawable amount and withdrawal-condition text, then hides
 * the empty view. A null wallet or a failed request instead shows the empty view in mode 1 or 2,
 * and tapping it retries. freeMoney from the last successful fetch goes to the withdraw screen,
 * and a successful recharge triggers a reload.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Wallet;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import retrofit2.Call;

public class WalletMainActivity extends CTBaseActivity {


    @BindView(R.id.ll_takeout)
    LinearLayout llTakeout;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    @BindView(R.id.tv_freeMoney)
    TextView tvFreeMoney;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_countStr)
    TextView tvCountStr;
    @BindView(R.id.ll_groupbuy)
    LinearLayout llGroupbuy;
    @BindView(R.id.ll_recharge)
    LinearLayout llRecharge;

    private double freeMoney;//可提现金额
    private int runType; //经营类型，1101：外卖，1201：团购，1301：外卖和团购

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_main;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Stays visible until a non-null wallet arrives, so the summary is hidden while the first
        // request is pending.
        mEmptyView.setVisibility(View.VISIBLE);
        runType = getIntent().getIntExtra("runType", 0);
        // Any other value, including the default 0 when the extra is absent, leaves both rows at
        // their layout visibility.
        if (runType == 1101) {
            llTakeout.setVisibility(View.VISIBLE);
        } else if (runType == 1201) {
            llGroupbuy.setVisibility(View.VISIBLE);
        } else if (runType == 1301) {
            llTakeout.setVisibility(View.VISIBLE);
            llGroupbuy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        showProgressDialog();
        Call<HttpBaseBean<Wallet>> call = RetrofitFactory.getInstance(this)
                .getWalletInfo();
        new BaseCallback<Wallet>(call).handleResponse(new BaseCallback.ResponseListener<Wallet>() {
            @Override
            public void onSuccess(Wallet wallet, String info) {
                if (wallet != null) {
                    //钱包余额
                    double balance = wallet.getBalance();
                    // Concatenation uses Double's string form, so 12.5 shows as "12.5" and 100
                    // shows as "100.0".
                    tvBalance.setText(balance + "");
                    //可提现余额
                    freeMoney = wallet.getFreeMoney();
                    tvFreeMoney.setText(freeMoney + "");
                    //提现条件字符串
                    String countStr = wallet.getCountStr();
                    tvCountStr.setText(countStr);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    initEmptyView(1);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
                initEmptyView(2);
            }
        });
    }


    /**
     * Mode 1 is used for a null wallet and mode 2 for a failed request. Each call replaces the
     * click listener with one that reruns initData.
     */
    private void initEmptyView(int mode) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setMode(mode);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.iv_back, R.id.ll_recharge,
            R.id.tv_recharge, R.id.tv_withdraw, R.id.ll_takeout, 2131296519, R.id.ll_groupbuy})
    public void onViewClicked(View view) {
        // A click whose id matches none of these cases does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_recharge:
                // Request code 0 is the one onActivityResult checks to decide whether to reload.
                startActivityForResult(new Intent(this, RechargeActivity.class), 0);
                break;
            case R.id.tv_withdraw:
                Intent intent = new Intent(this, DepositWithdrawActivity.class);
                // Holds the amount from the last successful fetch, or 0 if none has succeeded yet.
                intent.putExtra("freeMoney", freeMoney);
                startActivity(intent);
                break;
            case R.id.ll_recharge:
                startActivity(new Intent(this, TopUpWithdrawalActivity.class));
                break;
            case R.id.ll_takeout:
                startActivity(new Intent(this, TakeOutWaterActivity.class));
                break;
            case R.id.ll_groupbuy:
                startActivity(new Intent(this, GroupBuyWaterActivity.class));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 0 refetches the wallet; a cancelled recharge leaves the
        // shown figures as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    initData();
                    break;
            }
        }
    }
}
