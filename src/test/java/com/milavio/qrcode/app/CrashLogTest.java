/*
 * Tests GlobalExceptionListener's handling of a crash on a background thread. It removes crash.log
 * and its folder, installs a recording default handler, lets the listener capture it through init,
 * crashes a thread, then checks the log holds the exception and its cause and that the recorded
 * handler got the crash exactly once. After re-init with no default handler, a second crash must
 * kill the process.
 */
package com.milavio.qrcode.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.milavio.qrcode.TestSupport;
import com.milavio.qrcode.util.GlobalExceptionListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 13: an uncaught exception is written, with its cause, to crash.log under Constant.LOG_DIR, then passed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void uncaughtExceptionOnAThreadIsWrittenToCrashLog() throws Exception {
        File log = new File(Constant.LOG_DIR, "crash.log");
        // Deleting the log and then its folder makes the listener create both; the folder delete
        // only succeeds when empty.
        log.delete();
        log.getParentFile().delete();
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before init so init finds this handler as the one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        GlobalExceptionListener.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            crash();
        } finally {
            // In finally so that even a failed crash step leaves init having seen no default
            // handler, which the second crash below relies on.
            Thread.setDefaultUncaughtExceptionHandler(null);
            GlobalExceptionListener.getInstance().init(RuntimeEnvironment.getApplication());
        }
        // join returns only after the dying thread has run its uncaught-exception handler, so the
        // log is complete here.
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("IllegalStateException: scan failed"));
        assertTrue(text, text.contains("IOException: camera gone"));
        // The handler found at init ends the crash; with none, the process is killed.
        assertEquals(1, passedOn.size());
        // With no handler to pass on to, the listener kills the process; ShadowProcess records the
        // kill instead of ending the JVM.
        crash();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void crash() throws InterruptedException {
        // The cause is chained so the log must show both the exception and its cause.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("scan failed", new IOException("camera gone"));
        });
        thread.start();
        thread.join();
    }
}
