/* Stand-in for ActiveAndroid (not served by any registry here): a query on one model's table. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /** The clause's values are bound as parameters. */
    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // A Boolean binds as "true" or "false" here; ActiveAndroid turns it into 1 or 0 first.
            args[i] = values[i] == null ? null : values[i].toString();
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<T>();
        if (delete) {
            ActiveAndroid.database(type).delete(ActiveAndroid.tableName(type), where, args);
            // Delete gives an empty list; ActiveAndroid's execute gives null.
            return rows;
        }
        Cursor cursor = ActiveAndroid.database(type).query(ActiveAndroid.tableName(type), null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T row = (T) type.getDeclaredConstructor().newInstance();
                row.load(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
