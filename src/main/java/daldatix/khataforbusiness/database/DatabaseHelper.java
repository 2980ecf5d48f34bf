/*
 * Opens the local SQLite database login.db at version 1 and creates its only table,
 * khata_mobile_entry. Each row is one mobile-number entry with an autoincrement id, the number as
 * text, created and updated timestamps and an integer login count. The public constants let
 * callers build queries against the same table and column names that onCreate uses.
 */
package daldatix.khataforbusiness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "login.db";

    public static final String COL_MOBILE_NUMBER = "MOBILE_NUMBER";

    public static final String COL_ID_MOBILE_NUMBER_ENTRY = "id_khata_mobile_entry";

    public static final String COL_ID_KHATA_DETAILS = "id_khata_details";

    public static final String COL_CREATED_AT = "created_at";

    public static final String COL_UPDATED_AT = "updated_at";

    public static final String COL_COUNT = "login_count";

    public static final String TABLE_NAME_MOBILE_NUMBER_ENTRY = "khata_mobile_entry";

    /**
     * created_at has no default, so inserts must supply it, while updated_at falls back to
     * SQLite's CURRENT_TIMESTAMP when an insert omits it.
     */
    public String MOBILE_NUMBER_ENTRY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MOBILE_NUMBER_ENTRY + " ( " + COL_ID_MOBILE_NUMBER_ENTRY +  " INTEGER PRIMARY KEY AUTOINCREMENT, " +  COL_MOBILE_NUMBER + " TEXT, " + COL_CREATED_AT + " DATETIME," + COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP, " + COL_COUNT + " INTEGER" + " )";

    public Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(getClass().getSimpleName(),"onCreate");
        db.execSQL(MOBILE_NUMBER_ENTRY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(getClass().getSimpleName(),"onUpgrade");
        // The create statement uses IF NOT EXISTS, so an upgrade keeps the existing table and its
        // rows exactly as they are.
        onCreate(db);
    }
}
