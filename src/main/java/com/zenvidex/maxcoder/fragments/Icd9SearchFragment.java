/*
 * Searches ICD-9 entries as the user types in the action bar SearchView and shows the matches in
 * an expanding list. Each text change becomes a SQL LIKE selection that starts or restarts a
 * single loader, and onLoadFinished refills the adapter and sets the progress bar and empty
 * message. One shared click listener handles every row control: it opens the matching ICD-10
 * screen through the host activity, shares the entry as plain text, expands or collapses long
 * descriptions, and toggles favorites saved through IcdDataSource. init must run before
 * onCreateView, because the adapter built there receives the click listener, and onCreateView must
 * run before any query, because it creates the views and the data source that queries and loads
 * use.
 */
package com.zenvidex.maxcoder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.SearchArrayAdapter;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.IcdDataSource;
import com.zenvidex.maxcoder.database.loaders.IcdDataLoader;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.listeners.OnFragmentInteractionListener;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Icd9SearchFragment extends Fragment {
	private SearchArrayAdapter mAdapter;
	private ExpandingListView mListView;
	private TextView mEmptyView;
	private ProgressBar mProgressBar;
	private OnClickListener mClickListener;
	private Context mContext;
	private IcdDataSource mIcdDataSource;
	private LoaderManager.LoaderCallbacks<List> mLoaderCallback;
	private OnFragmentInteractionListener mFragmentInteractionListener;
	/**
	 * Last text from the search listener; it decides whether an empty result shows the no-results
	 * message, and it is searched again after a favorite is removed.
	 */
	String mQueryText = "";
	/**
	 * Set by the first non-empty query, which calls initLoader; every later query, empty or not,
	 * calls restartLoader instead.
	 */
	private boolean mIsLoaderInitialized = false;
	
	public Icd9SearchFragment() {}
	/**
	 * init runs here and again in onAttach with the activity, so the context and listeners built
	 * here are replaced once the fragment is attached.
	 */
	public static Icd9SearchFragment newInstance(Context context) {
		Icd9SearchFragment fragment = new Icd9SearchFragment();
		fragment.init(context);		
		return fragment;
	}
	
	private void init(Context context) {
		mContext = context;
		mClickListener = initClickListener();
		mLoaderCallback = initLoaderCallbacks();
	}
	
	/**
	 * The row is taken to be the clicked view's parent, and its list position picks the Icd, so
	 * each clickable control must sit directly inside the row layout.
	 */
	private OnClickListener initClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				View parent = (View) v.getParent();
				Icd icd = (Icd) mListView.getItemAtPosition(mListView.getPositionForView(parent));
				switch (id) {
				case R.id.item_view:
					Bundle args = new Bundle();
					args.putString(Constants.KEY_ICD_CODE, icd.getCode());
					// Only the ICD code is passed; the host activity decides how to show the
					// ICD-10 screen for it.
					mFragmentInteractionListener.onFragmentInteraction(Constants.ID_FRAGMENT_ICD_10, args);
					break;
				case R.id.item_share:
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					// With no saved user name the subject is formatted with an empty string.
					String userName = sp.getString(Constants.PREF_KEY_USERNAME, "");
					String subject = String.format(getString(R.string.share_icd9), userName);
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					sendIntent.putExtra(Intent.EXTRA_TEXT, getShareData(icd));
					startActivity(sendIntent);
					break;
				case R.id.item_title:
				case R.id.item_desc_short:
				case R.id.expanding_layout:
					TextView descShort = (TextView) parent.findViewById(R.id.item_desc_short);
					Layout layout = descShort.getLayout();
					if (layout != null) {
						// Example: a description laid out in 3 lines returns here, and one in 4
						// lines returns below unless its last line is ellipsized, so only text cut
						// off at four lines toggles.
						int lines = layout.getLineCount();
						// Text that fits in the collapsed lines has nothing to expand
						if (4 > lines) return;
                        if (4 == lines) {
                            if (layout.getEllipsisCount(lines-1) == 0) return;
                        }
                    }
					if (icd.isExpanded()) {
						mListView.collapseView(parent);
					} else {
						mListView.expandView(parent);
					}
					break;
				case R.id.item_icd_code:
					TextView icdCode = (TextView) v;
					// Removing a favorite waits for confirmation in a dialog, while adding one
					// happens at once and then asks for an optional nickname.
					if (icd.isFavorite()) {
						showRemoveFavoriteDialog(icd, icdCode);
					} else {
						icdCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
						icd.setFavorite(true);
						// The sort key is reset to the name before saving, so a favorite whose
						// nickname dialog is cancelled still sorts by name.
						icd.setNameSort(icd.getName());
						mIcdDataSource.update(icd);
						showNicknameDialog(icd, icdCode);
					}
					break;
				}
			}
		};
	}
	
	/**
	 * The favorite is already saved when this dialog opens; Save only adds the nickname and may
	 * change the sort key.
	 */
	private void showNicknameDialog(final Icd icd, final TextView v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_add_favorite, null);
		builder.setView(layout);
		final EditText etNickname = (EditText) layout.findViewById(R.id.fav_nickname);
		final AlertDialog dialog = builder.create();		
		dialog.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				icd.setNickname(etNickname.getText().toString());
				// Example: a nickname of "  " is stored as typed, but because it trims to empty
				// the sort key stays the name.
				if (etNickname.getText().toString().trim().equalsIgnoreCase("")) {
					icd.setNameSort(icd.getName());
				} else {
					icd.setNameSort(icd.getNickname());
				}
				mIcdDataSource.update(icd);
			}
		});
		dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Window features must be requested before the dialog is shown, and getButton is called
		// only after show because the buttons exist only from then on.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}
	
	private LoaderManager.LoaderCallbacks initLoaderCallbacks() {
		return new LoaderManager.LoaderCallbacks<List>() {
			@Override
			public Loader<List> onCreateLoader(int id, Bundle args) {
				// query puts only a selection in the bundle, so the selection arguments, group-by
				// and having values read here are null.
				return new IcdDataLoader(mContext, mIcdDataSource, args.getString(Constants.KEY_SELECTION),
	        			args.getStringArray(Constants.KEY_SELECTION_ARGS),
	        			args.getString(Constants.KEY_GROUP_BY), args.getString(Constants.KEY_HAVING),
	        			"code");
			}
			
			@Override
			public void onLoadFinished(Loader<List> icdLoader, List icds) {
				mAdapter.clear();
				mProgressBar.setVisibility(View.GONE);
				// An empty result shows the no-results message only when there is search text;
				// with an empty query the list is simply blank.
				if (icds.size() == 0) {
					if (mQueryText.length() > 0) {
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}
				} else {
					showEmptyView(false);						
					for (Object object : icds) {
						Icd icd = (Icd) object;
						mAdapter.add(icd);
					}
				}
			}
			
			@Override
			public void onLoaderReset(Loader<List> icdLoader) {
				mAdapter.clear();			
			}
		};
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		init(activity);
		try {
        	// The host activity must implement OnFragmentInteractionListener; otherwise attaching
        	// fails with a ClassCastException naming the activity.
        	mFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to a detached activity.
		mFragmentInteractionListener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		mProgressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		
		mListView = (ExpandingListView) v.findViewById(android.R.id.list);
		mListView.setOnTouchListener(initTouchListener());
		
		List<Icd> icds = new ArrayList<Icd>();
		
		mAdapter = new SearchArrayAdapter(mContext, R.layout.list_view_item_search, icds, mClickListener);
		mListView.setAdapter(mAdapter);
		
		// The data source is created here, after init, and is shared by the loader, the favorite
		// toggles and the nickname dialog.
		DbHelper dbHelper = new DbHelper(mContext);
		mIcdDataSource = new IcdDataSource(dbHelper.getDatabase());
		
		// Needed for onCreateOptionsMenu to be called, which is where the search listener is wired
		// up.
		setHasOptionsMenu(true);
		
		return v;
	}
	
	private OnTouchListener initTouchListener() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the soft keyboard; returning false leaves the event to
				// the list so scrolling and clicks still work.
				if (v == mListView) {
					v.requestFocus();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
				}
				return false;
			}
		};
	}
	
	private void showEmptyView(boolean toShow) {
		if (toShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			// The message text is set again each time it is shown, because a non-empty query
			// clears it while loading.
			setEmptyViewText(getString(R.string.empty_list_no_search));
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void setEmptyViewText(String text) {
		mEmptyView.setText(text);
	}
	
	private void showRemoveFavoriteDialog(final Icd icd, final TextView v) {
		View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_favorite, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setView(viewDialog)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
					icd.setFavorite(false);
					icd.setNameSort(icd.getName());
					mIcdDataSource.update(icd);
					// Once the change is saved, the current search loads again
					query(mQueryText);
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.create();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * The shared text is the code and name on one line, the description on the next, then two
	 * fixed attribution lines.
	 */
	private String getShareData(Icd icd) {		
		StringBuilder sb = new StringBuilder();
		sb.append(icd.getCode()).append(" ").append(icd.getName()).append("\n")
		.append(icd.getDesc()).append("\n").append(getString(R.string.shared_using))
		.append("\n").append(getString(R.string.powered_by));			
		return sb.toString();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps menu items from being added twice when the menu is rebuilt.
		menu.clear();
		inflater.inflate(R.menu.maxcoder, menu);
		
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(initQueryTextListener());
		searchView.setQueryHint(getString(R.string.search_hint));
		
		ViewGroup searchPlate = (ViewGroup) searchView.findViewById(R.id.search_plate);
		if (searchPlate != null) {
			searchPlate.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);					
		}
		
		// Keeps the search field open rather than collapsed to an icon; on API 15 and later the
		// action view is also expanded at once.
		searchView.setIconifiedByDefault(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			searchItem.expandActionView();
		}
		hideMagIcon(searchView);		
	}
	
	private OnQueryTextListener initQueryTextListener() {
		return new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				// Submitting and typing both run the same search and return true, so the
				// SearchView takes no further action of its own.
				mQueryText = s;
				return query(s);
			}
			
			@Override
			public boolean onQueryTextChange(String s) {
				mQueryText = s;
				return query(s);				
			}
			
		};
	}
	
	/**
	 * Both branches return true; a search runs only while the fragment is added to an activity
	 * that is not finishing.
	 */
	private boolean query(String s) {
		if (s.length() == 0) {
			Bundle args = new Bundle();					
			// An empty query compares code with the text 'null' rather than a LIKE pattern, and is
			// ignored if the loader has never been started.
			String selection = "code = 'null'";
			args.putString(Constants.KEY_SELECTION, selection);
			if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
				if (mIsLoaderInitialized) {
					getLoaderManager().restartLoader(Constants.ID_LOADER, args, mLoaderCallback);
				}
			}
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmptyView.setText("");
			// Quotes are doubled so the text stays inside the SQL string literal
			s = s.replace("'", "''").replace(' ', '%');
			String selection = "code like '%" + s + "%'"
							+ " or name like '%" + s + "%'"
							+ " or long_description like '%" + s + "%'";	
			Bundle args = new Bundle();
			args.putString(Constants.KEY_SELECTION, selection);					
			if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
				if (!mIsLoaderInitialized) {
					getLoaderManager().initLoader(Constants.ID_LOADER, args, mLoaderCallback);
					mIsLoaderInitialized = true;
				} else {
					getLoaderManager().restartLoader(Constants.ID_LOADER, args, mLoaderCallback);
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads private SearchView and TextView fields by name through reflection; a missing field or
	 * wrong type ends in the catch, which only logs, so the search keeps its default look.
	 */
	private void hideMagIcon(SearchView searchView) {
        try {
	        Field searchField = searchView.getClass().getDeclaredField("mQueryTextView");
	        searchField.setAccessible(true);
	        TextView queryTextView = (TextView) searchField.get(searchView);
	        
	        queryTextView.setTextColor(Color.WHITE);
	        
	        Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
	        cursorField.setAccessible(true);
	        cursorField.set(queryTextView, 0); //You will not have a visible cursor now
	        
	        Field hintIconField = searchView.getClass().getDeclaredField("mSearchHintIcon");
	        hintIconField.setAccessible(true);
	        ImageView magImage = (ImageView) hintIconField.get(searchView);
	        // The hint icon is cleared and sized to 0 by 0 so it takes no room in the search
	        // field.
	        magImage.setImageResource(android.R.color.transparent);
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
	        magImage.setLayoutParams(layoutParams);
        } catch (Exception e) {
            Log.e(Constants.TAG, e.toString());
        }
	}	
}
