/*
 * Start screen that scans codes from the camera. onResume creates a fresh CameraManager and starts
 * the camera once the preview surface exists and camera permission is held. surfaceCreated and the
 * permission grant both retry the same initCamera path. onPause tears down in order: the decode
 * loop, the light manager, then the camera. Each decoded Result becomes an intent through
 * ResultHandler. A null intent resumes scanning, and any other intent opens the result screen. The
 * menu leads to encoding, manual barcode entry, history and more screens.
 */
package com.milavio.qrcode.ui.decode;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.milavio.qrcode.R;
import com.milavio.qrcode.camera.AmbientLightManager;
import com.milavio.qrcode.camera.CameraManager;
import com.milavio.qrcode.decoding.ScanningHandler;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.ui.encode.EncodeMainActivity;
import com.milavio.qrcode.ui.more.HistoryActivity;
import com.milavio.qrcode.ui.more.MoreActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫描界面（启动页）：相机预览，逐帧解码，识别后打开对应的结果界面
 */
public class ScanningActivity extends CommonBaseActivity implements SurfaceHolder.Callback {
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 1;

    private SurfaceView previewView;
    /**
     * Tracks whether the surface currently exists. It survives pause and resume, so a resume while
     * the surface is alive opens the camera directly.
     */
    private boolean hasSurface;
    private CameraManager cameraManager;
    private ScanningHandler handler;
    private AmbientLightManager ambientLightManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        // The base class enables the up arrow, and it is turned off again because this is the
        // start screen.
        actionBar.setDisplayHomeAsUpEnabled(false);
        previewView = find(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is made on each resume because onPause released the previous camera.
        cameraManager = new CameraManager();
        ambientLightManager = new AmbientLightManager(this);
        if (hasSurface) {
            initCamera(previewView.getHolder());
        } else {
            // Without a surface, starting the camera waits for surfaceCreated.
            previewView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The decode loop stops before the camera closes, so no frame request reaches a
            // released camera.
            handler.quitSynchronously();
            handler = null;
        }
        ambientLightManager.stop();
        cameraManager.closeDriver();
        // The callback is removed only when no surface arrived. When a surface exists it stays
        // registered, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        // Without permission, the request is made and the camera start waits for
        // onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要相机权限", REQUEST_CODE_CAMERA_PERMISSIONS,
                    Manifest.permission.CAMERA);
            return;
        }
        // Stops a second open, and a second handler, when both surfaceCreated and a permission
        // grant lead here.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            handler = new ScanningHandler(this, cameraManager);
            ambientLightManager.start(cameraManager);
        } catch (Exception e) {
            showToask(previewView, "相机打开失败");
        }
    }

    /** 解码成功：打开对应的结果界面，不认识的格式继续扫描 */
    public void handleDecode(Result result) {
        Intent resultIntent = new ResultHandler().getIntent(this, result);
        if (resultIntent == null) {
            // Unrecognised content requests another frame, so scanning continues without any user
            // action.
            handler.restartPreviewAndDecode();
        } else {
            startActivity(resultIntent);
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against repeated creation callbacks starting the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next resume registers the callback and waits for a new surface.
        hasSurface = false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts the camera only if the surface is ready; otherwise surfaceCreated starts it
        // later.
        if (hasSurface) {
            initCamera(previewView.getHolder());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only after a permanent denial. A plain denial leaves the
        // preview idle.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.rationale_camera_ask_again)
                    .build()
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scanning, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item launches through the base class's shared intent.
        switch (item.getItemId()) {
            case R.id.action_encode:
                startActivity(EncodeMainActivity.class);
                return true;
            case R.id.action_barcode_input:
                startActivity(BarcodeInputActivity.class);
                return true;
            case R.id.action_history:
                startActivity(HistoryActivity.class);
                return true;
            case R.id.action_more:
                startActivity(MoreActivity.class);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
