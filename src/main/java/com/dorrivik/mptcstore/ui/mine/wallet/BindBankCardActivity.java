/*
 * Lets the user pick a bank, enter a card number, holder name and SMS code, and submit them as a
 * bank-card bind. initData loads the bank list into bankList. Tapping the bank row opens a bottom
 * popup listing those banks, and picking one sets bankId and branchBankName and shows the name.
 * The get-code link requests a code with getBindCode(3109), and the confirm button calls
 * requestBindBank, which posts type 1103 with the chosen bank and the entered fields. On success
 * the page returns RESULT_OK and closes.
 */
package com.dorrivik.mptcstore.ui.mine.wallet;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.Bank;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * 绑定银行卡页
 */
public class BindBankCardActivity extends CTBaseActivity {
    @BindView(R.id.et_card_num)
    EditText etCardNum;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_getcode)
    TextView tvGetcode;
    /**
     * Read from the inputs inside requestBindBank on each confirm.
     */
    private String  bankCardNum, bankCardName, code;
    /**
     * Set only by a popup selection; it stays 0 until a bank is picked.
     */
    private int bankId;
    /**
     * Recreated each time the bank popup opens; the item click handler dismisses whichever
     * instance is current.
     */
    private UploadPopupwindow popupwindow;
    /**
     * Window attributes used to dim the page to 0.7 alpha while the popup shows and to restore 1
     * on dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Starts empty and is replaced by the server list when it arrives; the popup adapter is built
     * from whatever this holds when the popup opens.
     */
    private List<Bank> bankList = new ArrayList<>();
    private Context context;
    /**
     * Name of the selected bank entry, sent as branchBankName; it is null until a selection is
     * made.
     */
    private String branchBankName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_card;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("绑定银行卡");
        tvGetcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        //请求银行列表
        Call<HttpBaseBean<List<Bank>>> call = RetrofitFactory.getInstance(this).getBankList();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<List<Bank>>() {
            @Override
            public void onSuccess(List<Bank> response, String info) {
                // Replaces the reference rather than filling the old list, so a popup opened
                // before this point keeps showing the empty list until it is reopened.
                bankList = response;
            }
            // On failure the list stays as it was, empty at first, so the popup has no entries.
            @Override
            public void onFailure(String info) {
            }
        });
    }

    @OnClick({R.id.tv_back, R.id.tv_ok, R.id.tv_getcode, R.id.tv_bank})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_bank:
                showPopWindows();
                break;
            case R.id.tv_getcode:
                //请求验证码
                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).getBindCode(3109);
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
                requestBindBank();
                break;
            default:
                break;
        }
    }

    /**
     * 请求绑定银行卡
     */
    private void requestBindBank() {
        bankCardName = etName.getText().toString().trim();
        bankCardNum = etCardNum.getText().toString().trim();
        code = etCode.getText().toString().trim();
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("type", 1103);
        // bankId and branchBankName come from the popup selection, not from text fields.
        ajaxParams.put("bankId",bankId);
        ajaxParams.put("branchBankName", branchBankName);
        ajaxParams.put("bankCardNum", bankCardNum);
        ajaxParams.put("bankCardName", bankCardName);
        ajaxParams.put("code", code);
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).bindPayType(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
            @Override
            public void onSuccess(Object response, String info) {
                showToast("绑定成功");
                // RESULT_OK makes BindAccountActivity reload its rows once this page finishes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
            }
        });
    }

    /**
     * pop菜单
     */
    private void showPopWindows() {
        // A new popup is created with wrap-content height; its height is then fixed at 800 pixels,
        // and it is shown at the bottom centre of ll_main with a vertical offset of 10.
        popupwindow = new UploadPopupwindow(this, R.layout.popupwindow_bank_list, R.id.ll_bank, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 修改窗口高度
        popupwindow.setHeight(800);
        // 显示PopupWindow
        popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);

        // 背景虚化
        params = this.getWindow().getAttributes();
        // Dims the whole activity window while the popup is open; the dismiss listener sets alpha
        // back to 1 however the popup closes.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        // 监听
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);

            }
        });
        /*list设置*/
        ListView mListView = popupwindow.getContentView().findViewById(R.id.mListView);
        // Built fresh on each opening from the current bankList, so a list that arrived later
        // shows up the next time the popup opens.
        Adapter<Bank> adapter = new Adapter<Bank>(context, R.layout.item_bank, bankList) {
            @Override
            protected void convert(AdapterHelper helper, final Bank item) {
                helper.setText(R.id.tv_name,item.getName());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a row stores its id and name for requestBindBank, shows the
                        // name on the bank row and closes the popup, which restores the window
                        // alpha.
                        bankId = item.getObjId();
                        branchBankName = item.getName();
                        tvBank.setText(branchBankName);
                        popupwindow.dismiss();
                    }
                });
            }
        };

        mListView.setAdapter(adapter);
    }
}
