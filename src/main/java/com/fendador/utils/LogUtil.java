package com.fendador.utils;

import android.util.Log;

/**
 * log 打印输出
 *
 */

public class LogUtil {
    private final static String TAG = "BaoChun";
    /**
     * While this is false, nothing is logged, printMethodName returns "" and printLineNumber
     * returns 0.
     */
    private static final Boolean DEBUG = false;

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg)
    {

        if (DEBUG)
        {
            // Every line uses the fixed tag "BaoChun". The caller's tag and thread name go into
            // the message.
            tag = Thread.currentThread().getName() + ":" + tag;
            Log.d(TAG, tag + " : " + msg);
        }
    }

    /**
     * Send a {@link Log#DEBUG} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param exception An exception to log
     */
    public static void d(String tag, String msg, Throwable exception)
    {
        if (DEBUG)
        {
            tag = Thread.currentThread().getName() + ":" + tag;
            Log.d(TAG, tag + " : " + msg, exception);
        }
    }

    /**
     * Send an {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg)
    {

        if (DEBUG)
        {
            tag = Thread.currentThread().getName() + ":" + ":" + tag;
            // The caller's tag is replaced by class.method():line of the frame at index 3. On
            // Android that is the code that called e.
            final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            if (ste.length < 4)
            {
                // With fewer than 4 frames there is no caller frame to read, so only the thread
                // name is kept.
                tag = Thread.currentThread().getName() + ":" + "Stack to shallow";
            }
            else
            {
                String className = ste[3].getClassName();
                // The package is removed. Example: "a.b.Foo$Bar" becomes "Foo$Bar".
                className = className.substring(className.lastIndexOf(".") + 1);
                String methodName = ste[3].getMethodName();
                int line = ste[3].getLineNumber();
                tag = Thread.currentThread().getName() + ":" + className + "." + methodName + "():" + line;
            }

            Log.e(TAG, tag + "; " + msg);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param exception An exception to log
     */
    public static void e(String tag, String msg, Throwable exception)
    {
        if (DEBUG)
        {
            tag = Thread.currentThread().getName() + ":" + tag;
            Log.e(TAG, tag + " : " + msg, exception);
        }
    }



    /**
     * 输出方法找到哪里输出这个方法的
     *
     * @return
     */
    public static String printMethodName()
    {

        StringBuffer buffer = null;
        if (DEBUG == true)
        {
            buffer = new StringBuffer();
            // Frame 0 is this method, so index 2 reports the caller's caller, not the direct
            // caller.
            StackTraceElement[] elements = new Throwable().getStackTrace();
            buffer.append("; number: " + elements[2].getLineNumber());
            buffer.append("; MethodName: " + elements[2].getMethodName());
            System.out.println(buffer.toString());
            return buffer.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * 得到代码行数
     *
     * @return
     */
    public static int printLineNumber()
    {

        int line = 0;
        if (DEBUG == true)
        {
            StringBuffer buffer = new StringBuffer();
            StackTraceElement[] elements = new Throwable().getStackTrace();
            // Here index 1 is the direct caller of printLineNumber.
            buffer.append("; number: " + elements[1].getLineNumber());
            buffer.append("; MethodName: " + elements[1].getMethodName());
            System.out.println(buffer.toString());
            line = elements[1].getLineNumber();
        }
        return line;
    }
}
