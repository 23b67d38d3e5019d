package com.zenvidex.maxcoder.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvidex.maxcoder.extras.Constants;

/**
 * A web view that loads one url inside the app.
 */
public class WebViewFragment extends Fragment {
    private Context mContext;

    public static WebViewFragment newInstance(Context context, String url) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mContext = context;
        // Kept in the arguments, which the system restores with the fragment
        Bundle args = new Bundle();
        args.putString(Constants.KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here too, as the system restores the fragment without newInstance
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(mContext);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(Constants.KEY_URL));

        setRetainInstance(true);
        return webView;
    }
}
