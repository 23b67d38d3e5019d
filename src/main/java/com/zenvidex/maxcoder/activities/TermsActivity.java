/*
 * Shows the terms as HTML-rendered text, and when the accept button is tapped it stores the
 * existing-user flag in the default shared preferences. It then opens the home activity and
 * finishes itself, so pressing back from home does not return here.
 */
package com.zenvidex.maxcoder.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.Constants;

/**
 * Shows the terms after sign-up. Accepting marks the user as existing, so later launches go
 * straight to the home screen.
 */
public class TermsActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // getSupportActionBar returns null when the window has no action bar, so the title and
        // colour are set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_terms);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));
        }

        ((TextView) findViewById(R.id.terms_text)).setText(Html.fromHtml(getString(R.string.tos)));
        findViewById(R.id.button_accept).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the flag is saved before the home activity starts.
        // finish then drops this screen from the back stack.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(Constants.PREF_KEY_EXISTING_USER, true).commit();

        startActivity(new Intent(this, MaxcoderActivity.class));
        finish();
    }
}
