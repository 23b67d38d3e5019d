/*
 * Shows a splash screen while the bundled database is copied from assets in the background, then
 * routes the user onward. A timer waits the fixed splash time and then blocks its own thread until
 * the copy task ends, so the next screen opens after whichever of the two takes longer. The
 * existing-user preference picks the main screen or the sign-up form, and onDestroy cancels the
 * timer.
 */
package com.zenvidex.maxcoder.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.extras.Methods;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ActionBarActivity {

    private Context mContext;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;

        Fabric.with(this, new Crashlytics());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));
        }

        final AsyncTask<Void, Void, Void> copyDbTask = new CopyDbTask().execute();

        TimerTask splashTask = new TimerTask() {
            @Override
            public void run() {
                Intent i = null;

                try {
                    // The next screen reads the database, so it opens only once the copy is done
                    copyDbTask.get();
                } catch (Exception e) {
                    // A failed or interrupted copy is only logged; routing goes ahead anyway.
                    Log.e(Constants.TAG, e.toString());
                }

                // Defaults to false, so a missing preference sends the user to sign-up.
                if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(Constants.PREF_KEY_EXISTING_USER, false)) {
                    i = new Intent(mContext, MaxcoderActivity.class);
                } else {
                    i = new Intent(mContext, SignupActivity.class);
                }

                startActivity(i);
                finish();
            }
        };

        mTimer = new Timer();
        mTimer.schedule(splashTask, Constants.SPLASH_SCREEN_TIME_IN_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves the splash opens no screen after it
        mTimer.cancel();
    }

    private class CopyDbTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Copying and adding columns happen only when no database file exists yet, so an
            // existing file is neither overwritten nor altered here.
            if (!Methods.doesDbExists(SplashActivity.this.mContext)) {
                try {
                    //This is a private call to the device internal storage of the app
                    Methods.copyDbFromAssets(SplashActivity.this.mContext, Methods.getDatabasePath(mContext));
                    DbHelper helper = new DbHelper(mContext);
                    try {
                        // Adds the favorite, nickname and sort columns to the copied tables. All
                        // four statements share one try, so the first one that throws skips the
                        // rest, and the error is only printed.
                        helper.execute("ALTER TABLE icd10_codes ADD COLUMN is_favorite varchar(255) ;");
                        helper.execute("ALTER TABLE icd10_codes ADD COLUMN nickname varchar(255) ;");
                        helper.execute("ALTER TABLE icd10_codes ADD COLUMN name_sort varchar(255) ;");
                        helper.execute("ALTER TABLE icd_codes ADD COLUMN name_sort varchar(255) ;");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // A failed copy is logged and the task still ends, so the timer's wait returns
                    // normally.
                    Log.e(Constants.TAG, e.toString());
                }
            }

            return null;
        }
    }

    /**
     * Unlike CopyDbTask, adds no columns; when the file already exists it only constructs a
     * DbHelper.
     */
    private class CopyDbTask1 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            if (!Methods.doesDbExists(SplashActivity.this.mContext)) {
                try {
                    //This is a private call to the device internal storage of the app
                    Methods.copyDbFromAssets(SplashActivity.this.mContext, Methods.getDatabasePath(mContext));
                } catch (IOException e) {
                    Log.e(Constants.TAG, e.toString());
                }
            } else {
                new DbHelper(mContext);
            }

            return null;
        }
    }
}
