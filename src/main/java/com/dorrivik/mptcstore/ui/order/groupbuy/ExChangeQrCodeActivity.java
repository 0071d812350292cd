/*
 * Shows one group-buy voucher code with its usage details and lets the user redeem it. initViews
 * reads the "qrCode" extra and displays it. initData shows a progress dialog and fetches the
 * ticket detail. A successful load fills the usage line, the goods list, the instructions and the
 * confirm button; otherwise an EmptyView appears, and tapping it runs initData again. The confirm
 * button sends a redeem request unless the loaded detail marked the code as used. On success the
 * screen returns RESULT_OK and closes.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.TicketCode;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.List;

import retrofit2.Call;

/**
 * 团购兑换二维码界面
 */
public class ExChangeQrCodeActivity extends CTBaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_msg)
    TextView tvMsg;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_user_introl)
    TextView tvUserIntrol;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;
    private Context context;
    /**
     * Written by the load callback and read by the click handler. It stays false until a detail
     * arrives, so a tap before the response comes back still sends a redeem request.
     */
    private boolean used;
    /**
     * Read once from the intent. It is the only key used by both the detail request and useTicket.
     */
    private String qrCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ex_change_qr_code;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;

        qrCode = getIntent().getStringExtra("qrCode");
        // A code of "1234" is shown as "券码 1234 >".
        tvCode.setText("券码 " + qrCode + " >");

        // Only the layout manager is set here; the adapter is created later, inside the load
        // callback.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Both the success and failure callbacks dismiss this dialog, so it does not stay on
        // screen whatever the outcome.
        showProgressDialog();
        Call<HttpBaseBean<TicketCode>> call = RetrofitFactory.getInstance(this).getTicketCodeDetail(qrCode);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<TicketCode>() {
            @Override
            public void onSuccess(TicketCode ticketCode, String info) {
                if (ticketCode != null) {
                    // The usage date, reservation text and refund text are joined with " | ", with
                    // "使用" added straight after the date.
                    tvMsg.setText(ticketCode.getUseDateStr() + "使用 | "+ticketCode.getReserveStr()+" | "+ticketCode.getRetreatStr()
                            );

                    List<TicketCode.GoodsBean> goods = ticketCode.getGoods();
                    // A new adapter is built on every successful load, so a reload after a retry
                    // replaces the goods list rather than adding to it.
                    RecyclerAdapter<TicketCode.GoodsBean> adapter = new RecyclerAdapter<
                            TicketCode.GoodsBean>(context, R.layout.item_gb_order_detail2, goods) {
                        @Override
                        protected void convert(RecyclerAdapterHelper helper, TicketCode.GoodsBean item) {
                            helper.setText(R.id.tv_name, item.getName());
                            helper.setText(R.id.tv_num, "（" + item.getNumber() + "份）");
                            helper.setText(R.id.tv_price, item.getPriceStr());
                        }
                    };
                    mRecyclerView.setAdapter(adapter);

                    List<String> description = ticketCode.getDescription();
                    // Each instruction line is followed by a blank line, so ["a", "b"] becomes
                    // "a\n\nb\n\n", trailing blank line included.
                    String des = "";
                    for (int i = 0; i < description.size(); i++) {
                        des += description.get(i) + "\n\n";
                    }
                    tvUserIntrol.setText(des);

                    // Kept in the field so the confirm-button handler can refuse a second
                    // redemption without asking the server.
                    used = ticketCode.isUsed();
                    if (used) {
                        tvOk.setBackgroundResource(R.drawable.shape_is_used);
                        tvOk.setText("券码已兑换");
                    } else {
                        tvOk.setBackgroundResource(R.drawable.shape_right);
                        tvOk.setText("确认兑券");
                    }

                    // Hides any empty view left showing by an earlier failed load that was then
                    // retried.
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    // MODE_NODATA means the request succeeded without data. The failure path uses
                    // MODE_ERROR instead.
                    initEmptyView(EmptyView.MODE_NODATA);
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                dismissProgressDialog();
                initEmptyView(EmptyView.MODE_ERROR);
            }
        });
    }

    /**
     * 初始化空数据视图，点击后重新加载
     *
     * @param mode 1-无数据 2-请求失败
     */
    private void initEmptyView(int mode) {
        // The listener covers the whole empty view. Every tap calls initData again, which reopens
        // the progress dialog and repeats the request.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setMode(mode);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // Uses the state from the last successful load only.
                if (used) {
                    showToast("券码已兑换");
                    return;
                }

                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).useTicket(qrCode);
                // A raw listener is used because the response body is ignored; only success or
                // failure matters here.
                new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object o, String info) {
                        showToast("兑券成功");
                        // RESULT_OK tells the caller that the code was redeemed. On failure the
                        // screen stays open with only a toast, and used is left as it was.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String info) {
                        showToast(info);
                    }
                });

                break;
        }
    }
}
