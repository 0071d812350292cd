/*
 * Runs a shop sign-up form that is either saved as a draft or committed for review. initViews
 * fills the form from an optional "settledStatus" extra and marks each field whose code appears in
 * settledGuideRecord; the text watchers, the picker results and the upload callback clear those
 * marks. Three picture slots share one flow: onViewClicked sets photoType, showPermission and the
 * popup pick or take a picture, onActivityResult resolves a file path, and upload sends it to
 * Qiniu and stores the resulting URL. requestCommit reads the text fields and the stored values,
 * validates them only for a commit, and posts everything through submitSettled.
 */
package com.dorrivik.mptcstore.ui.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.utils.ImageCompress;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.SettledStatus;
import com.dorrivik.mptcstore.been.UploadPhoto;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.http.UploadConfig;
import com.dorrivik.mptcstore.ui.map.MapLocationActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Form screen for the shop sign-up. Its fields hold the values that requestCommit sends, shared
 * between initViews, onActivityResult, the upload callback and requestCommit.
 */
public class SettledActivity extends CTBaseActivity {

    @BindView(R.id.et_shop_name)
    EditText etShopName;
    @BindView(R.id.tv_shop_type)
    TextView tvShopType;
    @BindView(R.id.et_person_name)
    EditText etPersonName;
    @BindView(R.id.et_person_phone)
    EditText etPersonPhone;
    @BindView(R.id.iv_dutyCardFront)
    ImageView ivDutyCardFront;
    @BindView(R.id.iv_dutyCardReverse)
    ImageView ivDutyCardReverse;
    @BindView(R.id.et_licenseName)
    EditText etLicenseName;
    @BindView(R.id.et_licenseNo)
    EditText etLicenseNo;
    @BindView(R.id.iv_licenseImg)
    ImageView ivLicenseImg;
    @BindView(R.id.et_recommend_phone)
    EditText et_recommend_phone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_address_detail)
    EditText etAddressDetail;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_shop_name_warn)
    TextView tvShopNameWarn;
    @BindView(R.id.tv_shop_addrss_warn)
    TextView tvShopAddrssWarn;
    @BindView(R.id.tv_shop_type_warn)
    TextView tvShopTypeWarn;
    @BindView(R.id.tv_person_name_warn)
    TextView tvPersonNameWarn;
    @BindView(R.id.tv_person_phone_warn)
    TextView tvPersonPhoneWarn;
    @BindView(R.id.tv_icenseName_warn)
    TextView tvIcenseNameWarn;
    @BindView(R.id.tv_icenseNo_warn)
    TextView tvIcenseNoWarn;
    @BindView(R.id.tv_recommend_warn)
    TextView tvRecommendWarn;
    @BindView(R.id.iv_img_warn1)
    ImageView ivImgWarn1;
    @BindView(R.id.iv_img_warn2)
    ImageView ivImgWarn2;
    @BindView(R.id.iv_img_warn3)
    ImageView ivImgWarn3;


    /**
     * Picture slot chosen last: 1 is the ID card front, 2 the reverse, 3 the licence image. It is
     * set in onViewClicked and read only when an upload completes, not when it starts.
     */
    private int photoType;
    /**
     * These three hold picture URLs, taken either from the settled status or built as visitPrefix
     * + key after an upload. A commit is refused while any of them is empty.
     */
    private String dutyCardFront;//负责人身份证正面
    private String dutyCardReverse;
    private String licenseImg;
    private boolean save;//是否保存，保存不需要数据验证
    /**
     * -1 means no business type is chosen, and requestCommit refuses a commit with it. It is
     * replaced from the settled status or from the "objId" extra of the type picker, which also
     * defaults to -1.
     */
    private int runTypeId = -1;

    private PoiItem poiItem;

    private String address;

    private String dutyName;

    private String dutyPhone;

    private String shopName;
    private String licenseName;
    private String licenseNo;
    private String runTypeName;
    private String recommend;

    private Context context;

    /**
     * Coordinates are kept as strings. A map result builds them from doubles, so 31.2 becomes
     * "31.2", and a missing extra gives "0.0".
     */
    private String latitude;
    private String longitude;
    /**
     * 0 means no region is chosen. It stays 0 when the settled status has no region record or the
     * map result's "areaId" does not parse, and a commit then asks for an address.
     */
    private int areaId;
    private SettledStatus settled;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settled;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("入驻");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        // upload() takes its token, folder and visit prefix from this response, so it has to
        // arrive before a photo is uploaded. onFailure leaves uploadPhoto unset, and upload()
        // then refuses the photo.
        Call<HttpBaseBean<UploadPhoto>> call = RetrofitFactory.getInstance(context).upLoadPhoto();
        new BaseCallback<UploadPhoto>(call).handleResponse(new BaseCallback.ResponseListener<UploadPhoto>() {
            @Override
            public void onSuccess(UploadPhoto uploadPhoto, String info) {
                SettledActivity.this.uploadPhoto = uploadPhoto;
            }

            @Override
            public void onFailure(String info) {


            }

        });

        // Null when the extra is absent, which leaves every field at its default (null, 0, -1), so
        // a new application starts blank.
        settled = (SettledStatus) getIntent().getSerializableExtra("settledStatus");

        if (settled != null) {
            shopName = settled.getShopName();
            if (!TextUtils.isEmpty(shopName)) {
                etShopName.setText(shopName);
                // Puts the cursor after the restored name instead of at the start.
                etShopName.setSelection(shopName.length());
            }
            SettledStatus.RegionRecordBean regionRecord = settled.getRegionRecord();
            if (regionRecord != null) {
                String provinceName = regionRecord.getProvinceName();
                String cityName = regionRecord.getCityName();
                String areaName = regionRecord.getAreaName();
                areaId = regionRecord.getAreaId();
                // Only the region names are shown. The street part goes into etAddressDetail
                // below.
                tvAddress.setText(provinceName + cityName + areaName);
            }
            latitude = settled.getLatitude();
            longitude = settled.getLongitude();
            address = settled.getAddress();
            if (!TextUtils.isEmpty(address)) {
                etAddressDetail.setText(address);
            }
            runTypeName = settled.getRunTypeName();

            // runTypeId is copied only together with a non-empty name, so a status without a type
            // name keeps -1 and still counts as unselected.
            if (!TextUtils.isEmpty(runTypeName)) {
                tvShopType.setText(runTypeName);
                runTypeId = settled.getRunTypeId();

            }

            dutyName = settled.getDutyName();
            if (!TextUtils.isEmpty(dutyName)) {
                etPersonName.setText(dutyName);
            }
            dutyPhone = settled.getDutyPhone();
            if (!TextUtils.isEmpty(dutyPhone)) {
                etPersonPhone.setText(dutyPhone);
            }

            dutyCardFront = settled.getDutyCardFront();
            if (!TextUtils.isEmpty(dutyCardFront)) {
                // The URL stays in the field, so a later submit resends it without a new upload.
                Glide.with(context).load(dutyCardFront).into(ivDutyCardFront);
            }
            dutyCardReverse = settled.getDutyCardReverse();
            if (!TextUtils.isEmpty(dutyCardReverse)) {
                Glide.with(context).load(dutyCardReverse).into(ivDutyCardReverse);
            }
            licenseName = settled.getLicenseName();
            if (!TextUtils.isEmpty(licenseName)) {
                etLicenseName.setText(licenseName);

            }

            licenseNo = settled.getLicenseNo();
            if (!TextUtils.isEmpty(licenseNo)) {
                etLicenseNo.setText(licenseNo);
            }
            licenseImg = settled.getLicenseImg();
            if (!TextUtils.isEmpty(licenseImg)) {
                Glide.with(context).load(licenseImg).into(ivLicenseImg);

            }
            recommend = settled.getRecommend();
            if (!TextUtils.isEmpty(recommend)) {
                et_recommend_phone.setText(recommend);

            }

            // Each listed code turns on the warning beside one field. Text rows get ic_warning as
            // their right compound drawable, and the three picture slots show their own warning
            // ImageView instead.
            settledGuideRecord = settled.getSettledGuideRecord();

            if (settledGuideRecord.contains(1101)) {
                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvShopNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                // setCompoundDrawablePadding takes pixels, so the gap is 5 px whatever the screen
                // density.
                tvShopNameWarn.setCompoundDrawablePadding(5);
            }

            if (settledGuideRecord.contains(1201)) {
                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvShopAddrssWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvShopAddrssWarn.setCompoundDrawablePadding(5);
            }


            if (settledGuideRecord.contains(1301)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                // For the detail address the icon sits on the EditText itself, which is why its
                // watcher clears it from etAddressDetail rather than from a label.
                etAddressDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                etAddressDetail.setCompoundDrawablePadding(5);
            }
            if (settledGuideRecord.contains(1401)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvShopTypeWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvShopTypeWarn.setCompoundDrawablePadding(5);
            }

            if (settledGuideRecord.contains(1601)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvPersonNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvPersonNameWarn.setCompoundDrawablePadding(5);
            }

            if (settledGuideRecord.contains(1601)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvPersonPhoneWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvPersonPhoneWarn.setCompoundDrawablePadding(5);
            }

            if (settledGuideRecord.contains(1701)) {

                // Picture warnings are separate views made visible here and hidden again in the
                // upload callback once a new picture is stored.
                ivImgWarn1.setVisibility(View.VISIBLE);
            }

            if (settledGuideRecord.contains(1801)) {

                ivImgWarn2.setVisibility(View.VISIBLE);
            }
            if (settledGuideRecord.contains(1901)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvIcenseNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvIcenseNameWarn.setCompoundDrawablePadding(5);
            }

            if (settledGuideRecord.contains(2101)) {

                Drawable drawableright = getResources().getDrawable(R.mipmap.ic_warning);
                tvIcenseNoWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableright, null);
                tvIcenseNoWarn.setCompoundDrawablePadding(5);
            }
            if (settledGuideRecord.contains(2102)) {

                ivImgWarn3.setVisibility(View.VISIBLE);
            }


        }


    }

    @Override
    protected void initEvent() {
        etShopName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged acts. The other two callbacks are required by TextWatcher
                // and are left empty.
                if (s.toString().length() > 0) {
                    tvShopNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });
        etAddressDetail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    etAddressDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });

        etPersonName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tvPersonNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });

        etPersonPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tvPersonPhoneWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });

        etLicenseName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tvIcenseNameWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });
        etLicenseNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    tvIcenseNoWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


                }
            }
        });


    }

    @Override
    protected void initData() {


    }

    /**
     * Routes the title-bar and form taps. The two submit buttons differ only in the save flag. The
     * picture slots record photoType before the permission check, and request codes 2 and 3 match
     * the cases in onActivityResult.
     */
    @OnClick({R.id.iv_commit, R.id.iv_licenseImg, R.id.iv_dutyCardReverse, R.id.iv_dutyCardFront, R.id.tv_shop_type, R.id.tv_address, R.id.tv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                // save has to be set before requestCommit, which reads it both to skip validation
                // and, in its callback, to decide whether to leave the screen.
                save = true;
                requestCommit();
                break;
            case R.id.iv_commit:
                save = false;
                requestCommit();
                break;
            case R.id.iv_dutyCardFront:
                photoType = 1;
                showPermission();
                break;
            case R.id.iv_dutyCardReverse:
                photoType = 2;
                showPermission();
                break;
            case R.id.iv_licenseImg:
                photoType = 3;
                showPermission();
                break;
            case R.id.tv_address:
                Intent intent = new Intent(context, MapLocationActivity.class);
                startActivityForResult(intent, 2);

                break;
            case R.id.tv_shop_type:
                startActivityForResult(new Intent(this, ShopTypeActivity.class), 3);

                break;
        }
    }


    /**
     * Rereads every text field (trimmed) into its field, overwriting values restored from the
     * settled status. A commit is then validated in screen order and stops at the first gap with a
     * toast. Region, coordinates, type and picture URLs come from the fields, not from the views.
     */
    private void requestCommit() {
        shopName = etShopName.getText().toString().trim();
        address = etAddressDetail.getText().toString().trim();
        dutyName = etPersonName.getText().toString().trim();
        dutyPhone = etPersonPhone.getText().toString().trim();
        licenseName = etLicenseName.getText().toString().trim();
        licenseNo = etLicenseNo.getText().toString().trim();
        recommend = et_recommend_phone.getText().toString().trim();


        // Validation runs only for a commit. A save with just a shop name still posts, sending
        // areaId 0 and runTypeId -1 as they are.
        if (!save) {
            if (TextUtils.isEmpty(shopName)) {
                showToast("请填写店铺名称");
                return;
            }

            if (areaId == 0) {
                showToast("请选择店铺地址");
                return;
            }

            if (TextUtils.isEmpty(address)) {
                showToast("请填写店铺地址");
                return;
            }
            if (runTypeId == -1) {
                showToast("请选择经营类型");
                return;
            }
            if (TextUtils.isEmpty(dutyName)) {
                showToast("请填写负责人姓名");
                return;
            }
            if (TextUtils.isEmpty(dutyPhone)) {
                showToast("请填写负责人联系手机");
                return;
            }
            if (TextUtils.isEmpty(dutyCardFront)) {
                showToast("请上传负责人身份证正面照");
                return;
            }

            if (TextUtils.isEmpty(dutyCardReverse)) {
                showToast("请上传负责人身份证反面照");
                return;
            }
            if (TextUtils.isEmpty(licenseName)) {
                showToast("请填写执照名称");
                return;
            }
            if (TextUtils.isEmpty(licenseNo)) {
                showToast("请填写执照社会统一代码");
                return;
            }
            if (TextUtils.isEmpty(licenseImg)) {
                showToast("请上传营业执照照片");
                return;
            }


        }


        // The dialog is dismissed in both onSuccess and onFailure.
        showProgressDialog();
        AjaxParams ajaxParams = new AjaxParams();
        // The save flag travels with the form, so the same submitSettled call serves both buttons.
        ajaxParams.put("save", save);
        ajaxParams.put("shopName", shopName);
        ajaxParams.put("areaId", areaId);
        ajaxParams.put("latitude", latitude);
        ajaxParams.put("longitude", longitude);
        ajaxParams.put("address", address);
        ajaxParams.put("runTypeId", runTypeId);
        ajaxParams.put("dutyName", dutyName);
        ajaxParams.put("dutyPhone", dutyPhone);
        ajaxParams.put("dutyCardFront", dutyCardFront);
        ajaxParams.put("dutyCardReverse", dutyCardReverse);

        ajaxParams.put("licenseName", licenseName);
        ajaxParams.put("licenseNo", licenseNo);
        ajaxParams.put("licenseImg", licenseImg);

        // The recommender phone is omitted when empty, whereas every other key is always put.
        if (!TextUtils.isEmpty(recommend))
            ajaxParams.put("recommend", recommend);


        ConcurrentHashMap<String, Object> urlParams =
                ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory
                .getInstance(SettledActivity.this)
                .submitSettled(urlParams);
        new BaseCallback<Object>(call)
                .handleResponse(new BaseCallback.ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object, String info) {
                        dismissProgressDialog();
                        showToast(info);

                        // Only a commit leaves the form. It opens SettledStatusActivity with
                        // settleStatus 1201 and finishes this screen, while a save keeps the form
                        // open for further edits.
                        if (!save) {
                            Intent intent = new Intent(context, SettledStatusActivity.class);
                            intent.putExtra("settleStatus", 1201);
                            startActivity(intent);

                            finish();
                        }


                    }

                    @Override
                    public void onFailure(String info) {

                        dismissProgressDialog();
                        showToast(info);

                    }

                });
    }


    /**
     * Scratch list of permissions not yet granted. showPermission and onRequestPermissionsResult
     * both clear it before refilling it.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Request code that lets onRequestPermissionsResult recognise the request made by
     * showPermission.
     */
    private int PERMISSION_STATE = 200;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Checks storage read, storage write and camera. If all are granted, the picture popup opens
     * at once. Otherwise only the missing ones are requested with PERMISSION_STATE, and the popup
     * opens later from onRequestPermissionsResult.
     */
    public void showPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            showPopueWindow();
        } else {//请求权限方法

            // This local array shadows the field and holds only the missing permissions.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(SettledActivity.this, permissions, PERMISSION_STATE);
        }
    }

    /**
     * For code 200 it re-checks each permission named in the result instead of reading
     * grantResults. The popup opens only if none is still missing, and otherwise the
     * missing-permission dialog is shown. Requests made with code 1 from onClick pass through
     * super only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STATE) {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了

                showPopueWindow();
            } else {
                showMissPermissionDialog();
            }
        }
    }

    private UploadPopupwindow popupwindow;

    /**
     * Shows the choose-or-take popup at the bottom of ll_main and dims the window to alpha 0.7.
     * The dismiss listener restores 1.0, so every path that closes the popup also undims the
     * screen. Its three buttons report to onClick in this activity.
     */
    private void showPopueWindow() {
        popupwindow = new UploadPopupwindow(context, R.layout.photo_pop_layout,
                R.id.ll_photographs, 1000);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        TextView photo_pop_select = popupwindow.getContentView()
                .findViewById(R.id.photo_pop_select);
        TextView photo_pop_take = popupwindow.getContentView().findViewById(
                R.id.photo_pop_take);
        TextView photo_pop_cancel = popupwindow.getContentView().findViewById(
                R.id.photo_pop_cancel);
        // The popup buttons send their taps to onClick below.
        photo_pop_select.setOnClickListener(this);
        photo_pop_take.setOnClickListener(this);
        photo_pop_cancel.setOnClickListener(this);
    }

    /**
     * Handles the popup buttons: gallery pick with request code 0, camera capture with request
     * code 1, and cancel. The popup is dismissed in every case, which also restores the window's
     * alpha.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_pop_cancel:
                popupwindow.dismiss();
                break;
            case R.id.photo_pop_select:
                // When both camera and storage-write permissions are missing, they are requested
                // with code 1 and no gallery opens. Nothing here reacts to that request's result,
                // so the gallery opens only on a later tap.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                }

                popupwindow.dismiss();
                break;
            case R.id.photo_pop_take:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Every capture goes to image/photo.png on external storage and overwrites the
                    // previous one. Case 1 of onActivityResult reads the same path back, because
                    // the camera result carries no data.
                    File appDir = new File(Environment.getExternalStorageDirectory(), "image");
                    if (!appDir.exists())
                        appDir.mkdir();
                    File out = new File(Environment.getExternalStorageDirectory()
                            + "/image/photo.png");
                    Uri uri = Uri.fromFile(out);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this,
                                        getPackageName() + ".android7.fileprovider",
                                        out));
                    }
                    startActivityForResult(intent, 1);
                }

                popupwindow.dismiss();
                break;
        }
    }

    /**
     * Ignores any result that is not RESULT_OK. Codes 0 and 1 lead to an upload for the current
     * photoType, code 2 carries the map pick, and code 3 carries the business type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 0:
                // A gallery result gives a content Uri. Its file path is read from the MediaStore
                // DATA column of the first row.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = SettledActivity.this.getContentResolver().query(selectedImage,
                            filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.getString(columnIndex);
                    c.close();
                    upload(imagePath);
                }
                break;
            case 1:
                // The camera writes to the file named in EXTRA_OUTPUT, so the path is rebuilt
                // instead of being read from data.
                String imagePath = Environment.getExternalStorageDirectory()
                        + "/image/photo.png";
                upload(imagePath);
                break;

            case 2:
                String provinceName = data.getStringExtra("ProvinceName");
                String cityName = data.getStringExtra("CityName");
                String adName = data.getStringExtra("AdName");
                data.getStringExtra("title");
                String snippet = data.getStringExtra("snippet");

                // The area id arrives as a string and falls back to 0 if it does not parse, which
                // a later commit treats as no region chosen.
                areaId = ConvertUtil.convertToInt(data.getStringExtra("areaId"), 0);
                latitude = "" + data.getDoubleExtra("latitude", 0);
                longitude = "" + data.getDoubleExtra("longitude", 0);

                tvAddress.setText(provinceName + cityName + adName);

                // The map's snippet replaces whatever detail address was typed, and the cursor
                // then moves to its end.
                etAddressDetail.setText(snippet);

                etAddressDetail.setSelection(etAddressDetail.getText().length());
                break;

            case 3:
                // Choosing a type clears its warning. A result without "objId" sets runTypeId to
                // -1, so a commit still asks for a type.
                tvShopTypeWarn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                String name = data.getStringExtra("name");
                tvShopType.setText(name);
                runTypeId = data.getIntExtra("objId", -1);
                break;
        }
    }

    /**
     * Upload credentials from the request made in initViews. This stays null until that request
     * succeeds.
     */
    private UploadPhoto uploadPhoto;

    /**
     * Window attributes shared between showing the popup, which dims to 0.7, and its dismiss
     * listener, which restores 1.0.
     */
    private WindowManager.LayoutParams params;

    /**
     * Compresses the picture and uploads it under folderPath + "icon_" + a 17-digit millisecond
     * timestamp. For example, folderPath "f/" gives "f/icon_" plus 17 digits. The stored value is
     * visitPrefix + key. Without the upload token (its request failed or has not answered) nothing
     * is uploaded.
     */
    private void upload(String picturePath) {
        if (uploadPhoto == null) {
            showToast("图片上传失败，请稍后再试");
            return;
        }
        String Qn_token = uploadPhoto.getToken();//上传七牛token
        String folderPath = uploadPhoto.getFolderPath();
        String visitPrefix = uploadPhoto.getVisitPrefix();//七牛访问前缀
        UploadManager uploadManager = new UploadManager(UploadConfig.get());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String key = folderPath + "icon_" + sdf.format(new Date());

        File file = new File(picturePath);
        // The compressed file returned by ImageCompress is what gets uploaded, not the original
        // picture.
        file = ImageCompress.CompressPic(file, this);

        // The handler runs when Qiniu finishes. The last argument passes no upload options.
        uploadManager.put(file, key, Qn_token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // If the upload fails, the fields, views and warnings stay as they were and no
                // message is shown.
                if (info.isOK()) {
                    if (photoType == 1) {
                        dutyCardFront = visitPrefix + key;

                        Glide.with(context).load(dutyCardFront).into(ivDutyCardFront);
                        ivImgWarn1.setVisibility(View.GONE);

                    } else if (photoType == 2) {
                        dutyCardReverse = visitPrefix + key;
                        Glide.with(context).load(dutyCardReverse).into(ivDutyCardReverse);
                        ivImgWarn2.setVisibility(View.GONE);

                    } else if (photoType == 3) {
                        licenseImg = visitPrefix + key;
                        Glide.with(context).load(licenseImg).into(ivLicenseImg);
                        ivImgWarn3.setVisibility(View.GONE);

                    }
                }
            }
        }, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    private List<Integer> settledGuideRecord;// 1101("店铺名称必填"),1201("店铺地址必填"),1301("详细地址必填"),1401("经营类型必选"),1701("身份证正面必须上传"),
// 1801("身份证反面必须上传"),1901("执照姓名必填"),2101("执照社会统一代码"),2102("营业执照照片")
}
