/*
 * Turns error reports into timestamped LogData records and inserts them through the LogDbHelper
 * singleton. Until init runs, reports are queued in memory. Init then writes the queue in order
 * and sets it to null, which sends every later report straight to the database. Init and the final
 * report overload are both synchronized on the reporter, so no report can be added to the list
 * after it has been written out.
 */
package com.zenletia.sdk.base.util;

import android.content.Context;
import android.util.Log;

import com.zenletia.internal.sdk.base.LogDbHelper;
import com.zenletia.sdk.base.bean.LogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores reports in the log database. Reports made before init, when the database cannot be
 * opened yet, are kept and stored by init.
 */
public class ExceptionReporter {

    private static ExceptionReporter instance;
    /**
     * Non-null means init has not run yet; null marks the queue as written out.
     */
    private List<LogData> pending = new ArrayList<>();

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            instance = new ExceptionReporter();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (pending != null) {
            for (LogData log : pending) {
                LogDbHelper.getInstance().insertLog(log);
            }
            // A second init finds null and does nothing.
            pending = null;
        }
    }

    /**
     * The message is the throwable's toString, or "null" for a null throwable.
     */
    public void report(int level, int code, String type, Throwable throwable) {
        report(level, code, type, String.valueOf(throwable), throwable);
    }

    public void report(int level, int code, String type, String message, Throwable throwable) {
        report(level, code, type, message, Log.getStackTraceString(throwable));
    }

    public synchronized void report(int level, int code, String type, String message, String detail) {
        LogData log = new LogData();
        log.level = level;
        log.code = code;
        log.type = type;
        log.message = message;
        log.detail = detail;
        // The time is taken at report, not at insert, so queued records keep the time they were
        // made.
        log.time = System.currentTimeMillis();
        if (pending != null) {
            pending.add(log);
        } else {
            LogDbHelper.getInstance().insertLog(log);
        }
    }
}
