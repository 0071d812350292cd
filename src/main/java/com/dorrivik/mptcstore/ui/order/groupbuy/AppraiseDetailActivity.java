/*
 * Shows the review for one order. It reads an order number from the launching intent and requests
 * the review detail once, in initViews. From the response it fills the avatar, nickname, time,
 * star rating, score label, review text and a grid of review pictures. initEvent and initData are
 * empty, so nothing reloads the screen after the first request.
 */
package com.dorrivik.mptcstore.ui.order.groupbuy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorrivik.core.ui.ZoomImageActivity;
import com.dorrivik.core.widget.MyScrollView;
import com.dorrivik.core.widget.NetstedGridView;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.AppraiseDetail;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AppraiseDetailActivity extends CTBaseActivity {
    @BindView(R.id.iv_icon)
    CircleImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.mRatingBar)
    RatingBar mRatingBar;
    @BindView(R.id.tv_grade)
    TextView tvGrade;
    @BindView(R.id.mGridView)
    NetstedGridView mGridView;
    @BindView(R.id.tv_appraise)
    TextView tvAppraise;
    @BindView(R.id.mScrollView)
    MyScrollView mScrollView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Set to this in initViews so that Glide and the adapter inside the anonymous callbacks get
     * the activity rather than the inner class instance.
     */
    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appraise_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("评价详情");

        // The "orderNo" extra is put by GroupBuyOrderDetailActivity's review button; if the extra
        // is absent, getStringExtra yields null and that null goes into the request unchanged.
        String orderNo = getIntent().getStringExtra("orderNo");

        Call<HttpBaseBean<AppraiseDetail>> call = RetrofitFactory.getInstance(this).getAppraiseDetail(orderNo);
        new BaseCallback<>(call)
                .handleResponse(new BaseCallback.ResponseListener<AppraiseDetail>() {
                    @Override
                    public void onSuccess(AppraiseDetail appraiseDetail, String info) {
                        // A null body leaves every view as laid out; onFailure only shows the
                        // message, so there is no empty or retry state.
                        if (appraiseDetail != null) {
                            String userHeadImg = appraiseDetail.getUserHeadImg();
                            Glide.with(context).load(userHeadImg).into(ivIcon);
                            tvName.setText(appraiseDetail.getUserNickName());
                            tvTime.setText(appraiseDetail.getCreateTimeStr());
                            // One double drives both the bar and the label: a score of 4.5 gives
                            // four and a half stars and the text "4.5分". The value is narrowed to
                            // float only for setRating.
                            double score = appraiseDetail.getScore();
                            mRatingBar.setRating((float) score);
                            tvGrade.setText(score + "分");
                            tvAppraise.setText(appraiseDetail.getContent());

                            List<String> imgs = appraiseDetail.getImgs();
                            // A null list and an empty list are treated alike and set the grid to
                            // GONE, so it takes no space on the screen.
                            if (null != imgs && imgs.size() > 0) {
                                mGridView.setVisibility(View.VISIBLE);
                                Adapter<String> adapter = new Adapter<String>(context, R.layout.appraise_item_img, imgs) {
                                    @Override
                                    protected void convert(AdapterHelper helper, String item) {
                                        // This iv_icon is looked up inside the appraise_item_img
                                        // cell, not in the header, so it is a picture cell and not
                                        // the avatar.
                                        ImageView ivImg = helper.getItemView().findViewById(R.id.iv_icon);
                                        Glide.with(context).load(item).into(ivImg);

                                        // The listener is set again on every bind.
                                        // helper.getPosition() is read when the cell is clicked,
                                        // so it gives the index of the tapped picture within imgs.
                                        helper.setOnClickListener(R.id.iv_icon, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The whole picture list goes to ZoomImageActivity
                                                // together with the tapped index, so the viewer can
                                                // open on that picture and move through the rest.
                                                ZoomImageActivity.startAct(context, (ArrayList) imgs, helper.getPosition(), 0);
                                            }
                                        });
                                    }
                                };
                                mGridView.setAdapter(adapter);
                            } else {
                                mGridView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String info) {
                        showToast(info);
                    }
                });

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Closes the screen without setting a result.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }
}
