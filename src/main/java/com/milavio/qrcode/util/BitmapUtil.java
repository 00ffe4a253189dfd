/*
 * Bitmap helpers. savaBitmap writes a PNG to a file and creates missing parent folders first.
 * getRoundedCornerBitmap masks a copy to a rounded rectangle, and addStokeBitamp pads a copy with
 * a solid border. Both drawing methods return new ARGB_8888 bitmaps and leave the input untouched.
 */
package com.milavio.qrcode.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * 以 PNG 保存图片，目录不存在时先创建；失败返回 false
     */
    public static boolean savaBitmap(Bitmap bitmap, File file) {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The mkdirs result is not checked, so a failure shows up as the stream's
                // exception, which is caught below and returned as false.
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect. The finally block
                // closes the stream even if compress throws.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 圆角图片，角外透明
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded shape was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 加一圈 strokeWidth 宽的 color 边框，结果宽高各大 2 * strokeWidth
     */
    public static Bitmap addStokeBitamp(Bitmap bitmap, int strokeWidth, int color) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + 2 * strokeWidth,
                bitmap.getHeight() + 2 * strokeWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The whole canvas is filled first, and the original then covers everything but the
        // border. For example, 100x100 with a width of 4 gives 108x108.
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, strokeWidth, strokeWidth, null);
        return output;
    }
}
