/*
 * Builds SQL for a bean class from its public instance fields, which the constructor collects
 * once, in the order reflection returns them. That order sets the column order in CREATE TABLE and
 * the order in which fields are filled on read. Writes go through ContentValues, and reads go
 * through rawQuery and a Cursor, with each field converted by its Java type. The caller owns the
 * SQLiteDatabase, and createTable must have run before insert, query, update or delete.
 */
package com.zenletia.sdk.base.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a bean's public fields to one table: a long "id" is the INTEGER PRIMARY KEY
 * AUTOINCREMENT, int and long fields are INTEGER, the rest TEXT. Conditions are given as pairs
 * of column and value, joined with AND; a value is matched with "=" unless it is a Condition,
 * and a null value matches NULL. Every value is bound as a parameter.
 */
public class Table<T> {

    public final String name;
    /**
     * createTable, insert and update read the key column name from columns.id.
     */
    public final Columns columns = new Columns();
    private final Class<T> type;
    /**
     * getFields also returns inherited public fields, so a bean's public superclass fields become
     * columns too.
     */
    private final List<Field> fields = new ArrayList<>();

    public Table(Class<T> type, String name) {
        this.type = type;
        this.name = name == null ? type.getSimpleName() : name;
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
    }

    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append(name).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> fieldType = field.getType();
            sql.append(i > 0 ? ", " : "").append(field.getName()).append(' ');
            // Only the field named id gets the key clause, whatever its Java type; with no such
            // field the table declares no key.
            if (field.getName().equals(columns.id)) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                // Every type other than int and long, including boolean and double, is declared
                // TEXT.
                sql.append(fieldType == int.class || fieldType == long.class ? "INTEGER" : "TEXT");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * Inserts every field but the id and returns the new row id.
     */
    public long insert(SQLiteDatabase db, T bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                // The id is left out so that SQLite assigns it; the row id returned is the value
                // to pass to update later.
                if (!field.getName().equals(columns.id)) {
                    put(values, field.getName(), field.get(bean));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(name, null, values);
    }

    public List<T> query(SQLiteDatabase db, int limit, int offset, Object... where) {
        return query(db, null, limit, offset, where);
    }

    public List<T> query(SQLiteDatabase db, Order order, int limit, int offset, Object... where) {
        List<String> args = new ArrayList<>();
        // where() adds its bound values to args first, so they come before the LIMIT and OFFSET
        // values, in the same order as their ? marks.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(name).append(where(where, args));
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        // LIMIT is always present, so callers must give a limit; e.g. limit 20 and offset 40 read
        // the third page of 20 rows.
        sql.append(" LIMIT ? OFFSET ?");
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                // The bean needs a public no-argument constructor; otherwise newInstance fails and
                // the error is rethrown as IllegalStateException.
                T row = type.newInstance();
                for (Field field : fields) {
                    // Throws IllegalArgumentException when the table has no column for a field.
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == long.class) {
                        field.setLong(row, cursor.getLong(index));
                    } else if (field.getType() == int.class) {
                        field.setInt(row, cursor.getInt(index));
                    } else {
                        field.set(row, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /**
     * Wraps an operator for a where value: condition("<", 5) placed after a column gives "column <
     * ?" bound to "5".
     */
    public Condition condition(String operator, Object value) {
        return new Condition(operator, value);
    }

    /**
     * Sets the given column and value pairs on the row with this id.
     */
    public int update(SQLiteDatabase db, long id, Object... columnValues) {
        ContentValues values = new ContentValues();
        // Items are read in column, value pairs; an odd trailing item is ignored, and so is an
        // array shorter than two.
        for (int i = 0; i + 1 < columnValues.length; i += 2) {
            put(values, (String) columnValues[i], columnValues[i + 1]);
        }
        return db.update(name, values, columns.id + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the rows whose column holds one of the ids.
     */
    public int delete(SQLiteDatabase db, String column, long[] ids) {
        // A null or empty id list returns 0 without touching the database, which also avoids an
        // empty IN ().
        if (ids == null || ids.length == 0) {
            return 0;
        }
        String[] args = new String[ids.length];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            // One placeholder per id: three ids give "column IN (?,?,?)".
            marks.append(i > 0 ? ",?" : "?");
        }
        return db.delete(name, column + " IN (" + marks + ")", args);
    }

    private static String where(Object[] columnValues, List<String> args) {
        StringBuilder sql = new StringBuilder();
        // Pairs are read as in update; e.g. ("level", 2, "extKey", null) gives " WHERE level = ?
        // AND extKey IS NULL" with args ["2"].
        for (int i = 0; i + 1 < columnValues.length; i += 2) {
            Object value = columnValues[i + 1];
            String operator = "=";
            if (value instanceof Condition) {
                operator = ((Condition) value).operator;
                value = ((Condition) value).value;
            }
            sql.append(i == 0 ? " WHERE " : " AND ").append(columnValues[i]);
            // A null value, also inside a Condition, adds no argument, which keeps args lined up
            // with the ? marks.
            if (value == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(' ').append(operator).append(" ?");
                args.add(String.valueOf(value));
            }
        }
        return sql.toString();
    }

    private static void put(ContentValues values, String column, Object value) {
        // Long and Integer keep their numeric type in ContentValues; every other value, Boolean
        // included, is stored as its toString text, and null as SQL NULL.
        if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, value == null ? null : value.toString());
        }
    }

    /**
     * The column names used by the SDK's tables.
     */
    public static class Columns {
        public final String id = "id";
        public final String level = "level";
        public final String mainKey = "mainKey";
        public final String extKey = "extKey";
        public final String assetName = "assetName";
        public final String version = "version";
        public final String data = "data";
    }

    /**
     * An operator and value pair made by condition(); where() reads both fields directly.
     */
    public static class Condition {
        final String operator;
        final Object value;

        Condition(String operator, Object value) {
            this.operator = operator;
            this.value = value;
        }
    }

    /**
     * Builder for the ORDER BY clause: by("version").desc() prints "version DESC", and without
     * desc() the order is ASC.
     */
    public static class Order {
        private String column;
        private boolean desc;

        public Order by(String column) {
            this.column = column;
            return this;
        }

        public Order desc() {
            desc = true;
            return this;
        }

        @Override
        public String toString() {
            return column + (desc ? " DESC" : " ASC");
        }
    }
}
