/*
 * Resolves the manifest's launcher through the package manager, builds that activity through its
 * lifecycle, and checks that the Application subclass did its setup: the image loader is
 * initialised and the barcode database manager holds this Application as its context. The
 * singletons are cleared after each test so the next fresh Application sets them up again.
 */
package com.milavio.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.milavio.qrcode.app.iQrCodeApplication;
import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.db.BaseDBManager;
import com.milavio.qrcode.ui.decode.ScanningActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 1: the launcher from the manifest starts with the Application's setup done. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherStartsWithApplicationSetUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher must be ScanningActivity itself, not an alias or another screen.
        assertEquals(ScanningActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, by which time Application.onCreate has run.
        Activity activity = Robolectric.buildActivity(ScanningActivity.class, launch).setup().get();

        assertTrue(app instanceof iQrCodeApplication);
        assertSame(app, activity.getApplication());
        assertTrue(ImageLoader.getInstance().isInited());
        // BaseDBManager has no getter for context, so the private field is read by reflection;
        // sameness with this test's Application shows the manager was not left over from an
        // earlier test.
        Field context = BaseDBManager.class.getDeclaredField("context");
        context.setAccessible(true);
        assertSame(app, context.get(BarcodeHistoryDBManger.getManager()));
    }
}
