/*
 * Sends messages to android.util.Log under one fixed tag when RuicherConfig.isShowLog is set,
 * prefixing the caller's tag and a level word. It also writes text to a log file on external
 * storage. Info lines are buffered in memory and written every tenth call, and logging a Throwable
 * writes any buffered lines first, followed by its details and stack trace. The file is rewritten
 * whole on each write and cleared once it passes 1 MB.
 */
package com.pelsatra.ruicher.util;

import android.os.Environment;
import android.util.Log;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 日志的等级
 * VERBOSE < DEBUG < INFO < WARN < ERROR < ASSERT < SILENT
 */
public class LogUtils {
    public static final String TAG = "Ruicher";
    /**
     * The path is built once when the class loads, from the external storage directory and
     * RuicherConfig.LOG_FILE.
     */
    public static String logfileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
            "ruicher" + File.separator + RuicherConfig.LOG_FILE;
    /**
     * The buffered info line count and text are shared by writeInfo2LogFile and
     * write2LogFile(Throwable), and both reset them after writing.
     */
    private static int tempCount = 0;
    private static StringBuilder tempStr = new StringBuilder();
    public static final String LS = System.getProperties().getProperty("line.separator");

    public static void v(String tag, String str) {
        if (RuicherConfig.isShowLog) {
            Log.v(TAG, tag + "--Debug--" + str);
        }
    }

    public static void i(String tag, String str) {
        if (RuicherConfig.isShowLog) {
            Log.i(TAG, tag + "--Info--" + str);
        }
    }

    public static void i(String str) {
        i("", str);
    }

    public static void d(String tag, String str) {
        if (RuicherConfig.isShowLog) {
            Log.d(TAG, tag + "--Debug--" + str);
        }
    }

    public static void e(String tag, String str) {
        if (RuicherConfig.isShowLog) {
            Log.e(TAG, tag + "--Error--" + str);
        }
    }

    /**
     * Reads the whole file, appends the message and writes everything back with append off. Past
     * 1,048,576 bytes the file is deleted and only the new message is written. No separator is
     * added, and write errors are ignored.
     */
    public static void write2LogFile(String message) {
        String content = "";
        if (FileUtils.getFileSize(logfileName) > 1048576) {
            FileUtils.deleteFile(logfileName);
        } else {
            content = FileUtils.readFile(logfileName);
        }
        content += message;
        File file = new File(logfileName);
        try (FileOutputStream fos = new FileOutputStream(file, false)) {
            fos.write(content.getBytes());
            fos.flush();
        } catch (Exception e) {
        }
    }

    public static void write2LogFile(Throwable ta) {
        StringBuilder err = new StringBuilder();
        // Buffered info lines go first, so they appear in the file before the crash details that
        // follow them.
        if (tempStr.length() > 0) {
            err.append(tempStr.toString());
            tempCount = 0;
            tempStr = null;
            tempStr = new StringBuilder();
        }
        err.append(StringUtil.getCurrentDate()).append(" FATAL:")
                .append(ta.toString()).append(LS)
                .append("Message :").append(ta.getMessage()).append(LS)
                .append("Localized :").append(ta.getLocalizedMessage()).append(LS)
                .append("Cause :").append((ta.getCause() != null ? ta.getCause().getMessage() : "null")).append(LS);
        StackTraceElement[] stacks = ta.getStackTrace();
        for (StackTraceElement s : stacks) {
            err.append(s.toString()).append(LS);
        }
        write2LogFile(err.toString());
    }

    public static void writeInfo2LogFile(String str) {
        // Nine calls leave nine lines buffered; the tenth writes all ten through write2LogFile and
        // empties the buffer.
        tempCount++;
        tempStr.append(StringUtil.getCurrentDate()).append(" INFO:").append(str).append(LS);
        if (tempCount >= 10) {
            write2LogFile(tempStr.toString());
            tempCount = 0;
            tempStr = null;
            tempStr = new StringBuilder();
        }
    }

    public static void deletetLogFile() {
        FileUtils.deleteFile(logfileName);
    }
}
