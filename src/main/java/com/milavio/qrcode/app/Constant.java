/*
 * Holds fixed storage paths under the external storage root (an app folder, its log subfolder and
 * a QR-code save folder) and picks a cache directory at runtime.
 */
package com.milavio.qrcode.app;

import android.content.Context;
import android.os.Environment;

public class Constant {
	
	/** 是否是开发者模式 */
	public static final boolean DEVELOPER_MODE = true; 

	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()  + "/com.example.iMessage/";

	public static String getDiskCachePath(Context context) {
	    String cachePath;
	    // Uses the external app cache when external storage is mounted or cannot be removed, and
	    // falls back to the internal cache otherwise.
	    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
	        cachePath = context.getExternalCacheDir().getPath();
	    } else {
	        cachePath = context.getCacheDir().getPath();
	    }
	    return cachePath;
	}
	/** 缓存目录 */
	private static final String CACHE_DIR = ROOT_DIR + "cache";
	/** 日志目录 */
	public static final String LOG_DIR = ROOT_DIR + "log";
	
	/** 二维码保存路径 */
	public static final String SAVE_QRCODE_PATH = Environment.getExternalStorageDirectory().getPath()  + "/二维码图片/";
}
