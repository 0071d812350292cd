/*
 * Builds a dialog from a layout supplied by the caller. The Builder gathers the layout id, an
 * optional size, pairs of text view ids and texts, and the click view ids with one listener, and
 * build() copies all of them into the dialog. When the dialog is created it inflates the layout,
 * sizes and clears its window, and writes each text into its view. It then wires each click id to
 * pass the dialog and the clicked view to the listener. Clicks do not close the dialog; the
 * listener decides what happens.
 */
package com.dorrivik.mptcstore.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddressDeleteDialog extends Dialog {
    /**
     * 上下文对象 *
     */
    private Context mContext;

    private int layoutId;
    private int width;
    private int height;
    private int[] onClickIds;
    private int[] titleIds;

    private String[] title;
    /**
     * 点击事件
     */
    private AddressDeleteDialogLinstener mAddressDeleteDialogLinstener;


    public AddressDeleteDialog(@NonNull Builder builder) {
        super(builder.context);
        this.mContext = builder.context;
        this.layoutId = builder.layoutId;
        this.width = builder.width;
        this.height = builder.height;
        this.onClickIds = builder.onClickIds;
        this.titleIds = builder.titleIds;
        this.title = builder.title;
        this.mAddressDeleteDialogLinstener = builder.mAddressDeleteDialogLinstener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId defaults to 0 in the Builder, so setLayoutId must be called before the dialog
        // is shown.
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        // The default size comes from the display: on a 1080 by 1920 pixel screen it is 864 by 768
        // pixels. A non-zero builder width or height, in pixels, replaces the matching default.
        int width = (int) (dm.widthPixels * 0.80); // 宽度设置
        int height = (int) (dm.heightPixels * 0.4);
        if (this.width != 0) {
            width = this.width;
        }
        if (this.height!=0){
            height = this.height;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;// 高度设置
        // Clearing the decor padding and making the window background transparent leaves only the
        // layout's own views and background visible.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // titleIds[i] gets title[i], so title needs at least as many entries as titleIds. Each id
        // must also exist in the layout, or findViewById returns null and setText fails.
        for (int i=0;i<titleIds.length;i++){
            TextView tv = findViewById(titleIds[i]);
            tv.setText(title[i]);
        }
        initViewAndEvent();
    }

    private void initViewAndEvent() {
        // onClickIds defaults to an empty array, so without setmAddressDeleteDialogLinstener no
        // click handlers are attached. An id missing from the layout fails here the same way as
        // for the titles.
        for (int onClickId : onClickIds) {
            View view = this.findViewById(onClickId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, clicks do nothing instead of failing.
                    if (mAddressDeleteDialogLinstener != null) {
                        mAddressDeleteDialogLinstener.onItemClick(AddressDeleteDialog.this, v);

                    }
                }
            });
        }
    }


    /**
     * 自定义点击
     */
    public interface AddressDeleteDialogLinstener {

        public void onItemClick(Dialog dialog, View view);
    }

    public static class Builder {

        /**
         * 上下文对象 *
         */
        private Context context;

        /**
         * 自定义布局
         */
        private int layoutId;
        /**
         * 宽度
         */
        private int width;
        /**
         * 高度
         */
        private int height;
        /**
         * 需要点击的view
         */
        private int[] onClickIds = new int[0];
        /**
         * 需要显示标题的view
         */
        private int[] titleIds = new int[0];
        /**
         * 显示的文本
         */
        private String[] title = new String[0];
        /**
         * 点击事件
         */
        private AddressDeleteDialogLinstener mAddressDeleteDialogLinstener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置布局
         *
         * @param layoutId
         * @return
         */
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * 设置宽度
         *
         * @param width
         * @return
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * 设置高度
         *
         * @param height
         * @return
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * 需要显示标题的view的id
         *
         * @param titleIds
         * @return
         */
        public Builder setTitleIds(int[] titleIds) {
            this.titleIds = titleIds;
            return this;
        }


        /**
         * 标题名
         *
         * @param title
         * @return
         */
        public Builder setTitle(String[] title) {
            this.title = title;
            return this;
        }

        /**
         * @param onClickIds
         * @param addressDeleteDialogLinstener
         * @return
         */
        public Builder setmAddressDeleteDialogLinstener(int[] onClickIds, AddressDeleteDialogLinstener addressDeleteDialogLinstener) {
            // The click ids and the listener are set together, since every id in onClickIds
            // reports to this one listener.
            this.onClickIds = onClickIds;
            mAddressDeleteDialogLinstener = addressDeleteDialogLinstener;
            return this;
        }


        /**
         * Each call creates a new dialog from the Builder's current values; the arrays are passed
         * by reference, not copied.
         */
        public AddressDeleteDialog build() {
            return new AddressDeleteDialog(this);
        }
    }
}
