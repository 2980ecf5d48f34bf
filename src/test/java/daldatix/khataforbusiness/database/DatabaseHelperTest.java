/*
 * Checks under Robolectric that the helper's mobile-number table accepts a row, and that onUpgrade
 * from 1 to 2 keeps that row with an updated-at value.
 */
package daldatix.khataforbusiness.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void createsTheLoginCountTableAndKeepsItOnUpgrade() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COL_MOBILE_NUMBER, "9876543210");
        values.put(DatabaseHelper.COL_COUNT, 1);
        db.insert(DatabaseHelper.TABLE_NAME_MOBILE_NUMBER_ENTRY, null, values);

        // Runs on the open database that already holds the row, so the query below sees what the
        // upgrade left behind.
        helper.onUpgrade(db, 1, 2);

        try (Cursor c = db.rawQuery("SELECT " + DatabaseHelper.COL_MOBILE_NUMBER + ", " + DatabaseHelper.COL_COUNT
                + ", " + DatabaseHelper.COL_UPDATED_AT + " FROM " + DatabaseHelper.TABLE_NAME_MOBILE_NUMBER_ENTRY, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("9876543210", c.getString(0));
            assertEquals(1, c.getInt(1));
            // The insert set no updated-at value, so a non-null value here comes from a column
            // default or from the upgrade.
            assertEquals(false, c.isNull(2));
        }
    }
}
