/*
 * Lets a shop owner view and edit the shop profile: logo, phone, business hours, business type,
 * average spend, delivery mode and fees, introduction, and a grid of environment photos. On start
 * it requests a Qiniu upload token and the current shop info, which fills both the views and the
 * activity's own fields holding each value. Dialogs, time and type popups, image pickers and
 * returned activity results then update a view and its field together. Saving validates those
 * fields, uploads any local environment photos one at a time, appending each returned URL to
 * imgList, and then posts every value in one edit request. A new logo is uploaded as soon as it is
 * chosen, not at save time.
 */
package com.dorrivik.mptcstore.ui.mine.shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.utils.ImageCompress;
import com.dorrivik.core.widget.NetstedGridView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.adapter.PhotoGridviewAdapter;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.ShopInfo;
import com.dorrivik.mptcstore.been.UploadPhoto;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.http.UploadConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Also acts as the click listener for buttons inside its popups, so onClick handles both the photo
 * source choices and the delivery mode choices.
 */
public class ShopManagementActivity extends CTBaseActivity {

    /**
     * Holds this activity so anonymous callbacks can pass it to Glide, dialogs, RetrofitFactory
     * and ImageCompress.
     */
    private Context context;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.tv_shop_status)
    TextView tvShopStatus;
    @BindView(R.id.iv_logo)
    CircleImageView ivLogo;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_busines_type)
    TextView tvBusinesType;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_person_of_price)
    TextView tvPersonOfPrice;
    @BindView(R.id.tv_send_type)
    TextView tvSendType;
    @BindView(R.id.tv_send_price)
    TextView tvSendPrice;
    @BindView(R.id.mGridView)
    NetstedGridView mGridView;
    @BindView(R.id.et_introl)
    EditText etIntrol;
    @BindView(R.id.ll_takeout)
    LinearLayout llTakeout;
    private PhotoGridviewAdapter photoAdapter;
    /**
     * Sent on save and must be non-empty there; filled from the shop info or the 1101 dialog.
     */
    private String phone;
    /**
     * Logo URL sent on save; replaced only after a successful logo upload, otherwise it keeps the
     * URL loaded from the server.
     */
    private String logo;
    /**
     * hourStart and minuteStart hold the zero-padded parts of the last time confirmed in the
     * picker.
     */
    private String hourStart;
    private String minuteStart;
    /**
     * Read from etIntrol only when saving, so typed text is captured at that moment.
     */
    private String introl;
    /**
     * Window attributes reused to dim the screen to 0.7 alpha while a popup is open and to restore
     * 1.0 on dismiss.
     */
    private WindowManager.LayoutParams params;
    /**
     * Photo source popup; popupwindow2 is shared by the time and delivery type popups, each
     * opening replacing the previous reference.
     */
    private UploadPopupwindow popupwindow;
    private UploadPopupwindow popupwindow2;
    /**
     * Chooses which field showBaseDialog's OK button writes: 1101 phone, 1102 average spend, 1103
     * merchant delivery fee, 1104 minimum order price. It is read when OK is clicked, so it must
     * be set before the dialog opens.
     */
    private int dialogType;
    /**
     * 1101 means the time picker sets the start time; any other value sets the end time.
     */
    private int timeType;
    /**
     * Business hours as "HH:mm" text from the server or the picker; both must be non-empty to
     * save.
     */
    private String businessHoursBegin;
    private String businessHoursEnd;
    /**
     * Kept as the raw typed text and sent unconverted; empty until shop info loads.
     */
    private String personOfPrice = "";
    /**
     * Everything the grid shows: first the imgList.size() already-uploaded URLs, then local file
     * paths still to upload, then a trailing "" that serves as the add slot.
     */
    List<String> imgs = new ArrayList<>();
    /**
     * URLs only; equals the head of imgs and is what the save sends as environmentImg.
     */
    List<String> imgList = new ArrayList<>();
    /**
     * Merchant delivery fee, read from the server only when deliverySelf is true.
     */
    private double priceDeliverySelf;
    /**
     * Minimum order price; 0 blocks saving unless runType is 1201.
     */
    private double priceDeliveryBegin;
    /**
     * threeTypeId of 0 means no business type chosen, and the save then leaves it out.
     */
    private int sendType, threeTypeId;
    private boolean deliverySelf;
    private double sendPrice;
    /**
     * 1201 hides the takeout section and drops the delivery fields from both validation and the
     * save; 1101 and 1301 show that section.
     */
    private int runType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_management;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("店铺管理");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");

        // Fetches the upload token. On failure uploadPhoto stays null, and every later upload
        // stops at its null check with a toast.
        Call<HttpBaseBean<UploadPhoto>> call = RetrofitFactory.getInstance(this)
                .upLoadPhoto();
        new BaseCallback<UploadPhoto>(call)
                .handleResponse(new BaseCallback.ResponseListener<UploadPhoto>() {
                    @Override
                    public void onSuccess(UploadPhoto photo, String info) {
                        uploadPhoto = photo;
                    }

                    @Override
                    public void onFailure(String info) {

                    }
                });

        initPhotoPick();
    }

    private void initPhotoPick() {
        photoAdapter = new PhotoGridviewAdapter(this);
        mGridView.setAdapter(photoAdapter);
        // Adds the add slot only when the list is empty, so the grid has one before shop info
        // arrives; initData later rebuilds imgs anyway.
        if (imgs.size() == 0) {

            imgs.add("");
        }
        photoAdapter.SetData(imgs);

        photoAdapter.SetOnCLickItme(new PhotoGridviewAdapter.SetItmeOnClickListener() {
            @Override
            public void ItmeonClickListener(int i) {
                // imgs includes the add slot, so the allowance 11 - size caps photos at 10.
                // Example: size 1 (no photos) allows 10; size 8 (7 photos) allows 3; at 10 photos
                // size is 11 and the toast shows.
                if (imgs.size() < 11) {
                    ImageSelector.builder()
                            .useCamera(true)
                            .setSingle(false)
                            .setViewImage(true)
                            .setMaxSelectCount(11 - imgs.size())
                            .start(ShopManagementActivity.this, REQUEST_CODE);
                } else
                    showToast("最多只能上传10张");
            }

            @Override
            public void ItmeonDelete(int i) {
                // The condition means i <= imgList.size() - 1, i.e. the item is an uploaded URL.
                // Removing it from imgList too keeps imgList equal to the head of imgs. Example:
                // imgList [u1,u2], imgs [u1,u2,p1,""]; deleting index 2 removes only p1.
                if (imgList.size() - 1 == i || imgList.size() - 1 > i) {
                    imgList.remove(i);
                }

                imgs.remove(i);
                photoAdapter.SetData(imgs);
                // Setting the adapter again rebinds the grid to the changed list.
                mGridView.setAdapter(photoAdapter);
            }
        });
    }

    /**
     * Request code for the multi-image selector, handled in onActivityResult; PERMISSION_STATE
     * uses the same number but arrives through the permission callback instead.
     */
    private static final int REQUEST_CODE = 200;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Loads the current shop profile; a failed request leaves the screen with its empty
        // defaults.
        Call<HttpBaseBean<ShopInfo>> call = RetrofitFactory.getInstance(context)
                .getShopInfo();

        new BaseCallback<ShopInfo>(call)
                .handleResponse(new BaseCallback.ResponseListener<ShopInfo>() {
                    @Override
                    public void onSuccess(ShopInfo shopInfo, String info) {
                        if (shopInfo != null) {
                            tvShopName.setText(shopInfo.getName());
                            // Stored so a save without a new logo resends the current URL.
                            logo = shopInfo.getLogo();
                            Glide.with(context)
                                    .load(logo)
                                    .into(ivLogo);
                            boolean isShopRun = shopInfo.isShopRun();
                            if (isShopRun) {
                                tvShopStatus.setText("营业中");
                            } else
                                tvShopStatus.setText("打烊中");
                            tvAddress.setText(shopInfo.getRegionStr());
                            phone = shopInfo.getPhone();
                            tvPhone.setText(phone);
                            introl = shopInfo.getIntroduce();
                            if (!TextUtils.isEmpty(introl)) {
                                etIntrol.setText(introl);
                                etIntrol.setSelection(introl.length());
                            }

                            runType = shopInfo.getRunType();
                            // Only 1201 hides the takeout section; other codes leave its
                            // visibility as declared in the layout.
                            if (runType == 1101) {
                                llTakeout.setVisibility(View.VISIBLE);
                            } else if (runType == 1201) {
                                llTakeout.setVisibility(View.GONE);
                            } else if (runType == 1301) {
                                llTakeout.setVisibility(View.VISIBLE);
                            }

                            String runTypeName = shopInfo.getRunTypeName();
                            tvBusinesType.setText(runTypeName);
                            threeTypeId = shopInfo.getRunTypeThreeId();
                            businessHoursBegin = shopInfo.getShopRunBegin();
                            businessHoursEnd = shopInfo.getShopRunEnd();
                            tvStartTime.setText(businessHoursBegin);
                            tvEndTime.setText(businessHoursEnd);
                            personOfPrice = shopInfo.getPriceAverage();
                            tvPersonOfPrice.setText("￥  " + personOfPrice);
                            deliverySelf = shopInfo.isDeliverySelf();
                            // The fee is read only for merchant delivery; otherwise
                            // priceDeliverySelf keeps its previous value, 0 on first load.
                            if (deliverySelf) {
                                priceDeliverySelf = shopInfo.getPriceDeliverySelf();

                                tvSendType.setText("商家配送￥" + priceDeliverySelf);
                            } else {
                                tvSendType.setText("平台配送");
                            }
                            priceDeliveryBegin = shopInfo.getPriceDeliveryBegin();
                            tvSendPrice.setText("￥ " + priceDeliveryBegin);
                            // imgList is replaced by the server's URLs and imgs is rebuilt as
                            // those URLs plus the add slot, dropping any paths picked before the
                            // load finished.
                            imgList = shopInfo.getEnvironmentImg();
                            imgs.clear();
                            imgs.addAll(imgList);
                            imgs.add("");
                            photoAdapter.SetData(imgs);
                            mGridView.setAdapter(photoAdapter);
                        }
                    }

                    @Override
                    public void onFailure(String info) {

                    }
                });

    }

    @OnClick({R.id.tv_end_time, R.id.tv_start_time, R.id.tv_busines_type,
            R.id.tv_back, R.id.tv_phone, R.id.tv_send_type, R.id.tv_right,
            R.id.iv_logo, R.id.tv_person_of_price, R.id.tv_send_price})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_phone:
                // Each dialog case sets dialogType first, because showBaseDialog and its OK
                // listener branch on it.
                dialogType = 1101;
                showBaseDialog("请输入店铺电话");
                break;
            case R.id.tv_start_time:
                timeType = 1101;
                showTimePopWindow();
                break;
            case R.id.tv_end_time:
                timeType = 1102;
                showTimePopWindow();
                break;
            case R.id.tv_busines_type:
                Intent intent = new Intent(this, ThreeShopTypeActivity.class);
                // Result comes back with request code 2, where onActivityResult sets the label and
                // threeTypeId.
                intent.putExtra("runType",runType);
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_send_type:
                showTypePopWindow();
                break;
            case R.id.tv_right:
                requestCommotShop();
                break;
            case R.id.iv_logo:
                showPermission();
                break;
            case R.id.tv_person_of_price:
                dialogType = 1102;
                showBaseDialog("请输入人均消费");
                break;
            case R.id.tv_send_price:
                dialogType = 1104;
                showBaseDialog("请输起送价格");
                break;
        }
    }

    /**
     * Validates phone, start time, end time and, for non-1201 shops, the minimum order price, in
     * that order; the first failure shows a toast and nothing is sent.
     */
    private void requestCommotShop() {
        introl = etIntrol.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入店铺电话");
            return;
        }

        if (TextUtils.isEmpty(businessHoursBegin)) {
            showToast("请选择开始时间");
            return;
        }

        if (TextUtils.isEmpty(businessHoursEnd)) {
            showToast("请选择结束时间");
            return;
        }


        // Shops of type 1201 have no takeout section, so the minimum order price is not required
        // for them.
        if (runType!=1201&&priceDeliveryBegin==0) {
            showToast("请输入起送价格");
            return;
        }




        // Both lists are empty only if the add slot is missing; then the save goes out directly.
        if (imgList.size() < 1 && imgs.size() < 1) {
            showProgressDialog();
            requestCommit();
        } else {
            showProgressDialog();
            // The difference counts local paths plus the add slot. Example: imgList [u1,u2], imgs
            // [u1,u2,p1,p2,""] gives 5 - 2 = 3 > 1, so p1 at index 2 is uploaded first; a
            // difference of 1 means nothing is left to upload.
            if (imgs.size() - imgList.size() > 1)
                uploadEnvironmentImg(imgs.get(imgList.size()));
            else
                requestCommit();
        }
    }

    /**
     * Uploads imgs.get(imgList.size()) and calls itself until every local path has become a URL,
     * then saves. Needs uploadPhoto, which is set only when the token request in initViews
     * succeeds; without it, or when an upload fails, the save stops with a message.
     */
    private void uploadEnvironmentImg(String picturePath) {
        if (uploadPhoto == null) {
            dismissProgressDialog();
            showToast("图片上传失败，请稍后再试");
            return;
        }
        String Qn_token = uploadPhoto.getToken();
        String folderPath = uploadPhoto.getFolderPath();
        String visitPrefix = uploadPhoto.getVisitPrefix();
        // A new UploadManager is built for each photo, configured from UploadConfig.get().
        final UploadManager uploadManager = new UploadManager(UploadConfig.get());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Key is folderPath + "icon_" + a 17-digit time to the millisecond.
        String key = folderPath + "icon_" + sdf.format(new Date());
        // The compressed file is uploaded, not the picked original.
        File file = ImageCompress.CompressPic(new File(picturePath), context);
        uploadManager.put(file, key, Qn_token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // The public URL is visitPrefix + key. Appending in order means the
                            // next path to upload always sits at imgs index imgList.size().
                            String img = visitPrefix + key;
                            imgList.add(img);
                            // A difference of 1 means only the add slot remains beyond imgList, so
                            // all photos are URLs and the save can go out.
                            if (imgs.size() - imgList.size() == 1) {
                                requestCommit();
                                Log.e("complete", "complete: 处理完成");
                            } else {
                                Log.e("complete", "complete: " + (imgs.size() - imgList.size()));
                                uploadEnvironmentImg(imgs.get(imgList.size()));
                            }
                        } else {
                            // imgList is unchanged on failure, so the next save uploads the same
                            // path again.
                            dismissProgressDialog();
                            showToast("图片上传失败，请稍后再试");
                        }
                    }
                }, null);
    }


    /**
     * Sends the current field values; introl is refreshed only in requestCommotShop, so this runs
     * after it.
     */
    private void requestCommit() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("logo", logo);
        ajaxParams.put("phone", phone);
        ajaxParams.put("shopRunBegin", businessHoursBegin);
        ajaxParams.put("shopRunEnd", businessHoursEnd);
        // 0 means no business type was chosen, so the key is left out.
        if (threeTypeId != 0)
            ajaxParams.put("threeTypeId", threeTypeId);
        ajaxParams.put("priceAverage", personOfPrice);
        // Only imgList goes out, so local paths never reach the server.
        ajaxParams.put("environmentImg", imgList);
        ajaxParams.put("introduce", introl);
        // Delivery fields are skipped for 1201 shops, matching the hidden takeout section.
        if (runType!=1201) {
            ajaxParams.put("deliverySelf", deliverySelf);
            ajaxParams.put("priceDeliverySelf", priceDeliverySelf);
            ajaxParams.put("priceDeliveryBegin",priceDeliveryBegin);
        }

        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();

        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(context)
                .editShopInfo(urlParams);

        new BaseCallback(call)
                .handleResponse(new BaseCallback.ResponseListener() {
                    @Override
                    public void onSuccess(Object o, String info) {
                        dismissProgressDialog();
                        showToast("保存成功");
                        // RESULT_OK tells the starting screen that the profile changed.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String info) {
                        // On failure the screen stays open; URLs already appended to imgList
                        // remain, so a retry uploads only the paths still after them.
                        dismissProgressDialog();
                        showToast(info);
                    }
                });
    }

    private void showTimePopWindow() {
        // Picks a business hour for the field chosen by timeType and writes it as "HH:mm".
        popupwindow2 = new UploadPopupwindow(context,
                R.layout.bussiness_time_layout, R.id.ll_bussiness_time, 1000);
        popupwindow2.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupwindow2.showAtLocation(findViewById(R.id.ll_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the activity window while the popup shows; the dismiss listener restores full
        // opacity.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupwindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        final TimePicker time_picker_start =
                popupwindow2.getContentView().findViewById(R.id.time_picker_start);
        TextView tvTime = popupwindow2.getContentView().findViewById(R.id.tv_time);
        if (timeType == 1101) {
            tvTime.setText("开始时间");
        } else
            tvTime.setText("结束时间");
        TextView tvOK = popupwindow2.getContentView().findViewById(R.id.tv_ok);
        // 24-hour mode gives hours 0 to 23, matching the two-digit format built below.
        time_picker_start.setIs24HourView(true);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hs = time_picker_start.getCurrentHour();
                int ms = time_picker_start.getCurrentMinute();
                // Pads single digits: hour 9 and minute 5 become "09:05"; 14 and 30 stay "14:30".
                if (hs < 10)
                    hourStart = "0" + hs;
                else
                    hourStart = hs + "";
                if (ms < 10)
                    minuteStart = "0" + ms;
                else
                    minuteStart = ms + "";

                if (timeType == 1101) {
                    businessHoursBegin = hourStart + ":" + minuteStart;
                    tvStartTime.setText(businessHoursBegin);
                } else {
                    businessHoursEnd = hourStart + ":" + minuteStart;
                    tvEndTime.setText(businessHoursEnd);
                }
                popupwindow2.dismiss();
            }
        });
    }

    private void showTypePopWindow() {
        // Offers merchant or platform delivery; both buttons report to this activity's onClick
        // through cases tv_type1 and tv_type2.
        popupwindow2 = new UploadPopupwindow(context,
                R.layout.bussiness_type_layout, R.id.ll_bussiness_type, 1000);
        popupwindow2.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupwindow2.showAtLocation(findViewById(R.id.ll_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupwindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });


        TextView tv1 = popupwindow2.getContentView().findViewById(R.id.tv_type1);
        TextView tv2 = popupwindow2.getContentView().findViewById(R.id.tv_type2);
        tv1.setText("商家配送");
        tv2.setText("平台配送");
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
    }

    /**
     * Reuses the dialog_delete_address layout with its title hidden, and uses msg as both the
     * input hint and the empty-input toast.
     */
    private void showBaseDialog(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_address,
                null, false);
        final EditText etMessage = view.findViewById(R.id.et_msg);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        etMessage.setHint(msg);
        // Price codes get a decimal number keyboard; phone (1101) keeps the default text input.
        if (dialogType == 1102 || dialogType == 1103 || dialogType == 1104) {
            etMessage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = etMessage.getText().toString().trim();
                // Empty input shows msg as a toast, leaves the value unchanged, and the dialog
                // still closes.
                if (TextUtils.isEmpty(result)) {
                    showToast(msg);
                } else {
                    switch (dialogType) {
                        case 1101:
                            phone = result;
                            tvPhone.setText(phone);
                            break;
                        case 1102:
                            tvPersonOfPrice.setText("￥  " + result);
                            personOfPrice = result;
                            break;
                        case 1103:
                            tvSendType.setText("商家配送￥" + result);
                            // The typed text is converted to double with 0.0 passed as the
                            // default.
                            priceDeliverySelf = ConvertUtil.convertToDouble(result, 0.0);
                            break;
                        case 1104:
                            tvSendPrice.setText("￥  " + result);
                            priceDeliveryBegin = ConvertUtil.convertToDouble(result, 0.0);
                            break;
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Request code for the permission request made by showPermission; onRequestPermissionsResult
     * reacts only to this code.
     */
    private int PERMISSION_STATE = 200;
    /**
     * Storage and camera permissions checked before the logo photo popup opens.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.CAMERA
    };

    /**
     * Scratch list rebuilt on every check to hold the permissions not yet granted.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Opens the photo popup at once if all three permissions are granted, otherwise requests only
     * the missing ones.
     */
    public void showPermission() {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (mPermissionList.isEmpty()) {
            showPopueWindow();
        } else {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(ShopManagementActivity.this, permissions, PERMISSION_STATE);
        }
    }

    /**
     * Rechecks each requested permission with checkSelfPermission instead of reading grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STATE) {
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);//添加还没授予的权限
                }
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                showPopueWindow();
            } else {
                // If any permission is still missing, showMissPermissionDialog runs instead of the
                // photo popup.
                showMissPermissionDialog();
            }
        }
    }

    /**
     * Shows the logo source popup (gallery, camera, cancel), dimming the window like the other
     * popups.
     */
    private void showPopueWindow() {
        popupwindow = new UploadPopupwindow(context,
                R.layout.photo_pop_layout, R.id.ll_photographs, 1000);
        popupwindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupwindow.showAtLocation(findViewById(R.id.ll_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        TextView photo_pop_select = popupwindow.getContentView().findViewById(R.id.photo_pop_select);
        TextView photo_pop_take = popupwindow.getContentView().findViewById(R.id.photo_pop_take);
        TextView photo_pop_cancel = popupwindow.getContentView().findViewById(R.id.photo_pop_cancel);

        photo_pop_select.setOnClickListener(this);
        photo_pop_take.setOnClickListener(this);
        photo_pop_cancel.setOnClickListener(this);
    }

    /**
     * Handles both the logo popup buttons and the delivery type buttons, since each popup
     * registers this activity as its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The permission request runs only when camera and storage are both denied, using code
            // 1, which onRequestPermissionsResult does not handle; the popup closes either way.
            case R.id.photo_pop_select:
                //去相册弹出框
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // Gallery pick uses request code 0; the returned content Uri is turned into a
                    // file path in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                }
                popupwindow.dismiss();
                break;
            case R.id.photo_pop_take:
                //去照相弹出框
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Creates the "image" directory in the external storage root so the camera app
                    // can write into it.
                    File appDir = new File(Environment.getExternalStorageDirectory(), "image");
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                    // Fixed file name, so every capture overwrites it, and onActivityResult case 1
                    // reads this same path.
                    File out = new File(Environment.getExternalStorageDirectory() + "/image/photo1.png");

                    Uri uri = Uri.fromFile(out);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".android7.fileprovider", out);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }

                    startActivityForResult(intent, 1);
                }

                popupwindow.dismiss();
                break;
            case R.id.photo_pop_cancel:
                popupwindow.dismiss();
                break;
            // Merchant delivery sets deliverySelf true before the fee dialog opens with code 1103;
            // cancelling that dialog keeps deliverySelf true with the previous fee.
            case R.id.tv_type1:
                sendType = 1101;
                popupwindow2.dismiss();
                dialogType = 1103;
                deliverySelf = true;
                showBaseDialog("请输入配送价格");
                break;
            // Platform delivery sets only the label and flag; priceDeliverySelf keeps its old
            // value but is still sent on save.
            case R.id.tv_type2:
                sendType = 1102;
                tvSendType.setText("平台配送");
                deliverySelf =false;
                popupwindow2.dismiss();
                break;
        }
    }

    /**
     * Upload token, storage folder and public URL prefix from the token request in initViews; null
     * until it succeeds.
     */
    private UploadPhoto uploadPhoto;

    //处理Activity返回的数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri selectedImage = data.getData();

                    if (selectedImage != null) {
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        // Reads the MediaStore DATA column for the picked Uri to get a file path
                        // that uploadLogo can compress.
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String imagePath = c.getString(columnIndex);
                        c.close();
                        uploadLogo(imagePath);
                    }
                    break;
                case 1:
                    // The camera wrote to this fixed path, so no data is read from the Intent.
                    String imagePath = Environment.getExternalStorageDirectory()
                            + "/image/photo1.png";
                    uploadLogo(imagePath);

                    break;

                case REQUEST_CODE:

                    ArrayList<String> images = data.getStringArrayListExtra("select_result");

                    for (int i = 0; i < images.size(); i++) {
                        // Inserting at size - 1 keeps the add slot last: [u1,""] with p1, p2
                        // becomes [u1,p1,""], then [u1,p1,p2,""].
                        imgs.add(imgs.size() - 1, images.get(i));
                    }

                    photoAdapter.SetData(imgs);
                    mGridView.setAdapter(photoAdapter);
                    photoAdapter.notifyDataSetChanged();

                    break;
                case 2:
                    String name = data.getStringExtra("name");
                    tvBusinesType.setText(name);
                    // objId defaults to -1 when the extra is absent.
                    threeTypeId = data.getIntExtra("objId", -1);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Uploads a new logo. logo changes only on success, so a failed upload keeps the previous URL
     * for the save. The progress dialog closes either way. Without the upload token nothing is
     * uploaded.
     */
    private void uploadLogo(String picturePath) {
        if (uploadPhoto == null) {
            showToast("图片上传失败，请稍后再试");
            return;
        }
        showProgressDialog();
        String Qn_token = uploadPhoto.getToken();
        String folderPath = uploadPhoto.getFolderPath();
        String visitPrefix = uploadPhoto.getVisitPrefix();
        final UploadManager uploadManager = new UploadManager(UploadConfig.get());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Same key scheme as environment photos: folderPath, "icon_", and the time to the
        // millisecond.
        String key = folderPath + "icon_" + sdf.format(new Date());
        File file = ImageCompress.CompressPic(new File(picturePath), context);
        uploadManager.put(file, key, Qn_token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // The new URL is shown at once but reaches the server only when the
                            // shop is saved.
                            logo = visitPrefix + key;
                            Glide.with(context)
                                    .load(logo)
                                    .into(ivLogo);
                        }
                        dismissProgressDialog();
                    }
                }, null);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };


}
