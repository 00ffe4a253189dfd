/*
 * Runs on the UI thread and drives the scan loop. The constructor starts the decode thread and the
 * preview, then requests the first frame for that thread. A failed decode requests the next frame,
 * and a success passes the Result to the activity without requesting another. quitSynchronously
 * stops the preview, asks the decode thread to quit and waits briefly for it.
 */
package com.milavio.qrcode.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.milavio.qrcode.R;
import com.milavio.qrcode.camera.CameraManager;
import com.milavio.qrcode.ui.decode.ScanningActivity;

/**
 * 扫描界面的handler：启动解码线程，逐帧请求预览，把解码结果交给ScanningActivity
 */
public final class ScanningHandler extends Handler {

    private final ScanningActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;

    public ScanningHandler(ScanningActivity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        cameraManager.startPreview();
        // The preview must already be running here, because requestPreviewFrame does nothing while
        // not previewing.
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // 没有识别出来，继续下一帧
            restartPreviewAndDecode();
        }
    }

    /** 请求下一帧交给解码线程 */
    public void restartPreviewAndDecode() {
        // Each request is one-shot, so scanning continues only while each decode outcome leads
        // back to this call.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    public void quitSynchronously() {
        // The preview is stopped first so no new frame is delivered to a thread that is quitting.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms, so the decode thread may still be running after this returns.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops results the decode thread posted before quitting, so none reach the activity after
        // it pauses.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
