/*
 * Builds a web view in code and makes it the whole content view. It titles the action bar from the
 * starting intent's title extra, loads the url extra, and finishes when the up button is pressed.
 */
package com.zenvidex.maxcoder.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.Constants;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // With a default WebViewClient set, followed links load in this view instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        ActionBar actionBar = getSupportActionBar();
        // The title and url are both read from the starting intent; a missing extra reads as null.
        actionBar.setTitle(getIntent().getStringExtra(Constants.KEY_TITLE));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));

        webView.loadUrl(getIntent().getStringExtra(Constants.KEY_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of navigating to a parent, so whichever screen started
        // it shows again.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
