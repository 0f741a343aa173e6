/*
 * Keeps one shared helper for the "log" database at schema version 1, with one LogData table.
 * Unlike BaseDbHelper, its create and upgrade hooks call the superclass first. Inserts return a
 * value through the executor's writeAndReturn, and reads go through its read. The two queries
 * split rows by level into a band of 500 up to 1000 and a band of 0 up to 500, each sorted by
 * level from highest and capped at the limit. deleteLogs removes rows by id.
 */
package com.zenletia.internal.sdk.base;

import android.database.sqlite.SQLiteDatabase;

import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.DbExecutor;
import com.zenletia.sdk.base.db.DbHelper;
import com.zenletia.sdk.base.util.Table;

import java.util.List;

public class LogDbHelper extends DbHelper {

    /**
     * Double-checked locking, in the same way as BaseDbHelper. The volatile field and the second
     * null check together make sure only one helper is built.
     */
    public static volatile LogDbHelper instance;
    public Table<LogData> logTable;

    public LogDbHelper() {
        super("log", 1);
        logTable = new Table<>(LogData.class, null);
    }

    public static LogDbHelper getInstance() {
        if (instance == null) {
            synchronized (LogDbHelper.class) {
                if (instance == null) {
                    instance = new LogDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        super.onCreateTables(db);
        createTable(db);
    }

    @Override
    public void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgradeTables(db, oldVersion, newVersion);
        // Tables are created on upgrade only from version 0, since the schema version is 1.
        if (oldVersion < 1) {
            createTable(db);
        }
    }

    private void createTable(SQLiteDatabase db) {
        getExecutor().run(db, new DbExecutor.Task<Void>() {

            @Override
            public Void execute(SQLiteDatabase db) {
                logTable.createTable(db, true);
                return null;
            }
        });
    }


    /**
     * Returns the Long that Table.insert gives back, passed through the executor's writeAndReturn.
     */
    public long insertLog(final LogData log) {
        return getExecutor().writeAndReturn(new DbExecutor.Task<Long>() {

            @Override
            public Long execute(SQLiteDatabase db) {
                return logTable.insert(db, log);
            }

        });
    }

    /**
     * Level is bounded by >= 500 and < 1000. A level of 500 therefore falls in this query and 499
     * in queryLowLevelLogs, and the highest levels come first up to limit rows.
     */
    public List<LogData> queryHighLevelLogs(final int limit) {
        return getExecutor().read(new DbExecutor.Task<List<LogData>>() {

            @Override
            public List<LogData> execute(SQLiteDatabase db) {
                Table.Order order = new Table.Order()
                        .by(logTable.columns.level)
                        .desc();
                return logTable.query(db, order, limit, 0,
                        logTable.columns.level,
                        logTable.condition(">=", 500),
                        logTable.columns.level,
                        logTable.condition("<", 1000));
            }

        });
    }

    /**
     * Level is bounded by >= 0 and < 500, which ends where the queryHighLevelLogs range begins.
     */
    public List<LogData> queryLowLevelLogs(final int limit) {
        return getExecutor().read(new DbExecutor.Task<List<LogData>>() {

            @Override
            public List<LogData> execute(SQLiteDatabase db) {
                Table.Order order = new Table.Order()
                        .by(logTable.columns.level)
                        .desc();
                return logTable.query(db, order, limit, 0,
                        logTable.columns.level,
                        logTable.condition(">=", 0),
                        logTable.columns.level,
                        logTable.condition("<", 500));
            }

        });
    }

    /**
     * Removes the rows whose id column holds any of the given ids.
     */
    public void deleteLogs(final long[] logIds) {
        getExecutor().write(new DbExecutor.Task<Void>() {

            @Override
            public Void execute(SQLiteDatabase db) {

                logTable.delete(db, logTable.columns.id, logIds);
                return null;
            }
        });
    }
}
