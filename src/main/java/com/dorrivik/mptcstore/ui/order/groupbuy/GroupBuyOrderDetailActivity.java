/*
 * Shows one group-buy order. It lists the ticket codes in a three-column grid, the goods lines and
 * the usage notes, along with the order time, payment method and status text. initEvent creates
 * the three adapters over empty lists, and initData's callback adds the fetched items to them, so
 * the adapters must exist before that callback runs. The review button becomes visible only when
 * the order status code equals 1402. It opens AppraiseDetailActivity with the same order number.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.GbOrderDetail;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class GroupBuyOrderDetailActivity extends CTBaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;
    @BindView(R.id.mRecyclerView2)
    RecyclerView mRecyclerView2;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.tv_order_time)
    TextView tvOrderTime;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.mRecyclerView3)
    RecyclerView mRecyclerView3;
    private Context context;
    /**
     * The three adapters are kept in fields so the load callback can add to the lists that
     * initEvent created.
     */
    private RecyclerAdapter<GbOrderDetail.TicketCodesBean> ticketCodeAdapter;
    private RecyclerAdapter<GbOrderDetail.GoodsInfoBean> goodsAdapter;
    private RecyclerAdapter<String> descAdapter;
    /**
     * Used three ways: as the displayed number, as the detail-request parameter and as the extra
     * passed to the review screen.
     */
    private String orderNo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_buy_order_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("订单详情");

        orderNo = getIntent().getStringExtra("orderNo");

        // The number is shown straight away, before the request returns.
        tvOrderNo.setText(orderNo);
    }

    @Override
    protected void initEvent() {
        // Ticket codes are laid out three per row; goods and notes are single-column lists.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView3.setLayoutManager(new LinearLayoutManager(this));

        List<GbOrderDetail.TicketCodesBean> ticketCodeList = new ArrayList<>();
        ticketCodeAdapter = new RecyclerAdapter<GbOrderDetail.TicketCodesBean>(this, R.layout.item_gb_order_detail, ticketCodeList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, GbOrderDetail.TicketCodesBean item) {
                // The TextView is fetched directly because the paint flags and text colour are not
                // set through the helper.
                TextView tvCode =  helper.getItemView().findViewById(R.id.tv_code);

                // Used codes are drawn in black3 with a strike-through; unused codes are drawn in
                // dialog_color with an underline.
                if (item.isUsed()) {
                    tvCode.setTextColor(getResources().getColor(R.color.black3));
                    // Cells are recycled, so each branch sets its colour and flag and clears the
                    // other flag, and a reused cell never keeps the other state. The paint's
                    // default flags (anti-aliasing) stay.
                    tvCode.getPaint().setFlags(tvCode.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    helper.setText(R.id.tv_code, item.getTicketCode());
                } else {
                    tvCode.setTextColor(getResources().getColor(R.color.dialog_color));
                    // & binds tighter than |, so the expression first clears one decoration flag
                    // and then sets the other. This line is the mirror of the used branch.
                    tvCode.getPaint().setFlags(tvCode.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                    helper.setText(R.id.tv_code, item.getTicketCode());
                }
            }
        };
        mRecyclerView.setAdapter(ticketCodeAdapter);


        List<GbOrderDetail.GoodsInfoBean> goodsList = new ArrayList<>();
        goodsAdapter = new RecyclerAdapter<GbOrderDetail.GoodsInfoBean>(this, R.layout.item_gb_order_detail2, goodsList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, GbOrderDetail.GoodsInfoBean item) {
                helper.setText(R.id.tv_name, item.getGoodsName());
                helper.setText(R.id.tv_num, item.getGoodsNum());
                helper.setText(R.id.tv_price, item.getGoodsPrice());
            }
        };
        mRecyclerView2.setAdapter(goodsAdapter);


        List<String> descList=new ArrayList<>();
        descAdapter = new RecyclerAdapter<String>(this, R.layout.item_gb_order_detail3, descList) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, String item) {
                // Each note is prefixed with a middle dot and a space: "x" is shown as "· x".
                helper.setText(R.id.tv_name,"· "+item);
            }
        };
        mRecyclerView3.setAdapter(descAdapter);

    }

    @Override
    protected void initData() {
        Call<HttpBaseBean<GbOrderDetail>> call = RetrofitFactory.getInstance(this).getGbOrderDetail(orderNo);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<GbOrderDetail>() {
            @Override
            public void onSuccess(GbOrderDetail gbOrderDetail, String info) {
                if (gbOrderDetail != null) {
                    List<GbOrderDetail.TicketCodesBean> ticketCodes = gbOrderDetail.getTicketCodes();
                    // addAll appends to the adapter. The lists start empty in initEvent, so a
                    // single load shows exactly the items in the response.
                    ticketCodeAdapter.addAll(ticketCodes);

                    List<GbOrderDetail.GoodsInfoBean> goodsInfo = gbOrderDetail.getGoodsInfo();
                    goodsAdapter.addAll(goodsInfo);

                    List<String> useDesc = gbOrderDetail.getUseDesc();
                    descAdapter.addAll(useDesc);

                    GbOrderDetail.OrderInfoBean orderInfo = gbOrderDetail.getOrderInfo();
                    // Without order info, the time, payment method, status text and review button
                    // all keep their layout values.
                    if (orderInfo != null) {
                        tvOrderTime.setText(orderInfo.getCreateTimeStr());
                        tvPayType.setText(orderInfo.getPayMethod());
                        tvOrderStatus.setText(orderInfo.getOrderStatusStr());

                        int orderStatus = orderInfo.getOrderStatus();
                        // This is the only place tvBtn's visibility changes. For any other status
                        // code the button keeps whatever visibility the layout gives it.
                        if (orderStatus == 1402) {
                            tvBtn.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }

            @Override
            public void onFailure(String info) {
                // A failure only shows a toast; the lists stay empty and the screen offers no
                // retry.
                showToast(info);
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back://返回
                finish();
                break;
            // Opens the review screen for this order and expects no result back.
            case R.id.tv_btn://查看评价
                Intent intent = new Intent(context, AppraiseDetailActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
                break;
        }
    }
}
