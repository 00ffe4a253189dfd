/*
 * Wraps android.hardware.Camera to open onto a SurfaceHolder, start and stop preview, and deliver
 * single preview frames to a Handler. The camera must be opened and the preview started before
 * frame requests do anything. Each request installs a one-shot callback, so the caller must ask
 * again after every frame. Synchronized methods let the UI and decode threads share one camera and
 * one preview flag. getFramingRect and buildLuminanceSource crop each frame to a centred square
 * for decoding.
 */
package com.milavio.qrcode.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * <p>@ 功能描述 相机管理：打开关闭相机、预览、单帧回调、扫描框和闪光灯
 */
public final class CameraManager {
	/** 相机 */
	private Camera camera;
	/** 是否正在预览 */
	private boolean previewing;

	/** 打开相机并把预览显示在surface上（竖屏，旋转90度） */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An open camera is reused, so a second call only rebinds the display surface and
		// rotation.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("无法打开相机");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		// The previewing flag turns repeated starts, and likewise repeated stops, into no-ops.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame reaches a handler after
			// preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，数据和帧的宽高以message发给handler
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// arg1 and arg2 carry the frame width and height, and obj carries the raw
					// frame bytes.
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 扫描框：帧中间的正方形，边长为短边的3/4
	 */
	public Rect getFramingRect(int width, int height) {
		// For example, 640x480 gives side 360, left 140 and top 60, so the result is Rect(140, 60,
		// 500, 420).
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** 只取扫描框内的亮度数据 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect(width, height);
		// The final false means the luminance data is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	/** 打开或关闭闪光灯 */
	public synchronized void setTorch(boolean newSetting) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}
}
