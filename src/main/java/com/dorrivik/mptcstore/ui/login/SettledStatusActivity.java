/*
 * Shows the result of a settlement review and offers the matching next step. The status code comes
 * from the settleStatus int extra, which defaults to 0, but a SettledStatus object in the
 * settledStatus extra overrides it. Codes 1201 and 1202 show the in-review screen with a contact
 * button. Code 1301 shows the failure screen with the server remark and a button to apply again.
 * Any other code keeps the layout's own text, and the button then does nothing.
 */
package com.dorrivik.mptcstore.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.ui.mine.settingsy.SettingsMainActivity;

/**
 * 入驻状态
 */
public class SettledStatusActivity extends CTBaseActivity {

    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_button)
    TextView tvButton;
    private int settleStatus;
    private SettledStatus settledStatus;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settled_status;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvTitle.setText("审核信息");

        settleStatus = getIntent().getIntExtra("settleStatus", 0);
        settledStatus = (SettledStatus) getIntent().getSerializableExtra("settledStatus");
        // When both extras are present, the object's status wins over the int. For example,
        // settleStatus 1201 together with an object holding 1301 shows the failure screen.
        if (settledStatus != null) {
            settleStatus = settledStatus.getSettledStatus();
        }
        if (settleStatus == 1201 || settleStatus == 1202) {//审核中
            ivImg.setImageResource(R.mipmap.illustration_underreview);
            tvStatus.setText("信息正在审核中");
            tvContent.setText("九九同城商户平台会在24小时内审核完成，如长时间无响应，请联系客服");
            tvButton.setText("联系客服");

        } else if (settleStatus == 1301) {//不通过
            ivImg.setImageResource(R.mipmap.illustration_failure);
            tvStatus.setText("信息审核失败");
            tvContent.setText(settledStatus.getSettledRemark());
            tvButton.setText("重新认证");

        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }


    @OnClick({R.id.tv_back, R.id.tv_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_button:
                if (settleStatus == 1301) {//不通过
                    // Passes the same SettledStatus object on to SettledActivity and finishes, so
                    // going back from the new form does not return to this failure screen.
                    Intent intent = new Intent(this, SettledActivity.class);
                    intent.putExtra("settledStatus", settledStatus);
                    startActivity(intent);
                    finish();
                } else if (settleStatus == 1201 || settleStatus == 1202) {//审核中: 联系客服
                    SettingsMainActivity.requestConfData(this);
                }
                break;
        }
    }
}
