/*
 * Writes each message to logcat and, while isDebugModel is true, also appends a timestamped line
 * to a file in the app's external files folder. toFile is synchronized, so lines from different
 * threads do not interleave. File errors are only warned in logcat and never reach the caller.
 */
package com.evdeza.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logcat plus, while isDebugModel is on (server Debug=1), a copy in the app's external files
 * folder (sdk_log.txt).
 */
public class LogUtilSDcard {
    public static boolean isDebugModel = false;
    public static final String FILE_NAME = "sdk_log.txt";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toFile("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    //level：Log.VERBOSE..Log.ASSERT 为日志级别，其它值为步骤号，按 ERROR 输出
    public static void e(int level, String tag, String msg) {
        // Only values from 2 to 7 are logcat priorities. A step such as 11 is logged at ERROR
        // priority as "11:msg", and the file line shows the raw number.
        boolean isPriority = level >= Log.VERBOSE && level <= Log.ASSERT;
        Log.println(isPriority ? level : Log.ERROR, tag, isPriority ? msg : level + ":" + msg);
        toFile("" + level, tag, msg);
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        if (!isDebugModel) return;
        try {
            // 没有 Context 参数，取当前进程的 Application
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File dir = app == null ? null : app.getExternalFilesDir(null);
            if (dir == null) return;
            // The file is opened in append mode and closed after every line.
            FileOutputStream out = new FileOutputStream(new File(dir, FILE_NAME), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            out.write((time + " " + level + "/" + tag + ": " + msg + "\n").getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A write failure only logs a warning, and the logcat output above is already done.
            Log.w("LogUtilSDcard", "写日志文件失败：" + e.getMessage());
        }
    }
}
