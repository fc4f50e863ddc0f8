/*
 * Turns views into bitmaps and saves bitmaps as JPEG files in a Farmer100K folder on external
 * storage. layoutView gives a view an exact size. getCacheBitmapFromView then snapshots the view
 * from its drawing cache. saveBitmapToSdCard writes that bitmap and asks the media scanner to
 * index the new file. For a view that has not been laid out, calling layoutView first gives it a
 * size to draw at.
 */
package com.bravavan.farmer100k.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotUtils {

    /**
     * Returns true only when the JPEG was written and the scan broadcast was sent. An unmounted
     * storage state or an IOException leaves it false. An existing file with the same name is
     * overwritten.
     */
    public static boolean saveBitmapToSdCard(Context context, Bitmap bitmap, String bitName) {
        String filePath = Environment.getExternalStorageDirectory() + "/Farmer100K/";// 获取SD卡的目录
        boolean result = false;

        File file = new File(filePath); // 创建存储图片的文件夹
        if (!file.exists()) {
            file.mkdir();
        }

        // For bitName "a" the path ends in /Farmer100K/a.jpg.
        String fileName = filePath + bitName + ".jpg";// 存储图片的文件路径
        file = new File(fileName);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Closed even when writing fails.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                // The scan broadcast lets gallery apps see the new file without a full rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
                Log.d("ScreenshotUtils", "保存成功");
                result = true;
            } else {
                Log.d("ScreenshotUtils", "不能读取到SD卡");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lays the view out at the requested box, measures it with EXACTLY specs so it gets exactly
     * width by height, then lays it out again at the measured size.
     */
    public static void layoutView(View v, int width, int height) {
        v.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Returns a bitmap created from the drawing cache, or null when the cache is missing or
     * recycled. The bitmap is created before the cache is destroyed and disabled, so the caller
     * gets pixels that outlive the cache.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null && !drawingCache.isRecycled()) {
            bitmap = Bitmap.createBitmap(drawingCache);
            bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = null;
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

}
