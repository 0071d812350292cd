/*
 * Shows the detail of one wallet ledger entry passed in the launching Intent. The entry is either
 * a takeout record under the extra "DataBean" or a group-buy record under "GbDataBean". initViews
 * copies the record's fields into the bound text views, and the back button closes the screen. The
 * group-buy pass runs after the takeout pass and reuses the same views, relabelling some rows and
 * hiding the two delivery rows.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.FinanceGroupBuy;
import com.dorrivik.mptcstore.been.FinanceTakeOut;

public class TakeOutWaterDetailActivity extends CTBaseActivity {


    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_send_type)
    TextView tvSendType;
    @BindView(R.id.tv_send_price)
    TextView tvSendPrice;
    @BindView(R.id.tv_moneyRate)
    TextView tvMoneyRate;
    @BindView(R.id.tv_moneySubsidy)
    TextView tvMoneySubsidy;
    @BindView(R.id.tv_moneyClean)
    TextView tvMoneyClean;
    @BindView(R.id.tv_createTime)
    TextView tvCreateTime;
    @BindView(R.id.tv_price_text)
    TextView tvPriceText;
    @BindView(R.id.tv_qr_text)
    TextView tvQrText;
    @BindView(R.id.ll_delivery)
    LinearLayout llDelivery;
    @BindView(R.id.ll_delivery_price)
    LinearLayout llDeliveryPrice;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_take_out_water_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Null when the Intent has no "DataBean" extra, in which case this whole block is skipped.
        FinanceTakeOut.DataBeen dataBeen = (FinanceTakeOut.DataBeen) getIntent().getSerializableExtra("DataBean");
        if (dataBeen != null) {
            tvOrderNo.setText(dataBeen.getOrderNo());
            tvOrderNum.setText(dataBeen.getOrderNum());
            tvPrice.setText(dataBeen.getOrderPrice());
            tvSendType.setText(dataBeen.getDeliverySelfStr());
            tvSendPrice.setText(dataBeen.getDeliveryPrice());
            tvMoneyRate.setText(dataBeen.getMoneyRate());
            tvMoneySubsidy.setText(dataBeen.getMoneySubsidy());
            tvMoneyClean.setText(dataBeen.getMoneyClean());
            tvCreateTime.setText(dataBeen.getCreateTime());
            // The title is set only here and in the group-buy block, so with neither extra present
            // the layout's own title text stays.
            tvTitle.setText("外卖流水详情");
        }

        // Runs after the takeout block, so if both extras were present the group-buy values
        // overwrite every view the two blocks share.
        FinanceGroupBuy.DataBean dataBean = (FinanceGroupBuy.DataBean) getIntent().getSerializableExtra("GbDataBean");
        if (dataBean != null) {
            tvTitle.setText("团购流水详情");
            tvOrderNo.setText(dataBean.getOrderNo());
            // The order-number and price rows are relabelled for ticket data, and both delivery
            // rows are hidden because a group-buy record fills neither.
            tvQrText.setText("券码编号：");
            tvOrderNum.setText(dataBean.getTicketCode());
            tvPriceText.setText("券 金 额 ：");
            tvPrice.setText(dataBean.getPriceDiscount());
            llDelivery.setVisibility(View.GONE);
            llDeliveryPrice.setVisibility(View.GONE);
            tvMoneyRate.setText(dataBean.getMoneyRate());
            tvMoneySubsidy.setText(dataBean.getMoneySubsidy());
            tvMoneyClean.setText(dataBean.getMoneyClean());
            tvCreateTime.setText(dataBean.getCreateTime());
        }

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
        ButterKnife.bind(this);
    }

    /**
     * Any tap on the back text just finishes the activity and returns to the caller.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
