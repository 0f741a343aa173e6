/*
 * Serialises work on a DbHelper's database: reads and writes lock on the executor, and a write
 * commits only if its task returns without throwing.
 */
package com.zenletia.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs tasks on a helper's database one at a time; writes run in a transaction.
 */
public class DbExecutor {

    public interface Task<T> {
        T execute(SQLiteDatabase db);
    }

    private final DbHelper helper;

    public DbExecutor(DbHelper helper) {
        this.helper = helper;
    }

    /**
     * Runs on the database given, for use while it is being created or upgraded.
     */
    public <T> T run(SQLiteDatabase db, Task<T> task) {
        // Takes no lock and opens no transaction; it must use the db passed in, because calling
        // getDatabase during the open would re-enter SQLiteOpenHelper, which throws.
        return task.execute(db);
    }

    public synchronized <T> T read(Task<T> task) {
        return task.execute(helper.getDatabase());
    }

    public void write(Task<?> task) {
        // Same as writeAndReturn, with the result dropped.
        writeAndReturn(task);
    }

    public synchronized <T> T writeAndReturn(Task<T> task) {
        SQLiteDatabase db = helper.getDatabase();
        db.beginTransaction();
        try {
            T result = task.execute(db);
            // Only reached when execute returns, so a thrown exception leaves the transaction
            // unmarked, and endTransaction in the finally block rolls it back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }
}
