package com.milavio.qrcode.app;

import static org.junit.Assert.assertTrue;

import com.milavio.qrcode.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 13: an uncaught exception is written, with its cause, to crash.log under Constant.LOG_DIR. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void uncaughtExceptionOnAThreadIsWrittenToCrashLog() throws Exception {
        File log = new File(Constant.LOG_DIR, "crash.log");
        log.delete();
        log.getParentFile().delete();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("scan failed", new IOException("camera gone"));
        });
        thread.start();
        thread.join();
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("IllegalStateException: scan failed"));
        assertTrue(text, text.contains("IOException: camera gone"));
    }
}
