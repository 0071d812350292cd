/*
 * Lets a merchant create a takeout commodity, or edit one passed in the launching intent, with a
 * name, introduction, pack fee, discount, one-yuan flag, a list of specs and up to 10 photos.
 * Setup fetches a Qiniu upload token, builds the spec list and the photo grid, then fills every
 * field from the commodity when one is given. Photos live in two lists: imgs is what the grid
 * shows (uploaded URLs, then picked local paths, then an empty placeholder tile), and imgList
 * holds the uploaded URLs, so its size is the index in imgs of the next path to upload. Confirm
 * validates the form, uploads pending paths one by one through the handler, and only then posts
 * the commodity; success returns RESULT_OK and closes the screen.
 */
package com.dorrivik.mptcstore.ui.mine.takeout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.utils.ImageCompress;
import com.dorrivik.core.widget.NetstedGridView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.adapter.PhotoGridviewAdapter;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.Commodity;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Special;
import com.dorrivik.mptcstore.been.UploadPhoto;
import com.dorrivik.mptcstore.http.AjaxParams;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;
import com.dorrivik.mptcstore.http.UploadConfig;
import com.pacific.adapter.RecyclerAdapter;
import com.pacific.adapter.RecyclerAdapterHelper;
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
 * 添加商品
 */
public class AddCommodityActivity extends CTBaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_introl)
    EditText etIntrol;
    @BindView(R.id.et_pack_price)
    EditText etPackPrice;
    @BindView(R.id.et_discout)
    EditText etDiscout;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mGridView)
    NetstedGridView mGridView;

    private RecyclerAdapter<Special> adapter;

    /**
     * Specs shown in the list and sent as "spec"; each Special added here is the same object
     * handed to the adapter, so changing one and calling notifyDataSetChanged redraws its row.
     */
    List<Special> spce = new ArrayList<>();

    /**
     * Read from the intent extra, 0 when the extra is missing, and sent unchanged with the
     * commodity.
     */
    private int categoryId;
    private Context context;

    /**
     * Request code for the image selector, matched in onActivityResult.
     */
    private final static int REQUEST_CODE = 200;

    /**
     * -1 means a new commodity; editing sets it from the passed commodity, and only then is it
     * sent as objId.
     */
    private int objId = -1;

    /**
     * Form values captured when confirm is pressed; requestAddCommodity reads them after the
     * uploads finish, so the request carries the values as they were at confirm.
     */
    private String name, introl, packPrice, dis;
    private boolean activityOneYuan;
    /**
     * Row being edited in the spec dialog, or -1; a row click sets it right before
     * showBaseDialog(true), which reads spce at this index.
     */
    private int adapterPosition = -1;

    @BindView(R.id.tv_onebuy_info)
    TextView tvOnebuyInfo;
    @BindView(R.id.tv_isonebuy)
    TextView tvIsonebuy;

    private UploadPopupwindow popupwindow;
    private WindowManager.LayoutParams params;

    private boolean isOneBuy = false;
    private PhotoGridviewAdapter photoAdapter;
    /**
     * Upload token, folder path and URL prefix from initQnBase; stays null until that request
     * succeeds.
     */
    private UploadPhoto uploadPhoto;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_commodity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        context = this;
        tvTitle.setText("添加商品");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确认");
        categoryId = getIntent().getIntExtra("categoryId", 0);
        Commodity commodity = (Commodity) getIntent().getSerializableExtra("commodity");
        // The token request starts now, so it can answer while the form is filled in; upload()
        // stops if it has not.
        initQnBase();
        initSpecial();
        // initPhotoPick runs before the prefill below, so imgs already holds the placeholder tile;
        // that is why the edit path clears imgs before rebuilding it.
        initPhotoPick();
        if (commodity != null) {
            tvTitle.setText("修改商品");
            objId = commodity.getObjId();
            etName.setText(commodity.getName());
            // Puts the cursor after the prefilled name.
            etName.setSelection(etName.getText().toString().length());
            etIntrol.setText(commodity.getIntroduce());
            etPackPrice.setText(commodity.getPricePack() + "");
            etDiscout.setText(commodity.getPriceDiscount() + "");
            activityOneYuan = commodity.isActivityOneYuan();
            if (activityOneYuan) {
                tvIsonebuy.setText("是");
            } else {
                tvIsonebuy.setText("否");
            }
            // Each stored spec becomes a Special, so the list, the dialog and the request all work
            // on one type.
            List<Commodity.SpceBean> data = commodity.getSpce();
            for (int i = 0; i < data.size(); i++) {
                Special special = new Special();
                special.setSpecName(data.get(i).getName());
                special.setSpecPrice(data.get(i).getPrice());
                spce.add(special);
            }
            adapter.addAll(spce);
            // imgList takes the stored URLs, all counted as uploaded, and imgs becomes those URLs
            // plus the placeholder; e.g. 3 URLs give imgs size 4, and 4 - 3 = 1 lets an unchanged
            // edit send the request without uploading.
            imgList = commodity.getImgs();
            imgs.clear();
            imgs.addAll(imgList);
            imgs.add("");
            photoAdapter.SetData(imgs);
            mGridView.setAdapter(photoAdapter);

        }


    }

    /**
     * 获取七牛token
     */
    private void initQnBase() {
        Call<HttpBaseBean<UploadPhoto>> call = RetrofitFactory.getInstance(this).upLoadPhoto();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<UploadPhoto>() {
            @Override
            public void onSuccess(UploadPhoto uploadPhoto, String info) {
                // On failure nothing is stored, so uploadPhoto stays null.
                AddCommodityActivity.this.uploadPhoto = uploadPhoto;
            }

            @Override
            public void onFailure(String info) {

            }
        });
    }

    private void initSpecial() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter<Special>(this, R.layout.item_commodity_special, spce) {
            @Override
            protected void convert(final RecyclerAdapterHelper helper, Special item) {
                // Row text is the name, a non-breaking space, a space, the yuan sign and the
                // price.
                helper.setText(R.id.tv_name, item.getSpecName() + "\u00a0 ￥" + item.getSpecPrice());
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, so it stays right
                        // after earlier rows are removed; the same index is removed from the
                        // adapter and spce to keep them aligned.
                        int position = helper.getAdapterPosition();
                        adapter.removeAt(position);
                        spce.remove(position);
                    }
                });
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers the clicked row, then opens the spec dialog in edit mode for
                        // it.
                        adapterPosition = helper.getAdapterPosition();
                        showBaseDialog(true);
                    }
                });

            }
        };
        mRecyclerView.setAdapter(adapter);

    }

    private void initPhotoPick() {
        photoAdapter = new PhotoGridviewAdapter(this);
        mGridView.setAdapter(photoAdapter);
        // Adds the placeholder only when imgs is empty, so the grid starts with a single add tile.
        if (imgs.size() == 0)
            imgs.add("");
        photoAdapter.SetData(imgs);
        photoAdapter.SetOnCLickItme(new PhotoGridviewAdapter.SetItmeOnClickListener() {
            @Override
            public void ItmeonClickListener(int i) {
                // imgs includes the placeholder, so a size below 11 means fewer than 10 photos;
                // the selector may return 11 - size more, e.g. 3 photos make size 4 and allow 7,
                // reaching 10.
                if (imgs.size() < 11) {
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(11 - imgs.size()) // 图片的最大选择数量
                            .start(AddCommodityActivity.this, REQUEST_CODE); // 打开相册
                } else {
                    showToast("最多只能上传10张");
                }
            }

            @Override
            public void ItmeonDelete(int i) {
                // An index below imgList.size() is an uploaded URL, so it is dropped from imgList
                // as well; a higher index is a pending local path that lives only in imgs. Keeping
                // both lists aligned matters because imgList.size() picks the next upload.
                if (imgList.size() - 1 == i) {
                    imgList.remove(i);

                } else if (imgList.size() - 1 > i) {
                    imgList.remove(i);
                }
                imgs.remove(i);
                photoAdapter.SetData(imgs);
                mGridView.setAdapter(photoAdapter);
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
     * Opens the spec dialog: with isReset it edits the row at adapterPosition, otherwise it
     * appends a new spec.
     */
    private void showBaseDialog(boolean isReset) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_special, null, false);
        EditText etName = view.findViewById(R.id.et_name);
        EditText etPrice = view.findViewById(R.id.et_price);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        if (isReset) {
            tvTitle.setText("修改规格");
            etName.setText(spce.get(adapterPosition).getSpecName());
            etPrice.setText(spce.get(adapterPosition).getSpecPrice() + "");
            etName.setSelection(etName.getText().toString().length());
        }
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String price = etPrice.getText().toString().trim();
                // Both name and price must be non-empty after trimming; otherwise the dialog stays
                // open with a hint.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入规格名称");
                } else if (TextUtils.isEmpty(price)) {
                    showToast("请输入价格");
                } else {
                    if (isReset) {
                        // The edited Special is the object the adapter shows, so setting its
                        // fields and notifying redraws the row; adapterPosition then goes back to
                        // -1.
                        spce.get(adapterPosition).setSpecName(name);
                        spce.get(adapterPosition).setSpecPrice(ConvertUtil.convertToDouble(price, 0));
                        adapter.notifyDataSetChanged();
                        adapterPosition = -1;
                        dialog.dismiss();
                    } else {
                        Special bean = new Special();
                        bean.setSpecName(name);
                        bean.setSpecPrice(ConvertUtil.convertToDouble(price, 0));
                        // New specs go to both spce and the adapter, which keeps the indexes used
                        // by the delete handler aligned.
                        spce.add(bean);
                        adapter.add(bean);
                        dialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Back closes the screen, the add-spec link opens an empty spec dialog, the one-yuan field
     * opens the yes/no popup, and the confirm text starts saving; ids not in the switch do
     * nothing.
     */
    @OnClick({2131296686, 2131296785, 2131296679, 2131296754, 2131296736})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_add_spel:
                showBaseDialog(false);
                break;
            case R.id.tv_isonebuy:
                showTypePopWindow();
                break;
            case R.id.tv_right:
                addCommodity();
                break;
        }
    }

    /**
     * 选择类别弹窗
     */
    private void showTypePopWindow() {

        popupwindow = new UploadPopupwindow(context, R.layout.bussiness_type_layout, R
                .id.ll_bussiness_type, 1000);
        //  设置PopupWindow的高度
        popupwindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //  从底部弹出
        popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER, 0, 0);

        //设置背景变暗
        params = getWindow().getAttributes();
        // The window is dimmed to 70% opacity while the popup is open, and the dismiss listener
        // restores full opacity however the popup closes.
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

        TextView tvType1 = popupwindow.getContentView().findViewById(R.id.tv_type1);
        TextView tvType2 = popupwindow.getContentView().findViewById(R.id.tv_type2);
        tvType1.setText("是");
        tvType2.setText("否");


        // Both options route to this activity's onClick below.
        tvType1.setOnClickListener(this);
        tvType2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class's onClick runs first; only the two popup options are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_type1:
                // activityOneYuan is the value sent with the commodity; the label shows the choice
                // and the popup closes.
                isOneBuy = true;
                tvIsonebuy.setText("是");
                activityOneYuan = true;
                popupwindow.dismiss();

                break;
            case R.id.tv_type2:
                isOneBuy = false;
                tvIsonebuy.setText("否");
                activityOneYuan = false;
                popupwindow.dismiss();
                break;

        }
    }

    /**
     * Grid list: uploaded URLs first, then picked local paths, then one empty placeholder tile
     * that stays last.
     */
    List<String> imgs = new ArrayList<>();
    /**
     * URLs already uploaded or loaded from the edited commodity; its size is the index in imgs of
     * the next path to upload.
     */
    List<String> imgList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    for (int i = 0; i < images.size(); i++) {
                        // Each path is inserted just before the placeholder, keeping it last: imgs
                        // [u1, ""] with picks [p1, p2] becomes [u1, p1, ""] and then [u1, p1, p2,
                        // ""].
                        imgs.add(imgs.size() - 1, images.get(i));
                    }
                    photoAdapter.SetData(imgs);
                    mGridView.setAdapter(photoAdapter);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    //添加商品和规格
    private void addCommodity() {
        name = etName.getText().toString().trim();
        introl = etIntrol.getText().toString().trim();
        dis = etDiscout.getText().toString().trim();
        packPrice = etPackPrice.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast("请输入商品名称");
        } else if (TextUtils.isEmpty(introl)) {
            showToast("请输入商品简介");
        } else if (TextUtils.isEmpty(packPrice)) {
            showToast("请输入打包费用");
        } else if (imgList.size() < 1 && imgs.size() < 2) {
            showToast("请上传商品图片");
        } else if (spce.size() < 1) {
            showToast("请添加商品规格");
        } else if (ConvertUtil.convertToDouble(dis, 10) > 10) {
            showToast("请输入正确折扣");
        } else {
            showProgressDialog();
            // More than one entry beyond imgList means at least one local path plus the
            // placeholder is pending; e.g. imgs [u1, p1, p2, ""] and imgList [u1] give 4 - 1 = 3,
            // so uploading starts at index 1, which is p1.
            if (imgs.size() - imgList.size() > 1) {
                upload(imgs.get(imgList.size()));
            } else {
                requestAddCommodity();
            }

        }
    }

    private void upload(String Path) {
        // Without the upload token (its request failed or has not answered) the save stops here.
        if (uploadPhoto == null) {
            dismissProgressDialog();
            showToast("图片上传失败，请稍后再试");
            return;
        }
        String Qn_token = uploadPhoto.getToken();
        final String folderPath = uploadPhoto.getFolderPath();
        final String visitPrefix = uploadPhoto.getVisitPrefix();
        UploadManager uploadManager = new UploadManager(UploadConfig.get());
        // The object key is the folder path plus "icon_" and the current time to the millisecond.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        final String obj = folderPath + "icon_" + df.format(new Date());
        File photoFile = new File(Path);
        // The picked file is compressed before it is sent.
        File file = ImageCompress.CompressPic(photoFile, context);
        uploadManager.put(file, obj, Qn_token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    // The stored URL is the visit prefix plus the key the upload returns.
                    String img = visitPrefix + key;
                    imgList.add(img);
                    // A difference of 1 means only the placeholder remains beyond imgList, so
                    // every photo is uploaded and the commodity can be sent.
                    if (imgs.size() - imgList.size() == 1) {
                        requestAddCommodity();
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else {
                    // imgList did not grow, so the next save uploads the same path again.
                    dismissProgressDialog();
                    showToast("图片上传失败，请稍后再试");
                }
            }
        }, null);
    }

    /**
     * Uploads run one at a time. Each successful upload with more to go posts here, and the next
     * path is always taken at index imgList.size().
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is built with no Looper argument while the activity is constructed, so
            // this runs on the main thread's queue; the index comes from imgList when the message
            // is handled.
            upload(imgs.get(imgList.size()));
        }
    };

    //添加商品
    private void requestAddCommodity() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("categoryId", categoryId);
        ajaxParams.put("name", name);
        ajaxParams.put("introduce", introl);
        ajaxParams.put("spec", spce);
        // imgList holds the uploaded URLs, those loaded from an edited commodity first and then
        // new ones in upload order.
        ajaxParams.put("imgs", imgList);
        ajaxParams.put("activityOneYuan", activityOneYuan);
        ajaxParams.put("pricePack", ConvertUtil.convertToDouble(packPrice, 0));
        ajaxParams.put("priceDiscount", ConvertUtil.convertToDouble(dis, 10));
        // objId is added only when editing an existing commodity.
        if (objId != -1) {
            ajaxParams.put("objId", objId);
        }
        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();

        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).addCommodity(urlParams);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String info) {
                dismissProgressDialog();
                showToast(info);
                dismissProgressDialog();
                // Returns RESULT_OK to the launching screen before closing.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String info) {
                // The uploaded URLs stay in imgList, so a new confirm uploads only paths not yet
                // sent and then retries the request.
                dismissProgressDialog();
                showToast(info);
            }
        });
    }

}
