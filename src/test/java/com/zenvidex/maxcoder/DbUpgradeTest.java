package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.extras.Methods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * An older install: version 1 of the code database, without the four columns that version 2
 * adds, holding favourites with nicknames.
 */
public class DbUpgradeTest extends AppTestCase {

    @Test
    public void upgradeAddsColumnsAndSortNamesOfFavourites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = Methods.getDatabasePath(context);
        Methods.copyDbFromAssets(context, path);
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        old.execSQL("UPDATE icd_codes SET is_favorite = 'true', nickname = 'Sugar' WHERE code = '250.00'");
        old.execSQL("UPDATE icd_codes SET is_favorite = 'true', nickname = '  ' WHERE code = '401.9'");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DbHelper(context).getDatabase();

        assertEquals(2, db.getVersion());
        assertEquals("Sugar", nameSort(db, "icd_codes", "250.00"));
        assertEquals("Unspecified essential hypertension", nameSort(db, "icd_codes", "401.9"));
        assertEquals(null, nameSort(db, "icd_codes", "486"));
        assertEquals(null, nameSort(db, "icd10_codes", "I10"));
    }

    private static String nameSort(SQLiteDatabase db, String table, String code) {
        Cursor cursor = db.rawQuery("SELECT name_sort FROM " + table + " WHERE code = ?", new String[]{code});
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }
}
