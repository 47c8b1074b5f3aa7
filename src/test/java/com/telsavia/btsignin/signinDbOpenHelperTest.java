/*
 * Checks that opening the database file while asking for version 2 leaves it at version 2, with
 * the seeded ActivityRoom row and its CreateDate still readable.
 */
package com.telsavia.btsignin;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class signinDbOpenHelperTest {
    @Test
    public void upgradeFromVersionOneKeepsTheRows() throws Exception {
        SigninTestDb.reset();
        // Creates and seeds the file through the singleton, then closes it so the second helper
        // opens the file on its own.
        SigninTestDb.db().close();
        // The same file name with version 2 makes SQLiteOpenHelper run onUpgrade when the file's
        // stored version is lower.
        SQLiteDatabase db = new signinDbOpenHelper(RuntimeEnvironment.getApplication(), "signindb.db", null, 2)
                .getWritableDatabase();
        assertEquals(2, db.getVersion());
        Cursor cur = db.rawQuery("SELECT ActCode, CreateDate FROM ActivityRoom", null);
        cur.moveToFirst();
        assertEquals("AaBaCd02 2021/05/25 14:00", cur.getString(0) + " " + cur.getString(1));
        cur.close();
    }
}
