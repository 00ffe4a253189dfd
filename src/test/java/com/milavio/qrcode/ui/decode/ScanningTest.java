/*
 * Drives ScanningActivity under Robolectric, from camera start to routing each decoded frame to a
 * result screen. startScanning grants the camera permission, launches through the launcher intent,
 * fires surfaceCreated by hand and reads the opened Camera from CameraManager by reflection.
 * Frames are fed by taking the pending one-shot preview callback off ShadowCamera, clearing it and
 * calling it with a synthetic NV21 buffer. Each test then polls until the activity starts a screen
 * or asks for another frame. Light readings go in through ShadowSensorManager, and the test checks
 * the torch flash mode on the same Camera.
 */
package com.milavio.qrcode.ui.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.milavio.qrcode.R;
import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.camera.AmbientLightManager;
import com.milavio.qrcode.camera.CameraManager;
import com.milavio.qrcode.ui.encode.EncodeMainActivity;
import com.milavio.qrcode.ui.more.HistoryActivity;
import com.milavio.qrcode.ui.more.MoreActivity;
import com.milavio.qrcode.ui.more.PrefsFragement;
import com.milavio.qrcode.ui.more.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Jobs 1, 2 and 12: the launcher's camera, decode thread, result routing, menu and automatic torch. */
@RunWith(RobolectricTestRunner.class)
public class ScanningTest {
    /**
     * Frame size that frame() draws into; the buffer length and the centring offsets in frame()
     * both derive from these two values.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanningActivity> controller;
    private ScanningActivity activity;

    @After
    public void tearDown() throws Exception {
        // Runs after every test so singleton state set up by one test cannot carry into the next.
        TestSupport.resetSingletons();
    }

    private Camera startScanning() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The package's launcher intent gives the activity the same intent it gets when opened
        // from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(ScanningActivity.class, launch).setup();
        activity = controller.get();
        SurfaceView view = activity.findViewById(R.id.preview_view);
        // The fake holder never creates a real surface, so each registered callback is sent
        // surfaceCreated by hand; after this the tests expect the camera to be previewing.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // The camera field is private, so it is read through reflection on CameraManager.
        return (Camera) field(CameraManager.class, "camera").get(activity.getCameraManager());
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, and it throws
        // NoSuchFieldException if the field is renamed.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Hands a frame to the pending one-shot callback, which is used up as the real camera does. */
    private static void sendFrame(Camera camera, BitMatrix code) throws Exception {
        Field f = field(ShadowCamera.class, "previewCallback");
        ShadowCamera shadow = shadowOf(camera);
        Camera.PreviewCallback cb = (Camera.PreviewCallback) f.get(shadow);
        assertNotNull("no frame requested", cb);
        // Clearing the callback before calling it means a later non-null value proves the code
        // asked for a fresh frame.
        f.set(shadow, null);
        cb.onPreviewFrame(frame(code), camera);
    }

    private static Object pendingCallback(Camera camera) throws Exception {
        return field(ShadowCamera.class, "previewCallback").get(shadowOf(camera));
    }

    /** NV21 frame whose image, once turned 90° clockwise as DecodeHandler does, holds the code upright and centred. */
    private static byte[] frame(BitMatrix m) {
        // An NV21 buffer is a W*H luma plane followed by half as many interleaved chroma bytes:
        // 640*480*3/2 = 460800 bytes. Filling with 128 makes the chroma neutral, and the loop then
        // overwrites every luma byte.
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // For a 200x200 QR, the offsets are (480-200)/2 = 140 and (640-200)/2 = 220. So mx
                // runs 0..199 for y 339 down to 140, and my runs 0..199 for x 220..419.
                int mx = H - 1 - y - (H - m.getWidth()) / 2, my = x - (W - m.getHeight()) / 2;
                // Pixels outside the matrix stay white (255), so the code sits on a blank field.
                boolean black = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                data[x + y * W] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }

    private Intent decoded(Camera camera, String text, BarcodeFormat format, int w, int h) throws Exception {
        sendFrame(camera, new MultiFormatWriter().encode(text, format, w, h));
        // Decoding happens on the decode thread, so the test polls until a started activity
        // appears.
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherPreviewsWaitsForFramesAndReleasesCameraOnPause() throws Exception {
        Camera camera = startScanning();
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        assertNotNull(shadow.getPreviewDisplay());
        assertEquals(90, shadow.getDisplayOrientation());
        // A callback is already pending after start-up, which shows the first frame is requested
        // without any further action.
        assertNotNull(pendingCallback(camera));
        // decodeThread is read from the handler's runtime class, because getHandler's declared
        // type is not relied on.
        Thread decodeThread = (Thread) field(activity.getHandler().getClass(), "decodeThread").get(activity.getHandler());
        assertTrue(decodeThread.isAlive());

        controller.pause();
        assertFalse(shadow.isPreviewing());
        assertTrue(shadow.isReleased());
        // The join is bounded at 2000 ms, so a decode thread that never stops fails the assertion
        // below instead of hanging the test.
        decodeThread.join(2000);
        assertFalse(decodeThread.isAlive());
        assertNull(activity.getHandler());
    }

    @Test
    public void menuOpensTheFourScreens() throws Exception {
        startScanning();
        // ids and screens are parallel: selecting ids[i] must start screens[i].
        int[] ids = {R.id.action_encode, R.id.action_barcode_input, R.id.action_history, R.id.action_more};
        Class<?>[] screens = {EncodeMainActivity.class, BarcodeInputActivity.class, HistoryActivity.class,
                MoreActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(ids[i])));
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void qrFrameOpensCallScreen() throws Exception {
        Intent next = decoded(startScanning(), "tel:10086", BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(ResultCallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tel:10086", next.getStringExtra("result"));
    }

    @Test
    public void isbnFrameOpensBookScreen() throws Exception {
        // A 978-prefixed EAN-13, the ISBN range, is routed to the book screen with the digits
        // under the code extra.
        Intent next = decoded(startScanning(), "9787115279460", BarcodeFormat.EAN_13, 300, 100);
        assertEquals(ResultISBNActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9787115279460", next.getStringExtra("code"));
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        Camera camera = startScanning();
        // A 1x1 matrix with no bit set gives an all-white frame with nothing to decode.
        sendFrame(camera, new BitMatrix(1));
        TestSupport.idleUntil(() -> {
            try {
                return pendingCallback(camera) != null;
            } catch (Exception e) {
                // Turns a reflection failure inside the lambda into a test failure.
                throw new AssertionError(e);
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void darkReadingTurnsTorchOnAndBrightOff() throws Exception {
        // The sensor is added before the activity starts, so it already exists when the activity
        // registers for light readings.
        Sensor light = addLightSensor();
        Camera camera = startScanning();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // 10 and 1000 are readings far apart, taken as dark and bright.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{10f}).build());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{1000f}).build());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        AmbientLightManager auto = (AmbientLightManager) field(ScanningActivity.class, "ambientLightManager").get(activity);
        // Manual mode must unregister the listener; switching back must register it again, which
        // the torch reacting to the next reading shows.
        auto.setManualMode(true);
        assertTrue(sensors.getListeners().isEmpty());
        auto.setManualMode(false);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{10f}).build());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void autoFlashSettingOffLeavesSensorUnused() throws Exception {
        addLightSensor();
        Camera camera = startScanning();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sm).getListeners().isEmpty());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        PrefsFragement prefs = (PrefsFragement) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = prefs.getView().findViewById(android.R.id.list);
        // Position 1 in the preference list is the auto-flash toggle; the click turns it off, as
        // the assertion below confirms.
        list.performItemClick(null, 1, 1);
        // The default of true means the assertion fails if the key was never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.key_scanning_auto_flash_setting), true));

        // Pausing released the old camera, so the current one is read again after resume.
        controller.pause().resume();
        camera = (Camera) field(CameraManager.class, "camera").get(activity.getCameraManager());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    private Sensor addLightSensor() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        return light;
    }
}
