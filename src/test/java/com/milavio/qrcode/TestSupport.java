package com.milavio.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.milavio.qrcode.db.BarcodeHistoryDBManger;
import com.milavio.qrcode.network.VolleyRequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test helpers. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The app's singletons live as long as the JVM, while Robolectric gives every test a new Application:
     * test classes call this in @After so the next test's Application sets them up again.
     */
    public static void resetSingletons() throws Exception {
        // The names must match the private static fields; a rename fails here only when the tests
        // run.
        setStatic(BarcodeHistoryDBManger.class, "manager");
        setStatic(VolleyRequestQueue.class, "instance");
        // After destroy, isInited is false, so the next Application's init applies instead of
        // being skipped.
        ImageLoader.getInstance().destroy();
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; answers from other threads arrive meanwhile. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20 s limit, so a condition that is never reached fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs work posted to the main thread, e.g. network responses delivered there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A short pause so background threads can post more work.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }
}
