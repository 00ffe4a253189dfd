/*
 * Runs a Looper on its own thread and hosts the decode Handler. That handler is built with hints
 * that limit recognition to QR codes and the EAN and UPC product formats, with text read as UTF-8.
 * Other threads get the handler through getHandler, which blocks until run has created it, so
 * frames posted from the UI thread land on this looper.
 */
package com.milavio.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.milavio.qrcode.ui.decode.ScanningActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程，持有DecodeHandler，在自己的looper上逐帧解码
 */
final class DecodeThread extends Thread {

    private final ScanningActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(ScanningActivity activity) {
        this.activity = activity;
        // 二维码和商品条码
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    Handler getHandler() {
        try {
            // Blocks the caller until run has built the handler. Without this wait, a caller right
            // after start could receive null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Released after the handler exists but before the loop starts, because Looper.loop does
        // not return until the looper quits.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
