/* Replacement for LitePal (see LitePal): a query built by LitePal.where. */
package org.litepal;

import android.database.Cursor;

public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public int count(Class<?> modelClass) {
        String where = LitePal.whereClause(conditions);
        // The table is the lower-cased class name, created here if missing, whereas the library
        // builds its tables from litepal.xml.
        String sql = "SELECT COUNT(*) FROM " + LitePal.table(modelClass) + (where == null ? "" : " WHERE " + where);
        try (Cursor cursor = LitePal.getDatabase().rawQuery(sql, LitePal.whereArgs(conditions))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
