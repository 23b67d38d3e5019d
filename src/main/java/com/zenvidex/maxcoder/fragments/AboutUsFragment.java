/*
 * Shows the about screen: the layout's feedback, terms, policy and logo views share one click
 * listener, and the version line is built from the installed package's versionName and the current
 * year. A click picks an Intent by view id and starts it, opening a feedback email, a web page, or
 * one of two text screens. mContext, set by newInstance or onAttach, must be set before
 * onCreateView, since the version lookup and the intents use it.
 */
package com.zenvidex.maxcoder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.activities.HtmlTextActivity;
import com.zenvidex.maxcoder.activities.WebViewActivity;
import com.zenvidex.maxcoder.extras.Constants;

import java.util.Calendar;

public class AboutUsFragment extends Fragment {
	private Context mContext;
	private View.OnClickListener mClickListener;	
	TextView tvAboutVersion;
	
	public static AboutUsFragment newInstance(Context context) {
		AboutUsFragment fragment = new AboutUsFragment();
		fragment.mContext = context;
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
		View v = inflater.inflate(R.layout.fragment_about_us, container, false);
		// Built once per inflated view and shared by all four clickable views; onClick tells them
		// apart by view id.
		mClickListener = initClickListener();
		v.findViewById(R.id.about_feedback).setOnClickListener(mClickListener);
		v.findViewById(R.id.about_terms).setOnClickListener(mClickListener);
		v.findViewById(R.id.about_policy).setOnClickListener(mClickListener);
		v.findViewById(R.id.logo).setOnClickListener(mClickListener);
		tvAboutVersion = (TextView) v.findViewById(R.id.about_version);
		// Fallback shown only if the package lookup below throws; otherwise it is replaced by the
		// installed versionName.
		String appVersion = "1.2";
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		String COPYRIGHT ="\u00a9";		
		System.out.println("CopyRight"+COPYRIGHT);
		
		try
		{
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
			appVersion = pinfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
		
		tvAboutVersion.setText("Version "+ appVersion+  " \n "+ COPYRIGHT + year +" ExampleSoft");
		
		// Keeps this instance across configuration changes; onAttach gives it the new activity.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		return v;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	}
	
	private View.OnClickListener initClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				Intent intent = null;
				switch(id) {
				case R.id.about_feedback:
					intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Constants.EMAIL_FEEDBACK, null));
					
					// The stored username fills the subject's format placeholder; if none was
					// saved, the empty-string default is used.
					intent.putExtra(Intent.EXTRA_SUBJECT, String.format(Constants.SUBJECT_FEEDBACK, PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, "")));
					break;
				case R.id.logo:
					intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra(Constants.KEY_TITLE, getString(R.string.title_gingercube));
					intent.putExtra(Constants.KEY_URL, Constants.URL_LOGO);
					break;
					
					
				case R.id.about_terms:
					intent = new Intent(mContext, HtmlTextActivity.class);
					intent.putExtra(Constants.KEY_TITLE, getString(R.string.title_terms));
					// Passes the string resource id as an int, not the text itself; the terms open
					// with the web view type while the policy below uses the text view type.
					intent.putExtra(Constants.KEY_TEXT, R.string.tos);
					intent.putExtra(Constants.KEY_TYPE, Constants.TYPE_VIEW_WEB);
					break;
				case R.id.about_policy:
					intent = new Intent(mContext, HtmlTextActivity.class);
					intent.putExtra(Constants.KEY_TITLE, getString(R.string.title_policy));
					intent.putExtra(Constants.KEY_TEXT, R.string.privacy_policy);
					intent.putExtra(Constants.KEY_TYPE, Constants.TYPE_VIEW_TEXT);
					
					break;
				}
				// Any other id leaves intent null, so a click from a view outside the switch does
				// nothing.
				if(intent != null) {
					startActivity(intent);
				}
			}
		};
	}
}
