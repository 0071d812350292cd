/*
 * Shows a form for creating a group-buy commodity, or for editing one when the starting intent
 * carries a nonzero objId; in that case getCommodity loads the saved values into the fields, the
 * two lists and the photo grid. Spec items (name, number, price) and description lines are kept in
 * goods and description and edited through dialogs built on one shared layout. Five yes/no flags
 * share one popup whose target is chosen by yesNoField, and the usable weekdays are kept as seven
 * 0/1 flags in list. Photos live in imgs: first the URLs already uploaded (mirrored in imgList),
 * then local paths, then a trailing empty entry. On save, addCommodity validates the form and
 * uploads local photos one at a time through upload and handler; requestAddCommodity sends every
 * field once no photos are left to upload.
 */
package com.dorrivik.mptcstore.ui.mine.groupbuy;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.dorrivik.core.utils.ConvertUtil;
import com.dorrivik.core.utils.ImageCompress;
import com.dorrivik.core.widget.CustomDatePicker;
import com.dorrivik.core.widget.EmptyView;
import com.dorrivik.core.widget.NetstedGridView;
import com.dorrivik.core.widget.UploadPopupwindow;
import com.dorrivik.mptcstore.R;
import com.dorrivik.mptcstore.adapter.PhotoGridviewAdapter;
import com.dorrivik.mptcstore.base.CTBaseActivity;
import com.dorrivik.mptcstore.been.GBCommodityDetail;
import com.dorrivik.mptcstore.been.HttpBaseBean;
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
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 添加团购商品
 */
public class AddGroupbuyCommodityActivity extends CTBaseActivity {
    /**
     * Request code passed to ImageSelector.start and matched in onActivityResult to pick up the
     * chosen photo paths.
     */
    private static final int REQUEST_CODE = 200;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ll_main)
    LinearLayout llMain;
    @BindView(R.id.tv_first)
    TextView tvFirst;
    private Context context;

    @BindView(R.id.tv_priceTotal)
    TextView tvPriceTotal;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mRecyclerView2)
    RecyclerView mRecyclerView2;

    /**
     * Adapter for the spec list; the add, edit and delete handlers keep its items in step with
     * goods, because requestAddCommodity sends goods rather than the adapter's contents.
     */
    private RecyclerAdapter<GBCommodityDetail.GoodsBean> adapter;
    /**
     * Adapter for the description lines, kept in step with description the same way.
     */
    private RecyclerAdapter<String> adapter2;
    /**
     * Spec items and description lines that requestAddCommodity sends; getCommodity replaces both
     * fields with the loaded lists.
     */
    List<GBCommodityDetail.GoodsBean> goods = new ArrayList<>();
    List<String> description = new ArrayList<>();

    /**
     * Usable weekdays, with Monday at index 0 through Sunday at index 6, where 1 means usable. All
     * seven start set; the array is overwritten by the loaded useDate and by the weekday popup,
     * and is sent as useDate.
     */
    int[] list = {1, 1, 1, 1, 1, 1, 1};
    @BindView(R.id.iv_recommend)
    ImageView ivRecommend;
    @BindView(R.id.tv_reserve)
    TextView tvReserve;
    @BindView(R.id.tv_retreat)
    TextView tvRetreat;
    @BindView(R.id.tv_shelf)
    TextView tvShelf;
    @BindView(R.id.tv_useDate)
    TextView tvUseDate;
    @BindView(R.id.tv_spike)
    TextView tvSpike;
    @BindView(R.id.ll_spike)
    LinearLayout llSpike;
    @BindView(R.id.tv_spikeBeginTime)
    TextView tvSpikeBeginTime;
    @BindView(R.id.tv_spikeEndTime)
    TextView tvSpikeEndTime;
    @BindView(R.id.tv_isonebuy)
    TextView tvIsonebuy;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    @BindView(R.id.et_introl)
    EditText etIntrol;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_priceDiscount)
    EditText etPriceDiscount;
    @BindView(R.id.et_numTotal)
    EditText etNumTotal;
    @BindView(R.id.tv_onebuy_info)
    TextView tvOnebuyInfo;

    /**
     * Window attributes whose alpha drops to 0.7 while a popup is shown and returns to 1 when the
     * popup is dismissed.
     */
    private WindowManager.LayoutParams params;

    private UploadPopupwindow popupwindow;
    private UploadPopupwindow popupwindow2;

    /**
     * Which flag the shared yes/no popup sets: 1 reserve, 2 retreat, 3 shelf, 4 spike, 5
     * activityOneYuan. onViewClicked sets it just before showTypePopWindow, and onClick reads it
     * when an option is tapped.
     */
    private int yesNoField;
    /**
     * Flags sent by requestAddCommodity. Each starts false and is loaded in getCommodity; all but
     * recommend change through the yes/no popup, while recommend is toggled directly by
     * iv_recommend.
     */
    private boolean shelf, recommend, reserve, retreat, spike, activityOneYuan;
    private int objId;
    /**
     * Sum of the spec prices, recomputed in showBaseDialog; getCommodity sets it from the loaded
     * value.
     */
    private double priceTotal;
    /**
     * Form values that addCommodity copies from the inputs and requestAddCommodity reads later,
     * possibly after the uploads finish. The spike times stay null until picked and are set back
     * to null when spike is turned off.
     */
    private String name, introl, priceDiscount, numTotal, spikeBeginTime, spikeEndTime;

    /**
     * Upload token, folder path and URL prefix from initQnBase; null until that request succeeds.
     */
    private UploadPhoto uploadPhoto;
    /**
     * Scratch values that onClick writes from the checkboxes and copies into list.
     */
    private int isCheck1, isCheck2, isCheck3, isCheck4, isCheck5, isCheck6, isCheck7;
    /**
     * toDatePicker sets these each time it opens the weekday popup, and onClick reads them when
     * that popup's OK is tapped, so they refer to the popup shown last.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;

    /**
     * Pickers for the spike start and end times, created in initEvent; their handlers write the
     * chosen string into spikeBeginTime or spikeEndTime and into the matching label.
     */
    private CustomDatePicker customDatePicker;
    private CustomDatePicker customDatePicker2;

    @BindView(R.id.mGridView)
    NetstedGridView mGridView;
    private PhotoGridviewAdapter photoAdapter;
    /**
     * Grid contents: uploaded URLs first, then local paths still to upload, then one empty string
     * kept as the last entry. The empty entry counts toward the 11-entry limit, so the grid holds
     * at most 10 photos.
     */
    List<String> imgs = new ArrayList<>();
    /**
     * URLs already uploaded, in the same order as the first entries of imgs. imgList.size() is
     * therefore the index in imgs of the next photo to upload, and this list is what
     * requestAddCommodity sends as imgs.
     */
    List<String> imgList = new ArrayList<>();

    /**
     * Index of the spec (adapterPosition) or description line (adapterPosition2) being edited. It
     * is set when a row is tapped, read by the edit dialog, and set to -1 after an edit is saved.
     */
    private int adapterPosition;
    private int adapterPosition2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_groupbuy_commodity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Giving focus to tvFirst keeps the EditTexts from taking the initial focus when the form
        // opens.
        context = this;
        tvFirst.setFocusable(true);
        tvFirst.setFocusableInTouchMode(true);
        tvFirst.requestFocus();

        mEmptyView.setVisibility(View.GONE);

        tvTitle.setText("添加商品");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        // A missing objId reads as 0, which means a new commodity: nothing is loaded and
        // requestAddCommodity leaves objId out.
        objId = getIntent().getIntExtra("objId", 0);
        if (objId != 0) {
            tvTitle.setText("修改商品");
        }

        // getCommodity's success handler uses adapter, adapter2 and photoAdapter, which the calls
        // below create, so it depends on the response arriving after initViews returns.
        getCommodity();

        // The upload settings are requested now because upload needs them and stops the save while
        // they are missing.
        initQnBase();
        initSpecial();
        initSpecialInfo();

        initPhotoPick();
    }

    /**
     * Loads an existing commodity into the form and does nothing for a new one. The empty view is
     * shown while loading; it switches to mode 1 on a null body and to mode 2 on a failure, and in
     * both cases a tap retries.
     */
    private void getCommodity() {
        if (objId == 0) {
            return;
        }

        mEmptyView.setVisibility(View.VISIBLE);
        showProgressDialog();
        Call<HttpBaseBean<GBCommodityDetail>> call = RetrofitFactory.getInstance(this).getGBCommodityDetail(objId);
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<GBCommodityDetail>() {
            @Override
            public void onSuccess(GBCommodityDetail bean, String info) {
                if (bean != null) {

                    etName.setText(bean.getName());
                    // Moves the cursor to the end of the loaded name.
                    etName.setSelection(bean.getName().length());

                    // The loaded spec and description lists replace the fields' lists and are
                    // added to the adapters, so later edits and deletes work on the loaded items.
                    goods = bean.getGoods();
                    adapter.addAll(goods);

                    description = bean.getDescription();
                    adapter2.addAll(description);

                    // priceTotal keeps the saved value, while the label below shows a sum of the
                    // loaded spec prices; for example, prices 30.0 and 20.5 show 50.5.
                    priceTotal = bean.getPriceTotal();

                    etPriceDiscount.setText(bean.getPriceDiscount() + "");

                    etNumTotal.setText(bean.getNumTotal() + "");

                    double priceTotals = 0.0d;
                    List<GBCommodityDetail.GoodsBean> goods = bean.getGoods();
                    for (int i = 0; i < goods.size(); i++) {
                        priceTotals += goods.get(i).getPrice();
                    }
                    tvPriceTotal.setText(priceTotals + "");

                    reserve = bean.isReserve();
                    if (reserve) {
                        tvReserve.setText("是");
                    } else {
                        tvReserve.setText("否");
                    }

                    retreat = bean.isRetreat();
                    if (retreat) {
                        tvRetreat.setText("是");
                    } else {
                        tvRetreat.setText("否");
                    }

                    shelf = bean.isShelf();
                    if (shelf) {
                        tvShelf.setText("是");
                    } else {
                        tvShelf.setText("否");
                    }

                    // Each returned flag is copied into list by index, so a shorter list leaves
                    // the later weekdays at their current values; setDiscountTime then rebuilds
                    // the label.
                    List<Integer> useDate = bean.getUseDate();
                    for (int i = 0; i < useDate.size(); i++) {
                        list[i] = useDate.get(i);
                    }
                    setDiscountTime(list);

                    recommend = bean.isRecommend();
                    if (recommend) {
                        ivRecommend.setImageResource(R.mipmap.bnt_receipt1);
                    } else {
                        ivRecommend.setImageResource(R.mipmap.bnt_receipt2);
                    }

                    // With spike on, the saved times are shown and kept for resending. With it off
                    // they are cleared, so the spike checks in addCommodity pass and no times are
                    // sent.
                    spike = bean.isSpike();
                    if (spike) {
                        tvSpike.setText("是");
                        llSpike.setVisibility(View.VISIBLE);
                        spikeBeginTime = bean.getSpikeBeginTime();
                        spikeEndTime = bean.getSpikeEndTime();
                        tvSpikeBeginTime.setText(spikeBeginTime);
                        tvSpikeEndTime.setText(spikeEndTime);
                    } else {
                        tvSpike.setText("否");
                        llSpike.setVisibility(View.GONE);
                        spikeBeginTime = null;
                        spikeEndTime = null;
                        tvSpikeBeginTime.setText("选择开始时间");
                        tvSpikeEndTime.setText("选择结束时间");
                    }

                    activityOneYuan = bean.isActivityOneYuan();
                    if (activityOneYuan) {
                        tvIsonebuy.setText("是");
                    } else {
                        tvIsonebuy.setText("否");
                    }

                    // imgList becomes the saved URL list, and imgs is rebuilt as those URLs plus
                    // the trailing empty entry; this sets up the prefix order that upload relies
                    // on.
                    imgList = bean.getImgs();
                    imgs.clear();
                    imgs.addAll(imgList);
                    imgs.add("");
                    photoAdapter.SetData(imgs);
                    mGridView.setAdapter(photoAdapter);

                    mEmptyView.setVisibility(View.GONE);
                } else {
                    initEmptyView(1);
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(String info) {
                dismissProgressDialog();
                showToast(info);
                initEmptyView(2);
            }
        });

    }

    /**
     * Shows the empty view in the given mode and makes a tap on it repeat the load.
     */
    private void initEmptyView(int mode) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setMode(mode);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommodity();
            }
        });
    }

    @Override
    protected void initEvent() {
        // The handlers of both pickers store the picked string and show it; onViewClicked opens
        // each picker at the current time or at the time already shown.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                spikeBeginTime = time;
                tvSpikeBeginTime.setText(spikeBeginTime);
            }
        }, "1895-01-01 00:00", "2030-12-31 00:00");
        customDatePicker.showSpecificTime(true);
        customDatePicker.setIsLoop(true);
        customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                spikeEndTime = time;
                tvSpikeEndTime.setText(spikeEndTime);
            }
        }, "1895-01-01 00:00", "2030-12-31 00:00");
        customDatePicker2.showSpecificTime(true);
        customDatePicker2.setIsLoop(true);
    }

    @Override
    protected void initData() {

    }

    /**
     * Fetches the token, folder path and URL prefix that upload needs. On a failure uploadPhoto
     * stays null, and upload then stops the save with a message.
     */
    private void initQnBase() {
        Call<HttpBaseBean<UploadPhoto>> call = RetrofitFactory.getInstance(this).upLoadPhoto();
        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener<UploadPhoto>() {
            @Override
            public void onSuccess(UploadPhoto bean, String info) {
                uploadPhoto = bean;
            }

            @Override
            public void onFailure(String info) {

            }
        });
    }

    /**
     * Sets up the spec list. Each row shows the name, then a no-break space and ¥, then the price.
     * The delete icon removes the row, and a tap on the row opens showBaseDialog for it.
     */
    private void initSpecial() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerAdapter<GBCommodityDetail.GoodsBean>(this, R.layout.item_commodity_special, goods) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, GBCommodityDetail.GoodsBean item) {
                helper.setText(R.id.tv_name, item.getName() + "\u00a0 ￥" + item.getPrice());
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than at bind time, so it stays
                        // correct after earlier rows have been removed.
                        int position = helper.getAdapterPosition();
                        adapter.removeAt(position);
                        // goods is updated as well because requestAddCommodity and the edit dialog
                        // read goods, not the adapter.
                        goods.remove(position);
                    }
                });

                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterPosition = helper.getAdapterPosition();
                        showBaseDialog(true);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Same pattern as initSpecial for the description lines: each row shows the text alone, and a
     * tap opens showInfoDialog.
     */
    private void initSpecialInfo() {
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        adapter2 = new RecyclerAdapter<String>(context, R.layout.item_commodity_special, description) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, String item) {
                helper.setText(R.id.tv_name, item);
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = helper.getAdapterPosition();
                        adapter2.removeAt(position);
                        description.remove(position);
                    }
                });

                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterPosition2 = helper.getAdapterPosition();
                        showInfoDialog(true);
                    }
                });
            }
        };
        mRecyclerView2.setAdapter(adapter2);
    }

    /**
     * Dialog for adding a spec, or for editing the one at adapterPosition when isReset is true. OK
     * checks name, then number, then price, and shows a message for the first empty one; a number
     * or price that doesn't parse becomes 0 or 0.0.
     */
    private void showBaseDialog(final boolean isReset) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_special, null, false);

        LinearLayout llNum = view.findViewById(R.id.ll_num);
        final EditText etName = view.findViewById(R.id.et_name);
        final EditText etNum = view.findViewById(R.id.et_num);
        final EditText etPrice = view.findViewById(R.id.et_price);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);

        // The shared dialog layout is used here with the number row shown.
        llNum.setVisibility(View.VISIBLE);

        if (isReset) {
            tvTitle.setText("修改规格");
            etName.setText(goods.get(adapterPosition).getName());
            etPrice.setText(goods.get(adapterPosition).getPrice() + "");
            etNum.setText(goods.get(adapterPosition).getNumber() + "");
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
                String numberStr = etNum.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    showToast("请输入规格名称");
                } else if (TextUtils.isEmpty(numberStr)) {
                    showToast("请输入数量");
                } else if (TextUtils.isEmpty(price)) {
                    showToast("请输入价格");
                } else {

                    int number = ConvertUtil.convertToInt(numberStr, 0);

                    // An edit changes the GoodsBean in goods in place and redraws the list; a new
                    // spec is added to both goods and the adapter.
                    if (isReset) {
                        goods.get(adapterPosition).setName(name);
                        goods.get(adapterPosition).setNumber(number);
                        goods.get(adapterPosition).setPrice(ConvertUtil.convertToDouble(price, 0.0));
                        adapter.notifyDataSetChanged();
                        adapterPosition = -1;
                        dialog.dismiss();
                    } else {
                        GBCommodityDetail.GoodsBean bean = new GBCommodityDetail.GoodsBean();
                        bean.setName(name);
                        bean.setNumber(number);
                        bean.setPrice(ConvertUtil.convertToDouble(price, 0.0));
                        goods.add(bean);
                        adapter.add(bean);
                        dialog.dismiss();
                    }

                }

                // The total is recomputed from the adapter on every OK tap, even when a field was
                // empty and nothing changed. For example, specs at 30.0 and 20.5 give 50.5, which
                // is stored in the field and shown.
                double priceTotal = 0;
                ArrayList<GBCommodityDetail.GoodsBean> all = adapter.getAll();
                for (int i = 0; i < all.size(); i++) {
                    priceTotal += all.get(i).getPrice();
                }
                AddGroupbuyCommodityActivity.this.priceTotal = priceTotal;
                tvPriceTotal.setText(priceTotal + "");

            }
        });
    }

    /**
     * Dialog for a description line that reuses the spec layout with the price row hidden. Only
     * the name field is read; an empty one shows a message and keeps the dialog open.
     */
    private void showInfoDialog(boolean isReset) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_special, null, false);

        final EditText etName = view.findViewById(R.id.et_name);

        LinearLayout ll_price = view.findViewById(R.id.ll_price);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);

        ll_price.setVisibility(View.GONE);

        if (isReset) {
            tvTitle.setText("修改规格");
            etName.setText(description.get(adapterPosition2));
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
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入规格名称");
                } else {
                    if (isReset) {
                        // An edit replaces the text at adapterPosition2 in both description and
                        // the adapter, so the two stay in step.
                        description.set(adapterPosition2, name);
                        adapter2.replaceAt(adapterPosition2, name);
                        adapterPosition2 = -1;
                        dialog.dismiss();
                    } else {
                        description.add(name);
                        adapter2.add(name);
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Opens the shared yes/no popup at the bottom of the main layout and dims the window until it
     * closes. Both options route to onClick, which uses yesNoField to decide which flag they set.
     */
    private void showTypePopWindow() {
        popupwindow = new UploadPopupwindow(context, R.layout.bussiness_type_layout, R.id.ll_bussiness_type, 1000);
        popupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params); //背景虚化
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });


        // 是/否选项
        TextView tvType1 = popupwindow.getContentView().findViewById(R.id.tv_type1);
        TextView tvType2 = popupwindow.getContentView().findViewById(R.id.tv_type2);
        tvType1.setText("是");
        tvType2.setText("否");
        tvType1.setOnClickListener(this);
        tvType2.setOnClickListener(this);
    }

    //选择可用日期
    private void toDatePicker() {
        // Opens the weekday popup; its OK routes to onClick, which reads the checkboxes stored
        // below.
        popupwindow2 = new UploadPopupwindow(context, R.layout.commodity_data_piacker, R.id.ll_bussiness_type, 1000);
        popupwindow2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupwindow2.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params); //背景虚化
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
        tvOk.setOnClickListener(this);
        checkBox1 = view.findViewById(R.id.checkbox_1);
        checkBox2 = view.findViewById(R.id.checkbox_2);
        checkBox3 = view.findViewById(R.id.checkbox_3);
        checkBox4 = view.findViewById(R.id.checkbox_4);
        checkBox5 = view.findViewById(R.id.checkbox_5);
        checkBox6 = view.findViewById(R.id.checkbox_6);
        checkBox7 = view.findViewById(R.id.checkbox_7);

        // Each checkbox starts from the matching entry of list, so reopening the popup shows the
        // current selection; any value other than 1 shows as unchecked.
        if (list[0] == 1) {
            checkBox1.setChecked(true);
        } else {
            checkBox1.setChecked(false);
        }
        if (list[1] == 1) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        if (list[2] == 1) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        if (list[3] == 1) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        if (list[4] == 1) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        if (list[5] == 1) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        if (list[6] == 1) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
    }

    /**
     * Sets up the photo grid. A tap opens ImageSelector while imgs has fewer than 11 entries and
     * allows 11 minus the current count, so the empty entry keeps the total at 10 photos; with 3
     * photos plus the empty entry, up to 7 more may be picked.
     */
    private void initPhotoPick() {
        photoAdapter = new PhotoGridviewAdapter(this);

        mGridView.setAdapter(photoAdapter);

        // Ensures the trailing empty entry on a fresh form; getCommodity later rebuilds imgs with
        // its own empty entry.
        if (imgs.size() == 0) {
            imgs.add("");
        }

        photoAdapter.SetData(imgs);
        photoAdapter.SetOnCLickItme(new PhotoGridviewAdapter.SetItmeOnClickListener() {
            @Override
            public void ItmeonClickListener(int position) {
                if (imgs.size() < 11) {
                    ImageSelector.builder()
                            .useCamera(true)
                            .setSingle(false)
                            .setViewImage(true)
                            .setMaxSelectCount(11 - imgs.size())
                            .start(AddGroupbuyCommodityActivity.this, REQUEST_CODE);
                } else {
                    showToast("最多只能上传10张");
                }
            }

            @Override
            public void ItmeonDelete(int position) {

                // A position inside the uploaded part of imgs also removes that URL from imgList,
                // keeping imgList equal to the front of imgs. Both branches do the same removal,
                // and deleting a local path leaves imgList as it is.
                if (imgList.size() - 1 == position) {
                    imgList.remove(position);
                } else if (imgList.size() - 1 > position) {
                    imgList.remove(position);
                }
                imgs.remove(position);
                photoAdapter.SetData(imgs);
                mGridView.setAdapter(photoAdapter);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // The selector returns the chosen paths under select_result.
                    ArrayList<String> datas = data.getStringArrayListExtra("select_result");

                    for (int i = 0; i < datas.size(); i++) {
                        // Each path is inserted just before the last entry, so the empty entry
                        // stays last and new paths follow earlier ones: [u1, p1, ""] plus p2
                        // becomes [u1, p1, p2, ""].
                        imgs.add(imgs.size() - 1, datas.get(i));
                    }

                    photoAdapter.SetData(imgs);
                    mGridView.setAdapter(photoAdapter);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles taps on views that register this activity as their listener: the weekday popup's
        // OK and the two yes/no options.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_ok:
                // Each entry of list is rewritten from its checkbox, Monday to Sunday; then the
                // label is rebuilt and the popup closed.
                for (int i = 0; i < list.length; i++) {
                    list[i] = 0;
                }
                if (checkBox1.isChecked()) {
                    isCheck1 = 1;
                } else {
                    isCheck1 = 0;
                }
                list[0] = isCheck1;

                if (checkBox2.isChecked()) {
                    isCheck2 = 1;
                } else {
                    isCheck2 = 0;
                }
                list[1] = isCheck2;

                if (checkBox3.isChecked()) {
                    isCheck3 = 1;
                } else {
                    isCheck3 = 0;
                }
                list[2] = isCheck3;

                if (checkBox4.isChecked()) {
                    isCheck4 = 1;
                } else {
                    isCheck4 = 0;
                }
                list[3] = isCheck4;

                if (checkBox5.isChecked()) {
                    isCheck5 = 1;
                } else {
                    isCheck5 = 0;
                }
                list[4] = isCheck5;

                if (checkBox6.isChecked()) {
                    isCheck6 = 1;
                } else {
                    isCheck6 = 0;
                }
                list[5] = isCheck6;

                if (checkBox7.isChecked()) {
                    isCheck7 = 1;
                } else {
                    isCheck7 = 0;
                }
                list[6] = isCheck7;

                setDiscountTime(list);

                popupwindow2.dismiss();

                break;
            case R.id.tv_type1:

                // yesNoField picks the flag to set; choosing yes for spike also shows the row with
                // the start and end times.
                switch (yesNoField) {
                    case 1:
                        reserve = true;
                        tvReserve.setText("是");
                        popupwindow.dismiss();
                        break;
                    case 2:
                        retreat = true;
                        tvRetreat.setText("是");
                        popupwindow.dismiss();
                        break;
                    case 3:
                        shelf = true;
                        tvShelf.setText("是");
                        popupwindow.dismiss();
                        break;
                    case 4:
                        spike = true;
                        tvSpike.setText("是");
                        llSpike.setVisibility(View.VISIBLE);
                        popupwindow.dismiss();
                        break;
                    case 5:
                        activityOneYuan = true;
                        tvIsonebuy.setText("是");
                        popupwindow.dismiss();
                        break;
                }
                break;
            case R.id.tv_type2:
                switch (yesNoField) {
                    case 1:
                        reserve = false;
                        tvReserve.setText("否");
                        popupwindow.dismiss();
                        break;
                    case 2:
                        retreat = false;
                        tvRetreat.setText("否");
                        popupwindow.dismiss();
                        break;
                    case 3:
                        shelf = false;
                        tvShelf.setText("否");
                        popupwindow.dismiss();
                        break;
                    // Turning spike off clears both times and restores the prompt labels. As a
                    // result, the pickers open at the current time next time, and the times are
                    // left out of the request.
                    case 4:
                        spike = false;
                        tvSpike.setText("否");
                        llSpike.setVisibility(View.GONE);
                        spikeBeginTime = null;
                        spikeEndTime = null;
                        tvSpikeBeginTime.setText("选择开始时间");
                        tvSpikeEndTime.setText("选择结束时间");
                        popupwindow.dismiss();
                        break;
                    case 5:
                        activityOneYuan = false;
                        tvIsonebuy.setText("否");
                        popupwindow.dismiss();
                        break;
                }
                break;
        }
    }

    /**
     * Builds the usable-days label from the seven flags, joining day names with 、 in
     * Monday-to-Sunday order. For example, {1,0,1,0,0,1,1} gives 周一、周三、周六、周日, and all zeros leave
     * the label empty.
     */
    private void setDiscountTime(int[] list) {
        String data = "";
        tvUseDate.setText(data);
        if (list[0] == 1) {
            data += "周一";
            tvUseDate.setText(data);
        }
        if (list[1] == 1) {
            // A separator is added only when a day is already in the text, so the first day listed
            // has none.
            if (data.equals("")) {
                data += "周二";
            } else {
                data += "、周二";
            }
            tvUseDate.setText(data);
        }
        if (list[2] == 1) {
            if (data.equals("")) {
                data += "周三";
            } else {
                data += "、周三";
            }
            tvUseDate.setText(data);
        }

        if (list[3] == 1) {
            if (data.equals("")) {
                data += "周四";
            } else {
                data += "、周四";
            }
            tvUseDate.setText(data);
        }
        if (list[4] == 1) {

            if (data.equals("")) {
                data += "周五";
            } else {
                data += "、周五";
            }
            tvUseDate.setText(data);
        }
        if (list[5] == 1) {

            if (data.equals("")) {
                data += "周六";
            } else {
                data += "、周六";
            }
            tvUseDate.setText(data);
        }
        if (list[6] == 1) {
            if (data.equals("")) {
                data += "周日";
            } else {
                data += "、周日";
            }
            tvUseDate.setText(data);
        }
    }

    @OnClick({R.id.tv_back, R.id.tv_right, R.id.tv_shelf, R.id.tv_retreat,
            R.id.tv_reserve, R.id.tv_useDate, R.id.iv_recommend, R.id.tv_add_spel, R.id.tv_add_info, R.id.tv_spike,
            R.id.tv_spikeBeginTime, R.id.tv_spikeEndTime, R.id.tv_isonebuy, 2131296754})
    public void onViewClicked(View view) {
        // Routes the bound click ids. Back closes the screen and the title bar's right button
        // saves; the recommend icon toggles in place; the yes/no rows set yesNoField before
        // opening the popup; the other ids open their dialog, popup or picker.
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                addCommodity();
                break;
            case R.id.iv_recommend:
                recommend = !recommend;
                if (recommend) {
                    ivRecommend.setImageResource(R.mipmap.bnt_receipt1);
                } else {
                    ivRecommend.setImageResource(R.mipmap.bnt_receipt2);
                }
                break;
            case R.id.tv_reserve:
                yesNoField = 1;
                showTypePopWindow();
                break;
            case R.id.tv_retreat:
                yesNoField = 2;
                showTypePopWindow();
                break;
            case R.id.tv_shelf:
                yesNoField = 3;
                showTypePopWindow();
                break;
            case R.id.tv_add_spel://添加商品规格
                showBaseDialog(false);
                break;
            case R.id.tv_add_info://添加套餐说明
                showInfoDialog(false);
                break;
            case R.id.tv_useDate://选择可用日期
                toDatePicker();
                break;
            case R.id.tv_spike:
                yesNoField = 4;
                showTypePopWindow();
                break;
            case R.id.tv_spikeBeginTime:

                // While the label still shows its prompt, the picker opens at the current time
                // formatted as yyyy-MM-dd HH:mm; otherwise it opens at the time already shown.
                String beginTime = tvSpikeBeginTime.getText().toString();
                if (beginTime != null && beginTime.equals("选择开始时间")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    String now = sdf.format(new Date());
                    customDatePicker.show(now);
                } else {
                    customDatePicker.show(tvSpikeBeginTime.getText().toString());
                }
                break;
            case R.id.tv_spikeEndTime:

                String endTime = tvSpikeEndTime.getText().toString();
                if (endTime != null && endTime.equals("选择结束时间")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    String now = sdf.format(new Date());
                    customDatePicker2.show(now);
                } else {
                    customDatePicker2.show(tvSpikeEndTime.getText().toString());
                }
                break;
            case R.id.tv_isonebuy:
                yesNoField = 5;
                showTypePopWindow();
                break;
        }
    }

    /**
     * Copies the inputs into fields and checks them in this order: name, at least one spec, at
     * least one description line, sale price, quantity, then both spike times when spike is on. It
     * stops at the first problem with a message. Only the name is trimmed; price and quantity are
     * checked only for emptiness and are parsed later with 0 as the fallback.
     */
    private void addCommodity() {
        name = etName.getText().toString().trim();
        priceDiscount = etPriceDiscount.getText().toString();
        numTotal = etNumTotal.getText().toString();

        if (TextUtils.isEmpty(name)) {
            showToast("请输入商品名称");
            return;
        } else if (goods.size() < 1) {
            showToast("请添加套餐内容");
            return;
        } else if (description.size() < 1) {
            showToast("请添加套餐说明");
            return;
        } else if (TextUtils.isEmpty(priceDiscount)) {
            showToast("请输入套餐销售价");
            return;
        } else if (TextUtils.isEmpty(numTotal)) {
            showToast("请输入套餐数量");
            return;
        } else if (spike && spikeBeginTime == null) {
            showToast("请选择秒杀开始时间");
            return;
        } else if (spike && spikeEndTime == null) {
            showToast("请选择秒杀结束时间");
            return;
        }

        // The progress dialog stays up through all uploads. It is dismissed in the callbacks of
        // requestAddCommodity, or when an upload stops the save.
        showProgressDialog();
        // imgs minus imgList leaves the local paths plus the empty entry, so a difference above 1
        // means photos still need uploading, and the first one sits at index imgList.size(). For
        // example, 2 uploaded URLs, 3 new paths and the empty entry give 6 - 2 = 4, so imgs.get(2)
        // is uploaded first.
        if (imgs.size() - imgList.size() > 1) {//如果有要上传的图片，先上传图片
            upload(imgs.get(imgList.size()));
        } else {
            requestAddCommodity();
        }
    }

    /**
     * 上传到七牛
     *
     * @param picturePath 文件路径
     */
    private void upload(final String picturePath) {
        // Without the upload token (its request failed or has not answered) the save stops here.
        if (uploadPhoto == null) {
            dismissProgressDialog();
            showToast("图片上传失败，请稍后再试");
            return;
        }
        // The token goes with the put, folderPath starts the object key, and visitPrefix turns the
        // key into the URL stored in imgList.
        String qnToken = uploadPhoto.getToken();
        final String folderPath = uploadPhoto.getFolderPath();
        final String visitPrefix = uploadPhoto.getVisitPrefix();
        UploadManager uploadManager = new UploadManager(UploadConfig.get());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The key is the folder path, then "icon_", then the time to the millisecond as 17
        // digits. The URL kept in imgList is visitPrefix plus this key.
        final String key = folderPath + "icon_" + sdf.format(new Date());
        // The compressed copy returned by ImageCompress is what gets uploaded, not the picked
        // file.
        File file = ImageCompress.CompressPic(new File(picturePath), context);
        uploadManager.put(file, key, qnToken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                // On success the public URL is appended to imgList, which moves the next index
                // forward. When only the empty entry remains beyond imgList, the form is sent;
                // otherwise the next photo starts through handler. Continuing the example, after
                // three successes imgList has 5 entries and 6 - 5 = 1 triggers
                // requestAddCommodity.
                if (info.isOK()) {
                    String img = visitPrefix + key;
                    imgList.add(img);

                    if (imgs.size() - imgList.size() == 1) {
                        requestAddCommodity();
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // On a failed upload imgList does not grow, so the next save uploads the same
                    // path again.
                    dismissProgressDialog();
                    showToast("图片上传失败，请稍后再试");
                }
            }
        }, null);
    }

    /**
     * Starts the next upload from a message on the thread that created the handler, here the main
     * thread, instead of nesting it inside the upload callback. It uploads
     * imgs.get(imgList.size()), the next path after the URL just added.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            upload(imgs.get(imgList.size()));
        }
    };

    /**
     * Sends the whole form in one request. It runs only once every local photo has been uploaded,
     * so imgList holds all the photo URLs; objId is included only when editing.
     */
    private void requestAddCommodity() {
        AjaxParams ajaxParams = new AjaxParams();

        if (objId != 0) {
            ajaxParams.put("objId", objId);
        }
        ajaxParams.put("name", name);
        ajaxParams.put("recommend", recommend);
        ajaxParams.put("goods", goods);
        ajaxParams.put("description", description);
        ajaxParams.put("priceTotal", priceTotal);
        // Price or quantity text that doesn't parse becomes 0.0 or 0.
        ajaxParams.put("priceDiscount", ConvertUtil.convertToDouble(priceDiscount, 0.0));
        ajaxParams.put("numTotal", ConvertUtil.convertToInt(numTotal, 0));
        ajaxParams.put("reserve", reserve);
        ajaxParams.put("retreat", retreat);
        ajaxParams.put("shelf", shelf);
        ajaxParams.put("useDate", list);
        ajaxParams.put("spike", spike);
        // Picked times gain ":00" as seconds; a time that is still null is left out of the
        // request.
        if (spikeBeginTime != null) {
            ajaxParams.put("spikeBeginTime", spikeBeginTime + ":00");
        }
        if (spikeEndTime != null) {
            ajaxParams.put("spikeEndTime", spikeEndTime + ":00");
        }

        ajaxParams.put("imgs", imgList);
        ajaxParams.put("activityOneYuan", activityOneYuan);

        ConcurrentHashMap<String, Object> urlParams = ajaxParams.getUrlParams();
        Call<HttpBaseBean<Object>> call = RetrofitFactory.getInstance(this).addGBCommodity(urlParams);

        new BaseCallback<>(call).handleResponse(new BaseCallback.ResponseListener() {
            @Override
            public void onSuccess(Object o, String info) {
                if (objId != 0) {
                    showToast("修改成功");
                } else {
                    showToast("添加成功");
                }

                dismissProgressDialog();
                // RESULT_OK tells the starting screen that the commodity was saved before this one
                // closes. On failure the form stays open with its state, so saving again resumes
                // uploading at the first photo not yet in imgList.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String info) {
                showToast(info);
                dismissProgressDialog();
            }
        });
    }
}
