/*
 * Edits a spend-threshold discount (spend one amount, save another) and submits it to the server.
 * initViews fills the form when a DiscountList.DataBean arrives as the "DataBean" extra; otherwise
 * the form starts blank with objId 0 and type 1101. Two bottom popups share the popupwindow2
 * field: one picks the type and one edits the seven weekday flags in list. Both report back
 * through onClick, which updates type or list and their labels. onViewClicked validates the form,
 * sends the fields through editFullDiscount, and on success returns RESULT_OK; when editing, it
 * also posts the updated bean on EventBus.
 */
package com.dorrivik.mptcstore.ui.mine.discount;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.DiscountList;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class AddDiscountActivity extends CTBaseActivity{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_full)
    EditText etFull;
    @BindView(R.id.et_sub)
    EditText etSub;
    @BindView(R.id.tv_isLimit)
    TextView tvIsLimit;
    @BindView(R.id.tv_time)
    TextView tvTime;
    private UploadPopupwindow popupwindow2;
    /**
     * Window attributes reused by both popups: alpha drops to 0.7 while a popup is shown and goes
     * back to 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;
    private CheckBox checkBox1,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7;
    private Context context;
    private DiscountList.DataBean dataBean;
    /**
     * Stays 0 for a new offer. A non-zero value adds objId to the request and makes the success
     * callback update and broadcast dataBean.
     */
    private  int objId; //优惠券ID
    /**
     * Parsed at submit time and kept in fields so the asynchronous success callback can copy them
     * into dataBean.
     */
    private double priceFull;
    private double priceDiscount;
    private int type=1101;//1101非打折，1000打折
    /**
     * Scratch values, used only while onClick copies the checkbox states into list.
     */
    private  int isCheck1,isCheck2,isCheck3,isCheck4,isCheck5,isCheck6,isCheck7;
     /**
      * One flag per weekday, index 0 for 周一 through index 6 for 周日, where 1 means selected. The
      * date popup, the tvTime label and the request body all read this same array.
      */
     int[] list = new int[7];
    /**
     * Recomputed on every submit from list, so its value before a submit does not matter.
     */
    private boolean isHaveTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_discount;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("添加优惠");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        tvIsLimit.setText("打折商品不可用");
        // A present extra means edit mode; a missing one leaves the form in create mode.
        dataBean = (DiscountList.DataBean) getIntent().getSerializableExtra("DataBean");
        if (dataBean !=null){
            tvTitle.setText("修改优惠");
            etFull.setText(dataBean.getPriceFull()+"");
            etSub.setText(dataBean.getPriceDiscount()+"");
            // Puts the cursor after the prefilled threshold text.
            etFull.setSelection(etFull.getText().toString().length());
            //优惠时间
            List<Integer> dateLimit = dataBean.getDateLimit();
            // Copies the server's flags into the fixed seven slots; any slot beyond the size of
            // dateLimit keeps its default 0.
            for (int i=0;i<dateLimit.size();i++){
                list[i]=dateLimit.get(i);
            }
            setDiscountTime(list);
            // The saved type decides the label, so an edited offer keeps its discounted-goods rule
            // until the user picks another.
            type = dataBean.getType();
            if (type == 1101){
                tvIsLimit.setText("打折商品不可用");
            }else {
                tvIsLimit.setText("打折商品可用");
            }
            //修改
            objId = dataBean.getObjId();
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    private void showTypePopWindow() {
        // Builds a fresh type popup on each tap and assigns it to popupwindow2, so onClick's
        // dismiss() closes the most recently opened popup.
        popupwindow2 = new UploadPopupwindow(context, R.layout.bussiness_type_layout, R.id.ll_bussiness_type, 1000);
        popupwindow2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow2.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置背景色灰度
        getWindow().setAttributes(params);
        // Restores full opacity however the popup closes, whether by a type pick or by an outside
        // touch.
        popupwindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        TextView tvType1 = popupwindow2.getContentView().findViewById(R.id.tv_type1);
        TextView tvType2 = popupwindow2.getContentView().findViewById(R.id.tv_type2);
        tvType1.setText("打折商品不可用");
        tvType2.setText("打折商品可用");
        // Both options route to this activity's onClick, in the tv_type1 and tv_type2 cases.
        tvType1.setOnClickListener(this);
        tvType2.setOnClickListener(this);
    }
    /**
     * Does nothing when no view has focus or the focused view has no window token, so it is
     * harmless to call before showing a popup.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Handles the title-bar buttons and the two pickers; the tv_right case validates the form and
     * submits it.
     */
    @OnClick({R.id.tv_back, R.id.tv_right, R.id.tv_isLimit, R.id.tv_time})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_isLimit:
                hideKeyboard();
                showTypePopWindow();
                break;
            case R.id.tv_right:
                String  full  = etFull.getText().toString().trim();
                String  discount  = etSub.getText().toString().trim();
                // At least one flag must be 1. For example, list = {0,0,0,0,0,0,0} leaves
                // isHaveTime false, so the toast below shows and no request is sent.
                isHaveTime = false;
                for (int i=0;i<list.length;i++){
                    if (list[i] == 1){
                        isHaveTime = true;
                    }
                }
                // Each break leaves the switch early, so no request is made while a field is
                // missing.
                if (TextUtils.isEmpty(full)) {
                    showToast("请输入满减价格");
                    break;
                }else if (TextUtils.isEmpty(discount)) {
                    showToast("请输入满减价格");
                    break;
                }else if (isHaveTime == false){
                    showToast("请选择优惠时间");
                    break;
                }
                // The 0d argument is the fallback passed to ConvertUtil when the text cannot be
                // parsed.
                priceFull = ConvertUtil.convertToDouble(full, 0d);
                priceDiscount = ConvertUtil.convertToDouble(discount, 0d);

                AjaxParams ajaxParams = new AjaxParams();
                // objId is sent only when editing an existing offer; a new offer omits it.
                if(objId != 0)
                ajaxParams.put("objId",objId);
                ajaxParams.put("priceFull",priceFull);
                ajaxParams.put("priceDiscount",priceDiscount);
                // Sends the whole seven-slot array, so unselected days go out as 0.
                ajaxParams.put("dateLimit",list);
                ajaxParams.put("type",type);
                ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
                Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context).editFullDiscount(urlParams);
                new BaseCallback<Object>(call).handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object result, String info) {
                        showToast(info);
                        // In edit mode, the bean from the intent is updated in place and posted so
                        // subscribers can refresh. For example, 100 and 20 give the title "满
                        // ¥100.0减 ¥20.0", since doubles print with a decimal.
                        if(objId != 0){
                            dataBean.setPriceFull(priceFull);
                            dataBean.setPriceDiscount(priceDiscount);
                            List<Integer> data = new ArrayList<Integer>();
                            for (int i=0;i<list.length;i++) {
                                data.add(list[i]);
                            }
                            dataBean.setDateLimit(data);
                            dataBean.setType(type);
                            dataBean.setTitle("满 ¥" + priceFull + "减 ¥" + priceDiscount);
                            EventBus.getDefault().post(dataBean);
                        }
                        // Runs for both create and edit, so the caller sees RESULT_OK either way.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure( String info) {
                        // On failure the activity stays open with the form intact, so the user can
                        // retry.
                        showToast(info);
                    }
                });
                break;
            case R.id.tv_time :
                hideKeyboard();
                toDatePicker();
                break;
        }
    }

    private void toDatePicker() {
        // Replaces the reference in popupwindow2 with the date popup; onClick's tv_ok case
        // dismisses this one.
        popupwindow2 = new UploadPopupwindow(context, R.layout.commodity_data_piacker, R.id.ll_bussiness_type, 1000);
        popupwindow2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow2.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置背景色灰度
        getWindow().setAttributes(params);
        popupwindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        View view = popupwindow2.getContentView();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        // Confirming is handled by the tv_ok case of onClick, which reads the checkbox fields
        // assigned just below.
        tvOk.setOnClickListener(this);
        checkBox1 = view.findViewById(R.id.checkbox_1);
        checkBox2 = view.findViewById(R.id.checkbox_2);
        checkBox3 = view.findViewById(R.id.checkbox_3);
        checkBox4 = view.findViewById(R.id.checkbox_4);
        checkBox5 = view.findViewById(R.id.checkbox_5);
        checkBox6 = view.findViewById(R.id.checkbox_6);
        checkBox7 = view.findViewById(R.id.checkbox_7);
        // Presets every checkbox from list, so reopening the picker shows the days chosen last
        // time or loaded from the bean.
        if (list[0] == 1){
            checkBox1.setChecked(true);
        }else {
            checkBox1.setChecked(false);
        }
        if (list[1] == 1){
            checkBox2.setChecked(true);
        }else {
            checkBox2.setChecked(false);
        }
        if (list[2] == 1){
            checkBox3.setChecked(true);
        }else {
            checkBox3.setChecked(false);
        }
        if (list[3] == 1){
            checkBox4.setChecked(true);
        }else {
            checkBox4.setChecked(false);
        }
        if (list[4] == 1){
            checkBox5.setChecked(true);
        }else {
            checkBox5.setChecked(false);
        }
        if (list[5] == 1){
            checkBox6.setChecked(true);
        }else {
            checkBox6.setChecked(false);
        }
        if (list[6] == 1){
            checkBox7.setChecked(true);
        }else {
            checkBox7.setChecked(false);
        }



    }

    /**
     * Receives clicks from the views inside the popups: tv_ok from the date picker, and tv_type1
     * and tv_type2 from the type picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok:
                // Clears list and then rewrites each slot from its checkbox. For example, with
                // only boxes 1 and 5 checked, list becomes {1,0,0,0,1,0,0}.
                for (int i=0;i<list.length;i++){
                    list[i]=0;
                }
                if (checkBox1.isChecked()){
                    isCheck1 = 1;
                }else {
                    isCheck1 = 0;
                }
                list[0] = isCheck1;
                if (checkBox2.isChecked()){
                    isCheck2 = 1;
                }else {
                    isCheck2 = 0;
                }
                list[1] = isCheck2;
                if (checkBox3.isChecked()){
                    isCheck3 = 1;
                }else {
                    isCheck3 = 0;
                }
                list[2] = isCheck3;
                if (checkBox4.isChecked()){
                    isCheck4 = 1;
                }else {
                    isCheck4 = 0;
                }
                list[3] = isCheck4;
                if (checkBox5.isChecked()){
                    isCheck5 = 1;
                }else {
                    isCheck5 = 0;
                }
                list[4] = isCheck5;
                if (checkBox6.isChecked()){
                    isCheck6 = 1;
                }else {
                    isCheck6 = 0;
                }
                list[5] = isCheck6;
                if (checkBox7.isChecked()){
                    isCheck7 = 1;
                }else {
                    isCheck7 = 0;
                }
                list[6] = isCheck7;

               // Refreshes the label before closing, so it always matches the flags that will be
               // submitted.
               setDiscountTime(list);
                popupwindow2.dismiss();
                break;
            case R.id.tv_type1:
                // Only the type field and its label change here; nothing is sent until the user
                // confirms with tv_right.
                type = 1101;
                popupwindow2.dismiss();
                tvIsLimit.setText("打折商品不可用");
                break;
            case R.id.tv_type2:
                type = 1000;
                popupwindow2.dismiss();
                tvIsLimit.setText("打折商品可用");
                break;
        }
    }

    /**
     * Builds the weekday label in Monday-to-Sunday order, joined with 、. For example,
     * {1,0,1,0,0,0,1} gives "周一、周三、周日", and all zeros clear the label. The parameter shadows the
     * field, and both callers pass that field.
     */
    private void setDiscountTime( int[] list) {
        String  data="";
        tvTime.setText(data);
        if (list[0] == 1){
            data+="周一";
            tvTime.setText(data);
        }
        if (list[1] == 1){
            // An empty string means this is the first selected day, so no separator goes in front
            // of it.
            if (data.equals("")){
                data+="周二";
            }else {
                data+="、"+"周二";
            }

            tvTime.setText(data);
        }
        if (list[2] == 1){
            if (data.equals("")){
                data+="周三";
            }else {
                data+="、"+"周三";
            }
            tvTime.setText(data);
        }
        if (list[3] == 1){
            if (data.equals("")){
                data+="周四";
            }else {
                data+="、"+"周四";
            }
            tvTime.setText(data);
        }
        if (list[4] == 1){
            if (data.equals("")){
                data+="周五";
            }else {
                data+="、"+"周五";
            }
            tvTime.setText(data);
        }
        if (list[5] == 1){
            if (data.equals("")){
                data+="周六";
            }else {
                data+="、"+"周六";
            }
            tvTime.setText(data);
        }
        if (list[6] == 1){
            if (data.equals("")){
                data+="周日";
            }else {
                data+="、"+"周日";
            }
            tvTime.setText(data);
        }
    }
}
