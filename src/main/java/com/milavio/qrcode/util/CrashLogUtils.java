/*
 * Turns a Throwable into stack-trace text and appends it, preceded by a timestamp line, to
 * crash.log in Constant.LOG_DIR, through a lazily created shared instance.
 */
package com.milavio.qrcode.util;

import com.milavio.qrcode.app.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashLogUtils {
    private static CrashLogUtils crashLogUtils;
    private CrashLogUtils() {
    }
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static CrashLogUtils getInstace(){
        if (crashLogUtils==null)
            crashLogUtils=new CrashLogUtils();
        return crashLogUtils;
    }
    public void saveErrorLogToFile(Throwable throwable) {
        StringWriter cause = new StringWriter();
        PrintWriter pw = new PrintWriter(cause);
        throwable.printStackTrace(pw);

        // After the full top-level trace, each cause in the chain is printed again with its own
        // full trace, walking getCause until it returns null.
        Throwable c = throwable.getCause();
        while (c != null) {
            c.printStackTrace(pw);
            c = c.getCause();
        }
        pw.close();
        String result = cause.toString();
        saveTologFile(result);
    }
    /**
     * 保存异常日志
     */
    public void saveTologFile(String crashReport) {
        FileWriter writer = null;
        PrintWriter pw = null;
        try {

            final String path = Constant.LOG_DIR;
            final String fileName = "crash.log";
            File desFile = new File(path, fileName);
            // Creates any missing parent directories and the file on first use.
            if (!desFile.exists()) {
                desFile.getParentFile().mkdirs();
                desFile.createNewFile();
            }
            // Opens in append mode, so each report is added after earlier ones instead of
            // replacing them.
            writer = new FileWriter(desFile, true);
            pw = new PrintWriter(writer);

            pw.print(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\r\n");
            pw.print(crashReport + "\r\n");

            pw.flush();
            writer.flush();
        } catch (Exception e) {
            // A failure while writing is printed here rather than rethrown to the caller.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
    }
}
