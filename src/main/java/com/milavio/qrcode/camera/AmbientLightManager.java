/*
 * Turns the camera torch on or off from light-sensor readings unless the user preference selects
 * manual flash control, and tells an optional listener about each change. start registers for
 * light events and stop unregisters them. setManualMode switches between the two while keeping the
 * camera manager for later use.
 */
package com.milavio.qrcode.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.milavio.qrcode.R;

/**
 * <p>@ 功能描述 自动开启闪光灯管理器
 * <br/>
 */
public final class AmbientLightManager implements SensorEventListener {
	/** 光线暗的阀值(lux) */
	private static final float TOO_DARK_LUX = 45.0f;
	/** 光线亮的阀值(lux) */
	private static final float BRIGHT_ENOUGH_LUX = 450.0f;
	/** Context */
	private final Context context;
	/** camera管理器 */
	private CameraManager cameraManager;
	/** 光照传感器 */
	private Sensor lightSensor;

	private String keyAutoFlashSetting;
	/** 闪光灯是否手动，默认不手动，不手动情况下有光线传感器控制闪光灯开启与关闭，手动情况下由用户控制*/
	private boolean isManualMode = false;
	/** 自动闪光灯开启监听器 */
	private OnFlashOpenListener onFlashOpenListener;

	public interface OnFlashOpenListener{
		void onFlashOpenListener(boolean isFlashOpen);
	}

	public AmbientLightManager(Context context) {
		this.context = context;
		// Auto mode is the default, so a missing preference means the sensor controls the torch.
		keyAutoFlashSetting = context.getResources().getString(R.string.key_scanning_auto_flash_setting);
		if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keyAutoFlashSetting, true)){
			isManualMode = false;
		}else {
			isManualMode = true;
		}
	}
	
	public AmbientLightManager(Context context,OnFlashOpenListener onFlashOpenListener) {
		this(context);
		
		this.onFlashOpenListener = onFlashOpenListener;
	}

	public void start(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		// In manual mode nothing is registered, and a device without a light sensor also leaves
		// lightSensor null.
		if (!isManualMode) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {
				sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void stop() {
		// Does nothing if no sensor was registered; otherwise it clears the camera manager and
		// reports the flash as off.
		if (lightSensor != null) {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this);
			cameraManager = null;
			lightSensor = null;
			if (onFlashOpenListener != null) {
				onFlashOpenListener.onFlashOpenListener(false);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float ambientLightLux = sensorEvent.values[0];
		if (cameraManager != null) {
			// Two thresholds keep the torch from flickering: 30 lux turns it on, 500 lux turns it
			// off, and 200 lux leaves it as it was.
			if (ambientLightLux <= TOO_DARK_LUX) {
				cameraManager.setTorch(true);
				if (onFlashOpenListener != null) {
					onFlashOpenListener.onFlashOpenListener(true);
				}
			} else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
				cameraManager.setTorch(false);
				if (onFlashOpenListener != null) {
					onFlashOpenListener.onFlashOpenListener(false);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		// do nothing
	}
	
	/** 设置闪光灯 自动/手动 状态 */
	public void setManualMode(boolean isManualMode){
		// Switching to manual calls stop() but keeps the camera manager; switching to auto restarts
		// the sensor only if a camera manager is held.
		if (this.isManualMode != isManualMode) {
			if (this.isManualMode) {
				// start() only registers the light sensor when not in manual mode
				this.isManualMode = isManualMode;
				if (cameraManager !=null) {
					try {
						start(cameraManager);
					} catch (Exception e) {
					}
				}
			}else {
				// stop() clears cameraManager, so it is saved and restored here; a later switch
				// back to auto can then pass it to start.
				CameraManager manager = cameraManager;
				stop();
				cameraManager = manager;
			}
			this.isManualMode = isManualMode;
		}
	}
}
