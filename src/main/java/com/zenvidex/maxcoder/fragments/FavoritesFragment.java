/*
 * Hosts two tabs, one for ICD-10 and one for ICD-9 favorites, each backed by its own fragment
 * class that the tab host creates through this fragment's child fragment manager. Each tab gets a
 * custom indicator view carrying its title.
 */
package com.zenvidex.maxcoder.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;

public class FavoritesFragment extends Fragment {
	private Context mContext;

	public static FavoritesFragment newInstance(Context context) {
		FavoritesFragment fragment = new FavoritesFragment();
		fragment.mContext = context;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here too, as the system restores the fragment without newInstance
		mContext = activity;
	}

	/*
	* (non-Javadoc)
	* @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	* android.view.ViewGroup, android.os.Bundle)
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentTabHost tabHost = (FragmentTabHost) inflater.inflate(R.layout.fragment_favorites, container, false);
		// setup must come before addTab; tab contents go into the R.id.container view inside the
		// inflated layout.
		tabHost.setup(mContext, getChildFragmentManager(), R.id.container);
		tabHost.addTab(getTabSpec(tabHost, getString(R.string.icd10)), Icd10FavoritesFragment.class, null);
		tabHost.addTab(getTabSpec(tabHost, getString(R.string.icd9)), Icd9FavoritesFragment.class, null);

		setRetainInstance(true);
		return tabHost;
	}

	private TabHost.TabSpec getTabSpec(FragmentTabHost tabHost, String title) {
		// Inflated without a parent, since the tab widget attaches the indicator view itself.
		View v = LayoutInflater.from(mContext).inflate(R.layout.tab_host_layout, null);
		((TextView) v.findViewById(android.R.id.text1)).setText(title);

		// The title doubles as the tab's tag, so the two titles must differ.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
		tabSpec.setIndicator(v);
		return tabSpec;
	}
}
