/*
 * Saves bitmaps as image files under the public Pictures directory and registers each saved file
 * with the system media store so it appears in the gallery.
 */
package com.dorrivik.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tools {
    private static final String TAG = "Tools";

    /**
     * 保存图片的目录（外部存储的Pictures目录）
     */
    public static String storePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    /**
     * Writes the bitmap to storePath + "/" + fileName (the file ZoomImageActivity checks before
     * saving), creating missing folders, then adds it to the system gallery.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        // fileName may include subfolders, which is why the file's own parent directory is created
        // rather than storePath alone.
        File file = new File(storePath + "/" + fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The format follows the name: "a.PNG" is saved as PNG, and any other extension as JPEG;
        // both are written at quality 100.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save image failed: " + file, e);
            // A failed write returns before the media store insert, so no gallery entry points at
            // a broken file.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
        try {
            // A failed insert is only logged; the file itself stays saved.
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "insert into gallery failed: " + file, e);
        }
    }
}
