/*
 * Test helpers: reset() drops the database helper singleton so the next getInstance builds a new
 * one, db() opens it for writing, and rows() flattens a query's result into strings that are easy
 * to compare.
 */
package com.telsavia.btsignin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Gives each test a new database, and reads rows back from it. */
class SigninTestDb {
    static void reset() throws Exception {
        // Reflection on the private static field "instance"; renaming that field breaks every test
        // that calls reset().
        Field instance = signinDbOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Static field, so the target object is null.
        instance.set(null, null);
    }

    static SQLiteDatabase db() {
        return signinDbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Each row's columns joined with "|", in the query's order. */
    static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        Cursor cur = db().rawQuery(sql, args);
        while (cur.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cur.getColumnCount(); i++) {
                // Columns A and B give "A|B"; a NULL column is appended as the text "null".
                row.append(i == 0 ? "" : "|").append(cur.getString(i));
            }
            rows.add(row.toString());
        }
        cur.close();
        return rows;
    }
}
