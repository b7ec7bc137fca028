/*
 * Static logging helper that sends each message to logcat and appends it to a per-tag daily text
 * file. Every public logging method skips empty input, captures its caller from a fresh stack
 * trace, and prefixes the message with that caller's file, method and line. It then writes the
 * message to each enabled sink. The caller passes from recordCaller to formatLocation through a
 * thread-local, and all settings live in static fields shared by every thread.
 */
package com.yx.ytx.call.log;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    //日志tag
    private static String tag = USDKCallClient.TAG_USDK;

    //前缀
    private static String prefix = "";

    //是否写入到logcat
    private static boolean logcatEnabled = true;

    //是否打日志
    private static boolean logEnabled = true;

    //是否写入到文件
    private static boolean fileLogEnabled = true;

    //日志文件最大大小
    private static long maxFileSize = 4 * 1024 * 1024;

    //时间格式
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss SSS");

    /**
     * Set by recordCaller just before formatLocation reads it for the same message, per thread so
     * that a message is never tagged with another thread's caller.
     */
    private static final ThreadLocal<StackTraceElement> caller = new ThreadLocal<StackTraceElement>();

    /**
     * This switches only the logcat sink; file writing and the master switch keep their own flags.
     */
    public static void setLogcatEnabled(boolean logcatEnabled) {
        Logger.logcatEnabled = logcatEnabled;
    }

    public static void debug(String tag, String str){
        if(TextUtils.isEmpty(tag)||TextUtils.isEmpty(str))return;
        if (logEnabled) {
            // Frame 0 of this trace is debug itself and frame 1 is the code that called it, which
            // recordCaller keeps.
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str = decorate(str, 4);
            if(logcatEnabled){
                Log.d(tag, str);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str);
            }
        }
    }

    public static void verbose(String tag, String str){
        if(TextUtils.isEmpty(tag)||TextUtils.isEmpty(str))return;
        if (logEnabled) {
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str = decorate(str, 4);
            if(logcatEnabled){
                Log.v(tag, str);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str);
            }
        }
    }

    /**
     * Uses the class's default tag instead of a parameter; unlike the other methods, only the
     * message is checked for emptiness.
     */
    public static void info(String str) {
        if (TextUtils.isEmpty(str)) return;
        String tag = Logger.tag;
        if (logEnabled) {
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str = decorate(str, 4);
            if(logcatEnabled){
                Log.i(tag, str);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str);
            }
        }
    }

    public static void info(String tag,String str){
        if (TextUtils.isEmpty(tag)||TextUtils.isEmpty(str))return;
        if (logEnabled) {
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str = decorate(str, 4);
            if(logcatEnabled){
                Log.i(tag, str);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str);
            }
        }
    }

    public static void infoWithLabel(String tag, String label, String str){
        if (TextUtils.isEmpty(tag)||TextUtils.isEmpty(str))return;
        // Label and message are joined with one space before decoration, e.g. label "CALL" and
        // message "start" give "CALL start"; the label is not checked, so a null label appears as
        // "null".
        String str2Write = label + " " + str;
        if (logEnabled) {
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str2Write = decorate(str2Write, 4);
            if(logcatEnabled){
                Log.i(tag, str2Write);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str2Write);
            }
        }
    }
    public static void error(String tag, String str) {
        if (TextUtils.isEmpty(tag)||TextUtils.isEmpty(str))return;
        if (logEnabled) {
            final StackTraceElement[] stack = (new Throwable()).getStackTrace();
            recordCaller(stack);
            str = decorate(str, 4);
            if(logcatEnabled){
                Log.e(tag, str);
            }
            if (isFileLogEnabled()) {
                writeToFile(tag, str);
            }
        }
    }


    private static boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    private static String formatLocation(String str) {
        // Reads the value that recordCaller stored on this same thread just before, so each
        // message shows its own caller, e.g. "[Foo.java:bar:42]message".
        StackTraceElement element = caller.get();
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(element.getFileName());
        sb.append(":");
        sb.append(element.getMethodName());
        sb.append(":");
        sb.append(element.getLineNumber());
        sb.append("]");
        sb.append(str);
        return sb.toString();

    }

    private static void recordCaller(StackTraceElement[] stack) {
        // Index 1 is the right frame only while the stack is taken directly inside the public
        // logging method that was called from outside.
        caller.set(stack[1]);
    }

    private static StringBuilder sharedBuilder = new StringBuilder();

    private static String decorate(final String str, int level) {
        return formatLocation(str);
    }

    /**
     * Synchronized so that appends from different threads neither interleave nor use the shared
     * static date format at the same time. The file path is the storage root, the SDK log
     * directory, the tag, then the day as yyyyMMdd with ".txt", so each tag gets one file per day.
     */
    public synchronized static void writeToFile(String tag, String str) {
        if (TextUtils.isEmpty(tag))
            return;

        String storagePath = FileUtils.getStoragePath();
        String logDir = storagePath + "/" + USDKCallClient.getUSDKLogDir();
        try {
            File dir = new File(logDir);
            // If any directory or the file cannot be created, the message is dropped without
            // notice.
            if (!dir.exists()) {
                boolean dir_create_success = dir.mkdirs();
                if (!dir_create_success)
                    return;
            }
            File tagDir = new File(logDir + "/" + tag);
            if (!tagDir.exists()) {
                boolean dir_create_success = tagDir.mkdirs();
                if (!dir_create_success)
                    return;
            }
            SimpleDateFormat mSimpleDateformat = new SimpleDateFormat(
                    "yyyyMMdd");
            String day = mSimpleDateformat.format(new Date());
            File file = new File(dir + "/" + tag + "/" + day + ".txt");
            if (file.exists()) {
                long size = file.length();
                // Once a day's file is over 4 MiB (4 × 1024 × 1024 = 4,194,304 bytes), it is
                // deleted and recreated empty, so that day's earlier lines are lost; the check
                // runs before the write, so a file can end slightly above the limit.
                if (size > maxFileSize) {
                    file.delete();
                    boolean create_success = file.createNewFile();
                    if (!create_success)
                        return;
                }
            } else {
                boolean create_success = file.createNewFile();
                if (!create_success)
                    return;
            }

            // Each line is the millisecond timestamp, three spaces, the decorated message and a
            // CRLF ending.
            StringBuilder sb = new StringBuilder();
            sb.append(dateFormat.format(new Date(System.currentTimeMillis())));
            sb.append("   ");
            sb.append(str);
            sb.append("\r\n");
            // Closed even when the seek or write fails.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                // Seeking to the current length makes the write an append; the bytes use the
                // platform default charset.
                randomAccessFile.seek(file.length());
                randomAccessFile.write(sb.toString().getBytes());
            }
        } catch (IOException e) {
            // Write failures are printed to standard error and never reach the caller.
            e.printStackTrace();
        }
    }

    private static String describeThread(String str) {
        StringBuilder exceptionSb = new StringBuilder();
        str += " ThreadId = " + Thread.currentThread().getId() + " ThreadName = "
                + Thread.currentThread().getName() + " ProcessId = "
                + android.os.Process.myPid() + " Thread count = " + Thread.activeCount();
        exceptionSb.append(str);
        return exceptionSb.toString();

    }

    /**
     * 输出日志相关配置项。
     */
    public static void logConfig(Context context) {

            // Logs the three switches and the size limit through info, so these lines obey the
            // flags they report; the Android formatter turns the limit into a readable size
            // string.
            Logger.info(USDKCallClient.TAG_USDK,"BIZ_BUILD SHOW_LOG=" + logcatEnabled);
            Logger.info(USDKCallClient.TAG_USDK,"BIZ_BUILD OPEN_LOG=" + logEnabled);
            Logger.info(USDKCallClient.TAG_USDK,"BIZ_BUILD NEED_WRITE_LOG_FLAG=" + fileLogEnabled);
            String fileMax = Formatter.formatFileSize(context, maxFileSize);
            Logger.info(USDKCallClient.TAG_USDK,"BIZ_BUILD FILE_MAX=" + fileMax);

    }
}
