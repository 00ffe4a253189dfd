/*
 * Application class that sets up crash handling, image loading and analytics when the process
 * starts, and tracks open activities so they can be closed together. onCreate registers a crash
 * callback that shows a toast, schedules a relaunch through AlarmManager and then calls exit. exit
 * finishes every still-referenced activity on the shared stack before ending the process. onCreate
 * sets the static instance only in the main process.
 */
package com.milavio.qrcode.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.milavio.qrcode.util.GlobalExceptionListener;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashCallback;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Stack;

public class iQrCodeApplication extends MultiDexApplication {

	/** 单例实例 */
	private static volatile iQrCodeApplication instance;
	/** activity栈 */
	private Stack<WeakReference<Activity>> activityStack;

	/**
	 * Activities are held through weak references, so the stack does not stop finished screens
	 * from being garbage collected.
	 */
	public iQrCodeApplication() {
		activityStack = new Stack<WeakReference<Activity>>();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		GlobalExceptionListener.getInstance().init(this);
		// Setup below runs only in the main process; other processes of the app skip the image
		// loader and analytics setup.
		if (shouldInit()) {
			getOverflowMenu();
			initImageLoader();
			instance = this;
			StatConfig.setDebugEnable(false);
			//代替onResume与onPause统计启动时间
			StatService.registerActivityLifecycleCallbacks(this);
		}
		//统计异常并重启app
		StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(this);
		//打开java crash统计开关。
		crashReporter.setJavaCrashHandlerStatus(true);
		crashReporter.setJniNativeCrashStatus(true);
		//添加一个自定义统计回调
		crashReporter.addCrashCallback(new StatCrashCallback() {
			@Override
			public void onJavaCrash(Thread thread, Throwable throwable) {
				MobclickAgent.reportError(getApplicationContext(), throwable);
				restartApp();
			}
			
			@Override
			public void onJniNativeCrash(String nativeCrashInfo) {
				restartApp();
			} 
			
			// Shows a toast, waits two seconds so it can be read, then schedules a relaunch and
			// ends the process.
			private void restartApp() {
				try {
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								// A new thread needs its own Looper before it can show a Toast,
								// and loop keeps that thread alive while the message is displayed.
								Looper.prepare();
								Toast.makeText(getApplicationContext(), "抱歉，程序发生异常，即将重启", Toast.LENGTH_LONG).show();
								Looper.loop();
							} catch (Exception e) {}
						}
					};
					thread.start();
				} catch (Exception e) {
				}
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					Context context = getApplicationContext();
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Wraps the launch intent for this package in an immutable PendingIntent that
					// replaces any earlier one with request code 0.
					PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The alarm fires 200 ms from now, after the process has ended, and starts the
					// app again.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
					exit();
					Process.killProcess(Process.myPid());
				} catch (Exception e) { 
				} 
			}
		});
		GlobalExceptionListener.getInstance().setUncaughtExceptionHandlerThis();
	}

	/** 获取单例实例 */
	public static iQrCodeApplication getInstance() {
		// Double-checked locking on the volatile field; if onCreate has not set it yet, a new
		// instance is constructed here.
		if (instance == null) {
			synchronized (iQrCodeApplication.class) {
				if (instance == null) {
					instance = new iQrCodeApplication();
				}
			}
		}
		return instance;
	}
	
	/** 当前进程是否为主进程，只有主进程才执行初始化 */
	public boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		// Matches this process's pid and requires its name to equal the package name; any other
		// process, or no match at all, yields false.
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/** 添加到activity栈 */
	public void addActivity(WeakReference<Activity> activity) {
		activityStack.add(activity);
	}

	/** 删除activity */
	public void removeActivity(WeakReference<Activity> activity) {
		activityStack.remove(activity);
	}

	/** 退出 */
	public void exit() {
		// Finishes every activity whose reference is still live, skipping null entries and
		// collected ones, then terminates the VM.
		for (WeakReference<Activity> activity : activityStack) {
			if (activity != null) {
				Activity current = activity.get();
				if (null != current) {
					current.finish();
				}
			}
		}
		System.exit(0);
	}
	
	/** ----- private 方法 ----- */
	/** Enables "overflow" menu icon for devices where the menu button is present. */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Sets the private permanent-menu-key flag to false on the shared ViewConfiguration so
			// an overflow button is shown; any reflection failure is ignored and the default
			// stays.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}
	}
	
	/** 图片加载 */
	private void initImageLoader() {
		// Runs three worker threads at priority 3 (normal 5 minus 2), serves the newest request
		// first, keeps one size per image in a weak memory cache and caps the disc cache at 1000
		// files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileCount(1000)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.memoryCache(new WeakMemoryCache())
			.threadPoolSize(3)
			.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	/** 是否展示广告 */
	public boolean isShowAd() {
		// Always returns true, so ads are shown without any condition.
		return true;
	}
	
}
