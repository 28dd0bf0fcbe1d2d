/* Stand-in for ActiveAndroid (not served by any registry here): a stored row. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    /** Stores the row: a new one, or the one under its id. */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(com.activeandroid.annotation.Column.class).name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    // Any other type is stored as its toString text; ActiveAndroid instead stores
                    // a Model as its id, a byte array as a blob and an enum by name.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (id != null) {
            // the row under this id is written again, even if it was deleted meanwhile
            values.put(ActiveAndroid.idName(getClass()), id);
        }
        // ActiveAndroid's save updates by id when the id is set and inserts only when it is null,
        // so a deleted row stays gone there.
        id = db.replaceOrThrow(table, null, values);
        return id;
    }

    public final void delete() {
        if (id != null) {
            ActiveAndroid.database(getClass()).delete(ActiveAndroid.tableName(getClass()),
                    ActiveAndroid.idName(getClass()) + "=?", new String[]{id.toString()});
            id = null;
        }
    }

    /** Fills the fields from the cursor's current row. */
    public final void load(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(ActiveAndroid.idName(getClass())));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(com.activeandroid.annotation.Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(this, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
