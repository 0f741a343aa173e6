/*
 * Wraps one named, versioned SQLite database. The SQLiteOpenHelper is built on the first
 * getDatabase call with DbManager's context, which must be set by then. Its create and upgrade
 * calls go to the overridable table hooks, and the DbExecutor tied to this helper runs tasks
 * against it.
 */
package com.zenletia.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database of the SDK, opened on first use. Subclasses create and upgrade their tables
 * in the hooks.
 */
public class DbHelper {

    private final String name;
    private final int version;
    /**
     * Built with this helper at construction, so there is one executor per database.
     */
    private final DbExecutor executor = new DbExecutor(this);
    private SQLiteOpenHelper openHelper;

    public DbHelper(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public void onCreateTables(SQLiteDatabase db) {
    }

    public void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            // Built lazily, since DbManager's context is only there after init; SQLiteOpenHelper
            // calls onCreate or onUpgrade on the first open, when the file is missing or its
            // stored version is lower than version.
            openHelper = new SQLiteOpenHelper(DbManager.getInstance().getContext(), name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    onCreateTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onUpgradeTables(db, oldVersion, newVersion);
                }
            };
        }
        // Later calls return the same open database, which SQLiteOpenHelper keeps.
        return openHelper.getWritableDatabase();
    }

    public DbExecutor getExecutor() {
        return executor;
    }
}
