/*
 * Installs itself as the process's default uncaught exception handler. It remembers the previous
 * handler, writes each crash to a log and then passes the crash on to that previous handler.
 */
package com.fendador.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 未捕获异常处理：把异常写入应用私有目录下的crash.log，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Call this once: a second call would record this handler as its own previous handler.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Appends to crash.log one line with the time and thread name, then the stack trace. Any
        // failure while writing is swallowed so the crash still reaches the previous handler.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            pw.println(new Date() + " " + thread.getName());
            ex.printStackTrace(pw);
        } catch (Throwable ignored) {
        }
        // Passing the crash on keeps the previous handler's behaviour, such as ending the process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
