package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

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
        oldInstall("UPDATE icd_codes SET is_favorite = 'true', nickname = 'Sugar' WHERE code = '250.00'",
                "UPDATE icd_codes SET is_favorite = 'true' WHERE code = '272.4'",
                "UPDATE icd_codes SET is_favorite = 'true', nickname = '  ' WHERE code = '401.9'");

        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getDatabase();

        assertEquals(2, db.getVersion());
        assertEquals("Sugar", nameSort(db, "icd_codes", "250.00"));
        // A favourite never given a nickname sorts by its name, as do the favourites after it.
        assertEquals("Other and unspecified hyperlipidemia", nameSort(db, "icd_codes", "272.4"));
        assertEquals("Unspecified essential hypertension", nameSort(db, "icd_codes", "401.9"));
        assertEquals(null, nameSort(db, "icd_codes", "486"));
        assertEquals(null, nameSort(db, "icd10_codes", "I10"));
    }

    @Test
    public void failedUpgradeIsNotRecorded() throws Exception {
        // One of the columns is there already, so the upgrade's first step fails.
        String path = oldInstall("ALTER TABLE icd10_codes ADD COLUMN is_favorite varchar(255)");

        assertThrows(SQLiteException.class, () -> new DbHelper(RuntimeEnvironment.getApplication()));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, db.getVersion());
        db.close();
    }

    /** Installs version 1 of the code database, changed by the statements, and returns its path. */
    private static String oldInstall(String... statements) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = Methods.getDatabasePath(context);
        Methods.copyDbFromAssets(context, path);
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : statements) {
            old.execSQL(statement);
        }
        old.setVersion(1);
        old.close();
        return path;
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
