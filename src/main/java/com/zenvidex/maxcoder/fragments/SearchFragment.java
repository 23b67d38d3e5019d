/*
 * Runs a search screen for ICD codes. The view is a tab host with an ICD-10 and an ICD-9 child
 * fragment. The options menu installs a SearchView, and each change to its text becomes a LIKE
 * selection passed to a loader. The loader callbacks fill the adapter and toggle the progress bar
 * and empty view. One shared click listener handles every row control: expand or collapse,
 * favorite, share, and open. The click and loader listeners are built both in newInstance and in
 * onAttach. The loader is started with initLoader on the first non-empty query and with
 * restartLoader after that.
 */
package com.zenvidex.maxcoder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.SearchArrayAdapter;
import com.zenvidex.maxcoder.database.datasources.IcdDataSource;
import com.zenvidex.maxcoder.database.loaders.IcdDataLoader;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.listeners.OnFragmentInteractionListener;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.lang.reflect.Field;
import java.util.List;

public class SearchFragment extends Fragment
{
    private ExpandingListView mListView;
    private IcdDataSource mIcdDataSource;
    private OnFragmentInteractionListener mFragmentInteractionListener;
    private SearchArrayAdapter mAdapter;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private View.OnClickListener mClickListener;
    private LoaderManager.LoaderCallbacks<List> mLoaderCallback;
    /**
     * Holds the last text from the search view; onLoadFinished reads it to decide whether an empty
     * result shows the "no results" message.
     */
    String mQueryText = "";
    private Context mContext;
    /**
     * Becomes true after the first initLoader call; it chooses between init and restart, and an
     * empty query only restarts once this is set.
     */
    private boolean mIsLoaderInitialized = false;

    /**
     * Any exception while building the listeners is logged and swallowed, so a fragment is still
     * returned; onAttach builds the listeners again anyway.
     */
    public static SearchFragment newInstance(Context context)
    {
	SearchFragment fragment = new SearchFragment();
	fragment.mContext = context;
	try{
	fragment.mClickListener = fragment.initClickListener();
	fragment.mLoaderCallback = fragment.initLoaderCallbacks();
	}
	catch(Exception e)
	{
		Log.d("Alpha R","In exception of search fragemny");
	}
	return fragment;
    }

    /**
     * A single listener serves every clickable view in a row and dispatches on the view id;
     * exceptions anywhere in the dispatch are logged and dropped.
     */
    private View.OnClickListener initClickListener()
    {
	return new View.OnClickListener() {
	
	    @Override
	    public void onClick(View v)
	    {
            	try{
		int id = v.getId();
		View parent = (View)v.getParent();
		// The clicked view's parent is treated as the row, and the row's list position gives its
		// Icd item.
		Icd icd = (Icd) mListView.getItemAtPosition(mListView.getPositionForView(parent));

		switch (id) {
		case R.id.item_desc_short:
		case R.id.item_title:
		case R.id.expanding_layout:
		    boolean canExpand = true;
		    TextView desc = (TextView) parent.findViewById(R.id.item_desc_short);
		    Layout layout = desc.getLayout();

		    // Only expandable when the short description is cut off after four lines
		    if (layout != null) {
			int lines = layout.getLineCount();
			if (4 > lines) {
			    canExpand = false;
			}

			// Worked cases: 3 lines cannot expand; 4 lines with no ellipsis on line index 3 fit
			// fully and cannot expand; 4 lines with an ellipsis, or 5 or more lines, can expand.
			// With a null layout, canExpand stays true.
			if (4 == lines) {
			    int ellipsisCount = layout.getEllipsisCount(lines - 1);
			    if (ellipsisCount == 0) {
				canExpand = false;
			    }
			}
		    }

		    if (canExpand) {
			// The item's own expanded flag picks the direction, so the flag and the row's visible
			// state must stay in step.
			if (icd.isExpanded()) {
			    mListView.collapseView(parent);
			} else {
			    mListView.expandView(parent);
			}
		    }
		    break;
		case R.id.item_icd_code:
		    TextView code = (TextView) v;
		    // Removing a favorite needs confirmation in a dialog. Adding is immediate: the icon
		    // changes and the flag is saved first, then a dialog offers a nickname, so cancelling
		    // it still leaves the item a favorite.
		    if (icd.isFavorite()) {
			showRemoveFavoriteDialog(icd, code);
		    } else {
			code.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
			icd.setFavorite(true);
			mIcdDataSource.update(icd);
			showNicknameDialog(icd, code);
		    }
		    break;
		case R.id.item_share:
		    String title = getString(R.string.share_icd9);
		    // share_icd9 is a format pattern filled with the stored username, or with an empty
		    // string if none is saved.
		    title = String.format(title, PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, ""));
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_SUBJECT, title);
		    intent.putExtra(Intent.EXTRA_TEXT, getShareData(icd));
		    startActivity(intent);

		    break;
		case R.id.item_view:
		    Bundle args = new Bundle();
		    args.putString(Constants.KEY_ICD_CODE, icd.getCode());
		    // Hands the code to the host activity, which is asked to show the ICD-10 fragment with
		    // it.
		    mFragmentInteractionListener.onFragmentInteraction(Constants.ID_FRAGMENT_ICD_10, args);
		    break;
		}
            	}
            	catch(Exception e)
		{
			Log.d("Alpha R","Added Logs");
		}

	    }
	};
    }

    /**
     * onCreateLoader reads four keys from the bundle, but query() only puts the selection, so the
     * other three come back as null from Bundle.getString. Results are ordered by "code".
     */
    private LoaderManager.LoaderCallbacks<List> initLoaderCallbacks()
    {
	return new LoaderManager.LoaderCallbacks<List>() {
	
	    @Override
	    public Loader<List> onCreateLoader(int id, Bundle args)
	    {
		return new IcdDataLoader(mContext, mIcdDataSource, args.getString(Constants.KEY_SELECTION), args.getStringArray(Constants.KEY_SELECTION_ARGS),
			args.getString(Constants.KEY_GROUP_BY), args.getString(Constants.KEY_HAVING), "code");
	    }
	
	    @Override
	    public void onLoadFinished(Loader<List> loader, List icds)
	    {
		mAdapter.clear();
		mProgressBar.setVisibility(View.GONE);
		// An empty result shows the message only when the user has typed something. For example,
		// "zz" with no match shows empty_list, while clearing the field hides the view.
		if (icds.size() == 0) {
		    if (mQueryText.length() > 0) {
			showEmptyView(true);
		    } else {
			showEmptyView(false);
		    }
		} else {
		    showEmptyView(false);
		    // The raw List is cast element by element, so the loader must deliver only Icd
		    // objects.
		    for (Object object : icds) {
			Icd icd = (Icd) object;
			mAdapter.add(icd);
		    }
		}
	    }
	
	    @Override
	    public void onLoaderReset(Loader<List> loader)
	    {
		// Clearing on reset keeps the adapter from holding rows of a discarded result.
		mAdapter.clear();
	    }
	};
    }

    /**
     * Submit and change run the same query, so the search updates on every keystroke. Returning
     * true marks the event as handled.
     */
    private SearchView.OnQueryTextListener initQueryTextListener()
    {
	return new SearchView.OnQueryTextListener() {
	
	    @Override
	    public boolean onQueryTextSubmit(String query)
	    {
		mQueryText = query;
		return query(query);
	    }
	
	    @Override
	    public boolean onQueryTextChange(String query)
	    {
		mQueryText = query;
		return query(query);
	    }
	};
    }

    /**
     * Only touches on the list move focus and hide the keyboard. Returning false lets the list
     * still scroll and handle clicks.
     */
    private View.OnTouchListener initTouchListener()
    {
	return new View.OnTouchListener() {
	
	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
		if (v == mListView) {
		    v.requestFocus();
		    InputMethodManager in = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	    }
	};
    }

    @Override
    public void onAttach(Activity activity)
    {
	super.onAttach(activity);
	// Set here too, as the system restores the fragment without newInstance, and a retained
	// fragment comes back to a new activity
	mContext = activity;
	mClickListener = initClickListener();
	mLoaderCallback = initLoaderCallbacks();
	try {
	    // The host activity must implement the interface; otherwise a ClassCastException is thrown
	    // that names the activity.
	    mFragmentInteractionListener = (OnFragmentInteractionListener) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
	}
    }

    @Override
    public void onDetach()
    {
	super.onDetach();
	// Dropping the activity reference keeps the detached fragment from holding it.
	mFragmentInteractionListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// The fragment_favorites layout is inflated as a FragmentTabHost. The child fragment manager
	// makes both tabs nested fragments placed in R.id.container.
	FragmentTabHost tabHost = (FragmentTabHost) inflater.inflate(R.layout.fragment_favorites, container, false);
    
	tabHost.setup(mContext, getChildFragmentManager(), R.id.container);
	tabHost.addTab(getTabSpec(tabHost, getString(R.string.icd10)), Icd10SearchFragment.class, null);
	tabHost.addTab(getTabSpec(tabHost, getString(R.string.icd9)), Icd9SearchFragment.class, null);
    
	// Retaining the instance keeps fields such as mIsLoaderInitialized and mQueryText across
	// configuration changes.
	setRetainInstance(true);
	return tabHost;
    }

    /**
     * The title serves both as the tab's tag and as the text of its custom indicator view.
     */
    private TabHost.TabSpec getTabSpec(FragmentTabHost tabHost, String title)
    {
	View v = LayoutInflater.from(mContext).inflate(R.layout.tab_host_layout, null);
	((TextView) v.findViewById(android.R.id.text1)).setText(title);
    
	TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);
	tabSpec.setIndicator(v);
    
	return tabSpec;
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
	// The menu is cleared first so this fragment's menu replaces any items already in it rather
	// than adding to them.
	menu.clear();
	inflater.inflate(R.menu.maxcoder, menu);
	MenuItem searchItem = menu.findItem(R.id.action_search);
	SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	searchView.setOnQueryTextListener(initQueryTextListener());
	searchView.setQueryHint(getString(R.string.search_hint));

	// The platform's search plate is looked up by resource name. If the name is not found,
	// getIdentifier gives 0, the lookup yields null, and the background step is skipped.
	int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
	ViewGroup searchTextbox = (ViewGroup) searchView.findViewById(searchPlateId);
	if (searchTextbox != null) {
	    searchTextbox.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
	}

        	// The field stays expanded instead of collapsing to an icon; from
        	// ICE_CREAM_SANDWICH_MR1 onward the action view is also expanded in the bar.
        	searchView.setIconifiedByDefault(false);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) 
                    {
                    	searchItem.expandActionView();
                    }
      
            hideMagIcon(searchView);
    }

    /**
     * Always returns true, so the search view treats each change as handled.
     */
    private boolean query(String query)
    {
	if (query.length() == 0) {
	    Bundle args = new Bundle();
	    // The selection compares code with the literal text 'null'. An empty query therefore
	    // clears the list through the normal load path, and since mQueryText is empty, no message
	    // is shown.
	    String selection = "code = 'null'";
	    args.putString(Constants.KEY_SELECTION, selection);
	    // Only touch the loader while the fragment is attached to a live activity
	    if (null != getActivity() && !getActivity().isFinishing() && isAdded() && mIsLoaderInitialized)
	    {
		getLoaderManager().restartLoader(Constants.ID_LOADER, args, mLoaderCallback);
	    }
	} else {
	    // The progress bar stays visible until onLoadFinished hides it.
	    mProgressBar.setVisibility(View.VISIBLE);
	    mEmptyView.setText("");
	    // Quotes are doubled so the text stays inside the SQL string literal
	    String escaped = query.replace("'", "''");
	    // Example: the input o'b becomes o''b, giving code like '%o''b%' or name like '%o''b%' or
	    // long_description like '%o''b%'.
	    String selection = "code like '%" + escaped + "%' or " +
	    		"name like '%" + escaped + "%' or " +
	    		"long_description like '%" + escaped + "%'";
	    Bundle args = new Bundle();
	    args.putString(Constants.KEY_SELECTION, selection);
	    
	    if (null != getActivity() && !getActivity().isFinishing() && isAdded())
	    {
		// initLoader with an id that already exists would reuse the old loader and its arguments.
		// That is why later queries call restartLoader to apply the new selection.
		if (!mIsLoaderInitialized)
		{
		    getLoaderManager().initLoader(Constants.ID_LOADER, args, mLoaderCallback);
		    mIsLoaderInitialized = true;
		} else {
		    getLoaderManager().restartLoader(Constants.ID_LOADER, args, mLoaderCallback);
		}
	    }
	}
    
	return true;
    }

    private void showNicknameDialog(final Icd icd, TextView v)
    {
	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	LayoutInflater layoutInflater = getActivity().getLayoutInflater();
	View view = layoutInflater.inflate(R.layout.dialog_add_favorite, null);
	alert.setView(view);

	final EditText etNickname = (EditText) view.findViewById(R.id.fav_nickname);

	final AlertDialog dialog = alert.create();
	dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.save), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		// The nickname is saved as typed, possibly as an empty string. The favorite flag was
		// already stored before this dialog opened.
		icd.setNickname(etNickname.getText().toString());
		mIcdDataSource.update(icd);
	    }
	});

	dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		dialog.dismiss();
	    }
	});

	// requestFeature must come before the dialog's content is installed, which show() does, so the
	// order of these two calls matters.
	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	dialog.show();
    
	// The buttons exist only after show(), so their colors are set afterwards.
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
	dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    private void showRemoveFavoriteDialog(final Icd icd, final TextView v)
    {
	LayoutInflater inflater = LayoutInflater.from(mContext);
	View contentView = inflater.inflate(R.layout.dialog_remove_favorite, null);
	AlertDialog dialog = new AlertDialog.Builder(mContext).setView(contentView)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
			// Only a "yes" resets the icon, clears the flag and saves the row; "no" just closes
			// the dialog.
			v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
			icd.setFavorite(false);
			mIcdDataSource.update(icd);
		    }
		}).setNegativeButton(android.R.string.no, null).create();
    
	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	dialog.show();
    
	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
	dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    private void showEmptyView(boolean toShow)
    {
	// The message text is set only when the view is shown; hiding leaves the text as it is.
	if (toShow) {
	    mEmptyView.setVisibility(View.VISIBLE);
	    setEmptyViewText(getString(R.string.empty_list));
	} else {
	    mEmptyView.setVisibility(View.GONE);
	}
    }

    private void setEmptyViewText(String text)
    {
	mEmptyView.setText(text);
    }

    private String getShareData(Icd icd)
    {
	StringBuilder builder = new StringBuilder();
    
	// Builds "code name", then the description, then two fixed lines, each separated by a newline.
	builder.append(icd.getCode()).append(" ")
		.append(icd.getName()).append("\n")
		.append(icd.getDesc()).append("\n")
		.append(getString(R.string.shared_using)).append("\n")
		.append(getString(R.string.powered_by));
	return builder.toString();
    }
    
    /**
     * Reaches private SearchView and TextView fields by name through reflection. It sets the query
     * text white, sets the cursor drawable resource to 0, and makes the hint icon transparent with
     * a size of 0 by 0.
     */
    private void hideMagIcon(SearchView sv)
    {
        try {
            // If a field is missing, an exception is caught and logged. Steps that ran before it
            // stay applied and later ones are skipped.
            Field searchField = sv.getClass().getDeclaredField("mQueryTextView");
            searchField.setAccessible(true);
            TextView queryTextView = (TextView) searchField.get(sv);
            queryTextView.setTextColor(Color.WHITE);
 
            Class<?> clazz = Class.forName("android.widget.TextView");
            Field field = clazz.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(queryTextView, 0);
 
            // Search for the magnifier drawable
            searchField = sv.getClass().getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            ImageView magnifier = (ImageView) searchField.get(sv);
 
            magnifier.setImageResource(android.R.color.transparent);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
            magnifier.setLayoutParams(lp);
 
        } catch (Exception e) {
            Log.e(Constants.TAG, e.toString());
        }
    }
}
