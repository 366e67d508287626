/*
 * Replacement for LitePal (not served on Maven Central): a small object store on Android's own
 * SQLite. One table per model class, one column per field; conditions are SQL with their values
 * bound as parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    /**
     * Closes and forgets any open database, so the next getDatabase reopens it for the new
     * context; the library's initialize only stores the context.
     */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = null;
        sContext = context.getApplicationContext();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase().update(table(modelClass), values, whereClause(conditions), whereArgs(conditions));
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            // The file name is fixed as litepal.db in this stub; the library takes it from the
            // dbname in litepal.xml.
            sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return sDatabase;
    }

    static String whereClause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] whereArgs(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** The model's table, created on first use. */
    public static String table(Class<?> modelClass) {
        String name = modelClass.getSimpleName().toLowerCase();
        // CREATE TABLE IF NOT EXISTS runs on every call, so each query or update first checks the
        // schema; the library creates and upgrades tables from the mapping and version in
        // litepal.xml instead.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            Class<?> type = field.getType();
            String column = type == String.class ? "TEXT"
                    : (type == float.class || type == double.class) ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(column);
        }
        getDatabase().execSQL(sql.append(')').toString());
        return name;
    }

    static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
