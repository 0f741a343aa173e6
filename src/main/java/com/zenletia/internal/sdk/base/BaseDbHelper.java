/*
 * Keeps one shared helper for the "base" database at schema version 1, with one table of
 * HttpApiCache rows and one of LogData rows. The table objects are built in the constructor, and
 * the tables are created in the database on create and on upgrade. Cache lookups run straight on
 * getDatabase(). Cache updates and inserts go through the executor's write.
 */
package com.zenletia.internal.sdk.base;

import android.database.sqlite.SQLiteDatabase;

import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.DbExecutor;
import com.zenletia.sdk.base.db.DbHelper;
import com.zenletia.sdk.base.util.Table;

import java.util.List;

public class BaseDbHelper extends DbHelper {

    /**
     * Double-checked locking: the field is volatile so other threads never see a half-built
     * helper, and the second null check inside the lock keeps two racing threads from each
     * building one.
     */
    public static volatile BaseDbHelper instance;
    public Table<HttpApiCache> httpApiCacheTable;
    public Table<LogData> logTable;

    public BaseDbHelper() {
        super("base", 1);
        httpApiCacheTable = new Table<>(HttpApiCache.class, null);
        logTable = new Table<>(LogData.class, null);
    }

    public static BaseDbHelper getInstance() {
        if (instance == null) {
            synchronized (BaseDbHelper.class) {
                if (instance == null) {
                    instance = new BaseDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The schema version is 1, so tables are created here only when upgrading from version 0.
        if (oldVersion < 1) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        getExecutor().run(db, new DbExecutor.Task<Void>() {

            @Override
            public Void execute(SQLiteDatabase db) {
                httpApiCacheTable.createTable(db, true);
                logTable.createTable(db, true);
                return null;
            }
        });
    }

    /**
     * Matches on all three key columns and returns the first row. It returns null when the query
     * gives null or an empty list.
     */
    public HttpApiCache queryHttpApiCache(String mainKey, String extKey, String assetName) {
        // Unlike the writes below, this read does not go through the executor.
        SQLiteDatabase db = getDatabase();
        List<HttpApiCache> caches = httpApiCacheTable.query(db, 1, 0,
                httpApiCacheTable.columns.mainKey, mainKey,
                httpApiCacheTable.columns.extKey, extKey,
                httpApiCacheTable.columns.assetName, assetName);
        if (caches == null || caches.size() <= 0) {
            return null;
        }
        return caches.get(0);
    }

    /**
     * Changes only the version and data columns of the row with this id.
     */
    public void updateHttpApiCache(final long cacheId, final int version, final String content) {
        getExecutor().write(new DbExecutor.Task<Void>() {

            @Override
            public Void execute(SQLiteDatabase db) {

                httpApiCacheTable.update(db, cacheId,
                        httpApiCacheTable.columns.version, version,
                        httpApiCacheTable.columns.data, content);
                return null;
            }
        });
    }

    public void saveHttpApiCache(final HttpApiCache apiCache) {
        getExecutor().write(new DbExecutor.Task<Void>() {

            @Override
            public Void execute(SQLiteDatabase db) {

                httpApiCacheTable.insert(db, apiCache);
                return null;
            }
        });
    }
}
