/*
 * Builds QR code bitmaps with zxing and decorates them. createQRCode turns zxing's bit matrix into
 * an ARGB bitmap, one pixel per matrix cell, coloured by the two given colours.
 * createQRCodeWithLogo draws onto that same bitmap, pasting a scaled, rounded, bordered logo in
 * the centre, which the high error-correction level keeps readable. addWaterMark copies any bitmap
 * onto a taller one and writes a line of text in the extra band. Encoding errors are caught and
 * come back as null.
 */
package com.milavio.qrcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具类
 */
public class QrCodeUtils {

    /**
     * 生成 widthPix 见方的二维码，码点为 fgColor，底色为 bgColor；失败返回 null
     */
    public static Bitmap createQRCode(String content, int widthPix, int bgColor, int fgColor) {
        // Any exception from encoding, such as content too long for a QR code at level H, is
        // swallowed and turned into null.
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 is set so non-ASCII content such as Chinese text round-trips through a
            // scanner.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 高容错，中间放 logo 仍可识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module margin keeps a thin quiet zone around the code, which is what lets
            // addWaterMark read the corner pixel as the background colour.
            hints.put(EncodeHintType.MARGIN, 1);
            // zxing returns a matrix at least widthPix square, bigger if the code cannot fit, so
            // the real size is read back from the matrix below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    widthPix, widthPix, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order matching the stride passed to setPixels: with width 300,
                    // cell (5, 2) lands at index 605.
                    pixels[y * width + x] = matrix.get(x, y) ? fgColor : bgColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 带 logo 的二维码：logo 缩放到约 1/5 宽，圆角加底色边框后画在正中
     */
    public static Bitmap createQRCodeWithLogo(Context context, String content, int widthPix,
                                              Bitmap logo, int bgColor, int fgColor) {
        Bitmap qrcode = createQRCode(content, widthPix, bgColor, fgColor);
        if (qrcode == null) {
            return null;
        }
        // Fits the logo's longer side to a fifth of the code width: a 500 px code with a 200x100
        // logo gives scale 0.5 and a 100x50 logo.
        float scale = qrcode.getWidth() / 5f / Math.max(logo.getWidth(), logo.getHeight());
        // Math.max keeps createScaledBitmap from getting a zero size when a very thin logo rounds
        // down.
        int logoWidth = Math.max(1, Math.round(logo.getWidth() * scale));
        int logoHeight = Math.max(1, Math.round(logo.getHeight() * scale));
        // 4dp in pixels serves both as corner radius and as border width.
        float round = PixelUtil.dp2px(context, 4);
        Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
        // Rounded first, then given a border in bgColor round pixels wide through
        // BitmapUtil.addStokeBitamp, then rounded again so the outer edge of the border is rounded
        // too.
        scaled = BitmapUtil.getRoundedCornerBitmap(BitmapUtil.addStokeBitamp(
                BitmapUtil.getRoundedCornerBitmap(scaled, round), (int) round, bgColor), round);

        // Draws straight onto the bitmap from createQRCode, so the returned bitmap is that same
        // object with the logo on it.
        Canvas canvas = new Canvas(qrcode);
        // Halving the size difference as a float centres the logo without integer truncation.
        canvas.drawBitmap(scaled, (qrcode.getWidth() - scaled.getWidth()) / 2f,
                (qrcode.getHeight() - scaled.getHeight()) / 2f, null);
        return qrcode;
    }

    /**
     * 水印：二维码下方加一条与二维码底色相同的横条，文字以 color 居中画在其中
     */
    public static Bitmap addWaterMark(Context context, Bitmap src, String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(PixelUtil.sp2px(context, 16));
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full text height, rounded up to whole
        // pixels.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Doubling the text height leaves half a text height of space above and below the text.
        int bandHeight = textHeight * 2;

        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h + bandHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 二维码留有白边，左上角像素即底色
        canvas.drawColor(src.getPixel(0, 0));
        // Drawn after the background fill, the code covers the top h rows, leaving only the new
        // band in the background colour.
        canvas.drawBitmap(src, 0, 0, null);
        // Band top h, plus half the spare space, minus the negative ascent to reach the baseline:
        // h 500, text height 20, band 40, ascent -16 gives 500 + 10 + 16 = 526.
        float baseline = h + (bandHeight - textHeight) / 2f - fm.ascent;
        // With Align.CENTER, x at half the width centres the text; text wider than the bitmap is
        // cut at both edges.
        canvas.drawText(text, w / 2f, baseline, paint);
        return output;
    }
}
