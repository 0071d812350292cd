package com.dorrivik.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompress {
    private static final String TAG = "ImageCompress";
    /**
     * 压缩后的最长边（像素）
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Returns a smaller JPEG copy (quality 80) in the cache dir, each call in a new file so uploads
     * still running keep their own copy. A file that cannot be decoded or written is returned
     * as it is.
     */
    public static File CompressPic(File file, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        try {
            File out = File.createTempFile("compress_", ".jpg", context.getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out;
        } catch (IOException e) {
            Log.e(TAG, "compress failed: " + file, e);
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
