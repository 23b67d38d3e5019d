/*
 * Collects a sign-up form and, on Submit, validates it, copies it into a User, registers that user
 * with Crashlytics, posts it to a server in the background, stores the full name in default shared
 * preferences and moves on to TermsActivity. saveUserData must run before the Crashlytics setup
 * and the upload, since both read mUser. validateData must pass first because it sets mUserName.
 * The upload task outlives the finished activity and reads its mUser on a background thread.
 */
package com.zenvidex.maxcoder.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.extras.User;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SignupActivity extends ActionBarActivity implements View.OnClickListener{
    User mUser;

    TextView mFirstName;
    TextView mLastName;
    TextView mPhone;
    TextView mEmail;
    TextView mZipCode;

    Spinner mSpeciality;
    Spinner mProviders;

    /**
     * First and last name joined by one space; validateData sets it only when both fields are
     * filled.
     */
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));
        }

        mFirstName = (TextView) findViewById(R.id.edit_first_name);
        mLastName = (TextView) findViewById(R.id.edit_last_name);
        mPhone = (TextView) findViewById(R.id.edit_phone);
        mEmail = (TextView) findViewById(R.id.edit_email_address);
        mZipCode = (TextView) findViewById(R.id.edit_zip_code);

        mSpeciality = (Spinner) findViewById(R.id.spin_speciality);
        // Both spinners list resource arrays; position 0 counts as no choice and fails validation.
        mSpeciality.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.specialities)));
        mProviders = (Spinner) findViewById(R.id.spin_provider);
        mProviders.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.providers)));

        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // Home closes this screen rather than navigating to a parent.
        if (android.R.id.home == item.getItemId()) {
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        if (validateData()) {
            saveUserData();

            try {
                // Crashlytics setup is wrapped so that a failure there is only logged and never
                // blocks sign-up.
                Fabric.with(this, new Crashlytics());
                initializeCrashlyticsUser();
            }catch(Exception e) {
                e.printStackTrace();
                Log.d("Alpha R","Got exception" + e.getMessage());
            }

            // The task starts before finish() and keeps running after the activity is gone. Its
            // result is never checked, so a failed upload still lets the user through.
            new UploadDataTask().execute();

            // commit() writes synchronously, so the name is stored before the next screen starts.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(Constants.PREF_KEY_USERNAME, mUserName).commit();

            Intent i = new Intent(this, TermsActivity.class);
            startActivity(i);
            finish();
        }
    }

    private boolean validateData() {
        // These first calls also put the error marker on an empty name field; mUserName changes
        // only when both names are present.
        if (setError(mFirstName)) {
            if (setError(mLastName)) {
                mUserName = mFirstName.getText().toString() + " " + mLastName.getText().toString();
            }
        }

        // Phone is optional: an empty field passes, otherwise it must be all digits, so "555-1234"
        // fails and "5551234" passes.
        boolean mobileValidate = true;
        if (!TextUtils.isEmpty(mPhone.getText())){
            mobileValidate = TextUtils.isDigitsOnly(mPhone.getText());
        }

        // Checks stop at the first failing field
        return setError(mFirstName) && setError(mLastName) && setError(mEmail) && isValidEmail(mEmail)
                && setError(mZipCode) && (mSpeciality.getSelectedItemPosition() != 0)
                && (mProviders.getSelectedItemPosition() != 0) && mobileValidate;
    }

    /**
     * Returns true for non-empty text and marks the field otherwise; text of only spaces has a
     * length above zero and passes.
     */
    private boolean setError(TextView view) {
        boolean ret = true;

        String text = view.getText().toString();

        if (!(ret = !TextUtils.isEmpty(text))) {
            view.setError(getString(R.string.error_empty_field));
        }

        return ret;
    }

    private boolean isValidEmail(TextView view) {
        boolean ret = true;

        String text = view.getText().toString();

        // Uses the platform EMAIL_ADDRESS pattern, which must match the whole text.
        ret = (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(view.getText().toString()).matches());

        if (!ret) {
            view.setError(getString(R.string.error_invalid_email));
        }

        return ret;
    }

    private void saveUserData() {
        // Create object to store user data
        mUser = new User();

        // Save data to the object
        mUser.setFirstName(mFirstName.getText().toString());
        mUser.setLastName(mLastName.getText().toString());
        // An empty phone is not set, so the User keeps its own default for that field.
        if (!TextUtils.isEmpty(mPhone.getText())) {
            mUser.setPhone(mPhone.getText().toString());
        }
        mUser.setSpeciality((String) mSpeciality.getSelectedItem());
        mUser.setProvider((String)mProviders.getSelectedItem());
        mUser.setEmail(mEmail.getText().toString());
        mUser.setZipCode(mZipCode.getText().toString());
        mUser.setMobileType("Android");
        mUser.setMobileInfo(Build.VERSION.RELEASE);
        PackageManager pmanager = this.getPackageManager();
        // Fallback version sent when the package lookup throws; the exception is dropped.
        String versionName = "1.2";
        try
        {
            PackageInfo info = pmanager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch(Exception e){}
        mUser.setAppVersion(versionName);
    }

    /**
     * Sends ten fields as a UTF-8 form-encoded POST with user[...] keys. The response is ignored
     * and an I/O failure is only logged.
     */
    private class UploadDataTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://maxcoder.vendor-site.example/users");

            post.setHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            List<NameValuePair> fields = new ArrayList<NameValuePair>(10);
            fields.add(new BasicNameValuePair("user[f_name]", mUser.getFirstName()));
            fields.add(new BasicNameValuePair("user[l_name]", mUser.getLastName()));
            fields.add(new BasicNameValuePair("user[phone]", mUser.getPhone()));
            fields.add(new BasicNameValuePair("user[speciality]", mUser.getSpeciality()));
            fields.add(new BasicNameValuePair("user[provider]", mUser.getProvider()));
            fields.add(new BasicNameValuePair("user[email]", mUser.getEmail()));
            fields.add(new BasicNameValuePair("user[zip_code]", mUser.getZipCode()));
            fields.add(new BasicNameValuePair("user[mobile_type]",mUser.getMobileType()));
            fields.add(new BasicNameValuePair("user[mobile_info]", mUser.getMobileInfo()));
            fields.add(new BasicNameValuePair("user[app_version]",mUser.getAppVersion()));

            try {
                post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                client.execute(post);
            } catch (IOException e) {
                Log.e(Constants.TAG, e.toString());
            } finally {
                // Shutting down the connection manager in finally releases the connection whether
                // or not the request threw.
                client.getConnectionManager().shutdown();
            }

            return null;
        }
    }

    /**
     * Needs mUser from saveUserData first. Email and name are set only when non-empty. The
     * identifier is the first name followed directly by the email with nothing between them, so
     * first name Ann gives "Ann" plus the email text.
     */
    public void initializeCrashlyticsUser() {
        if (mUser.getEmail() != null) {
            if (mUser.getEmail().length() > 0) {
                Crashlytics.setUserEmail(mUser.getEmail());
            }
        }

        if ((mUser.getFirstName() != null) && (mUser.getFirstName().length() > 0)) {
            Crashlytics.setUserName(mUser.getFirstName() + " " + mUser.getLastName());
        }

        Crashlytics.setUserIdentifier(mUser.getFirstName()+mUser.getEmail());

        //A couple of CustomKeys added
        Crashlytics.setString("Build", "24");
        Crashlytics.setString("Server", "Production");
    }
}
