/*
 * Shows one string resource as the page content, chosen by three intent extras: the resource id, a
 * view type and a title. The type picks one of two views and hides the other: a TextView that
 * renders the string's HTML markup with clickable links, or a WebView that loads the string as an
 * HTML document.
 */
package com.zenvidex.maxcoder.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.Constants;

public class HtmlTextActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Missing extras fall back to 0. A type that matches neither case leaves both views
        // visible and empty.
        int stringId = getIntent().getIntExtra(Constants.KEY_TEXT, 0);
        int viewType = getIntent().getIntExtra(Constants.KEY_TYPE, 0);

        ActionBar actionBar = getSupportActionBar();
        String title = getIntent().getStringExtra(Constants.KEY_TITLE);
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));

        switch (viewType) {
            case Constants.TYPE_VIEW_TEXT:
                findViewById(R.id.webview).setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(android.R.id.text1);

                // Html.fromHtml turns the markup into styled spans. Linkify.ALL then adds links
                // for the web URLs, email addresses, phone numbers and map addresses it finds in
                // the rendered text.
                textView.setText(Html.fromHtml(getString(stringId)));
                Linkify.addLinks(textView, Linkify.ALL);
                break;

            case Constants.TYPE_VIEW_WEB:
                findViewById(android.R.id.text1).setVisibility(View.GONE);
                WebView webView = (WebView) findViewById(R.id.webview);
                // With a null base URL, the string is loaded as UTF-8 text/html.
                webView.loadDataWithBaseURL(null, getString(stringId), "text/html", "utf-8", null);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The action bar's up arrow acts like Back and reports the item as handled, so the
        // superclass never sees it.
        if (android.R.id.home == item.getItemId()) {
            super.onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
