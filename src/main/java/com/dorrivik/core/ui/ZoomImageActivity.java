/*
 * Full-screen image viewer: startAct packs a list of image URLs, a start index and a type into an
 * Intent, and initViews reads them back, fills a pager with one page per URL and keeps a
 * "current/total" title in step with the selected page. The page listener also records
 * currentPosition, which the save button uses to choose which URL to fetch with Glide as a bitmap
 * and hand to the gallery-save helper. Type 0 shows the save button; any other type hides it.
 */
package com.dorrivik.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrivik.core.R;
import com.dorrivik.core.adapter.ImagePagerAdapter;
import com.dorrivik.core.base.BaseActivity;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.core.utils.Tools;
import com.dorrivik.core.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZoomImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String POSITION = "position";
    private static final String TAG = "ZoomImageActivity";
    private TextView ic_title;
    private HackyViewPager zoom_viewpager;
    private List<String> imageArray;
    private int position;
    private int currentPosition;
    private TextView image_save;

    private ImagePagerAdapter adapter;

    /**
     * The extra keys written here must match those read back in initView.
     */
    public static void startAct(Context context, ArrayList<String> pic, int position, int type) {
        Intent intent = new Intent(context, ZoomImageActivity.class);
        intent.putStringArrayListExtra("picarray", pic);
        intent.putExtra(POSITION, position);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        Intent intent = getIntent();
        // The "picarray" extra is required, since the size calls below need a non-null list.
        imageArray = intent.getStringArrayListExtra("picarray");
        position = intent.getIntExtra(POSITION, 0);
        int type = intent.getIntExtra("type", 0);
        if (type == 0) {
            image_save.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the button keeps its layout space.
            image_save.setVisibility(View.INVISIBLE);
        }
        // Title starts at "1/n"; onPageSelected rewrites it with a one-based index, so page 2 of 5
        // shows "3/5".
        ic_title.setText("1/" + imageArray.size());
        Log.e(TAG, "initView: " + imageArray.size());
        adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageArray);
        zoom_viewpager.setAdapter(adapter);
        zoom_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // This parameter shadows the field position; it is the newly selected page, kept
                // for the save button.
                currentPosition = position;
                ic_title.setText((position + 1) + "/" + imageArray.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must run after the listener is attached so a non-zero start position updates the title
        // and currentPosition. For position 0 no selection event fires, and "1/n" and 0 already match.
        zoom_viewpager.setCurrentItem(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zoom_image;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ic_title = findViewById(R.id.ic_title);
        zoom_viewpager = findViewById(R.id.zoom_viewpager);
        image_save = findViewById(R.id.image_save);
        image_save.setOnClickListener(this);
        // initView reads the views found above, so it must come after these lookups.
        initView();
        //translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_save) {
            // Takes the file name from the URL's last "/" onwards, slash included: for
            // ".../a/b.jpg" url is "/b.jpg".
            String str = imageArray.get(currentPosition);
            String url = str.substring(str.lastIndexOf("/"));
            String fileName = Environment.getExternalStorageDirectory() + url;
            File file = new File(Tools.storePath+"/" + fileName);
            // If the file already exists, no download happens and the same success toast is shown.
            if(!file.exists()){
                Glide.with(this)
                        .asBitmap()
                        .load(str)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Tools.saveImageToGallery(ZoomImageActivity.this, resource, fileName);
                                ToastUtils.show(ZoomImageActivity.this,"保存成功");
                            }
                        });
            }else{
                ToastUtils.show(this,"保存成功");
            }
        }
    }
}
