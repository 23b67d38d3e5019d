/*
 * Checks where the app's launch leads and what it leaves in the database. A first launch opens
 * sign-up after copying the database, and a saved is_existing_user flag opens the home screen. A
 * copy held back on the background queue still finishes before launch() returns. columns() lists a
 * table's column names with a LIMIT 0 query, so no rows are fetched.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.activities.SignupActivity;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.extras.Methods;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The app's launch. The first test is also the README's start command: it prints the screen that
 * opened.
 */
public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchCopiesDatabaseAndOpensSignup() throws Exception {
        Intent next = launch();
        // The opened screen's short class name is printed, so a run shows where it ended up.
        System.out.println("Opened: " + next.getComponent().getShortClassName());

        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Methods.doesDbExists(RuntimeEnvironment.getApplication()));
        // The copied tables carry the favourite, nickname and sort-name columns the favourites
        // tests rely on.
        assertTrue(columns("icd10_codes").containsAll(Arrays.asList("is_favorite", "nickname", "name_sort")));
        assertTrue(columns("icd_codes").contains("name_sort"));
    }

    @Test
    public void existingUserGoesStraightHome() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_existing_user", true).commit();

        assertEquals(MaxcoderActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashWaitsForASlowDatabaseCopy() throws Exception {
        // Another task holds the background queue for three seconds, so the copy ends well after
        // the splash's two seconds.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // execute() runs tasks one at a time, so the copy queued after this task waits
                    // out the sleep.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interruption fails the test instead of letting the copy go ahead early.
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();

        launch();
        // Passing means launch() returned only after the delayed copy had finished.
        assertTrue(columns("icd_codes").contains("name_sort"));
    }

    private static List<String> columns(String table) {
        // The table name is joined into the SQL because table names cannot be bound as arguments;
        // LIMIT 0 returns no rows but still gives the columns.
        Cursor cursor = new DbHelper(RuntimeEnvironment.getApplication()).getDatabase().rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            // Closing in finally releases the cursor even if reading the names throws.
            cursor.close();
        }
    }
}
