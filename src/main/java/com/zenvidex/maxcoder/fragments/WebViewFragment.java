package com.zenvidex.maxcoder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that loads one url inside the app.
 */
public class WebViewFragment extends Fragment {
    private Context mContext;
    private String mUrl;

    public static WebViewFragment newInstance(Context context, String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mContext = context;
        fragment.mUrl = url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(mContext);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);

        setRetainInstance(true);
        return webView;
    }
}
