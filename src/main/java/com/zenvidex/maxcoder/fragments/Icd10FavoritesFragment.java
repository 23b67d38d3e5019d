/*
 * Lists the ICD-10 codes marked as favorites and lets the user sort them by name or code, give
 * them a nickname, unmark them, share them, and expand long descriptions. onAttach creates the
 * click listener and loader callbacks, which onCreateView hands to the adapter and the loader
 * manager. Every reload passes a Bundle of selection, optional group by and order by to the
 * loader, and onLoadFinished refills the adapter. sortBy holds the current order, "Name" or
 * "Code", so reloads after a nickname change or a removal keep it, and edits are written through
 * the ICD-10 data source before reloading.
 */
package com.zenvidex.maxcoder.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.Icd10FavoritesAdapter;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.Icd10DataSource;
import com.zenvidex.maxcoder.database.datasources.Icd10MappingDataSource;
import com.zenvidex.maxcoder.database.loaders.Icd10DataLoader;
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.util.ArrayList;
import java.util.List;

public class Icd10FavoritesFragment extends Fragment {
	private Context mContext;
	private View.OnClickListener mClickListener;
	private LoaderManager.LoaderCallbacks<List> mLoaderCallback;
	private ExpandingListView mListView;
	private ProgressBar mProgressBar;
	private TextView mEmptyView;
	private Icd10DataSource mIcd10DataSource;
	private Icd10MappingDataSource mIcd10MappingDataSource;
	private Icd10FavoritesAdapter mAdapter;
	/**
	 * Current sort order; set by the sort dialog, reset to "Name" in onResume, and read when
	 * reloading after an edit.
	 */
	String sortBy = "Name";
	List<String> mIcdCodes;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the search layout, which provides the progress bar, empty text and list under the
		// platform's standard ids.
		View v = inflater.inflate(R.layout.fragment_search, container, false);

		mProgressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		setEmptyViewText(getString(R.string.empty_list_no_favorites10));
		mListView = (ExpandingListView) v.findViewById(android.R.id.list);

		List<Icd10> items = new ArrayList<>();
		// Starts empty and is filled by onLoadFinished; mClickListener was already built in
		// onAttach, which runs before this.
		mAdapter = new Icd10FavoritesAdapter(mContext, R.layout.list_view_item_search, items, mClickListener);

		// Both data sources share the database from one helper; the ICD-10 source is the one
		// passed to the loader and used for updates.
		DbHelper dbHelper = new DbHelper(mContext);
		mIcd10MappingDataSource = new Icd10MappingDataSource(dbHelper.getDatabase());
		mIcd10DataSource = new Icd10DataSource(dbHelper.getDatabase());

		Bundle bundle = new Bundle();
		// Favorites are stored as the text 'true', so the selection compares against a quoted
		// string; rows are grouped by code and ordered by name_sort.
		String defaultSelection = "is_favorite = 'true'";
		bundle.putString(Constants.KEY_SELECTION, defaultSelection);
		bundle.putString(Constants.KEY_GROUP_BY, "code");
		bundle.putString(Constants.KEY_ORDER_BY, "name_sort");

		// initLoader reuses a loader already running under this id; onResume restarts it right
		// after anyway, so the list reloads each time the screen comes back.
		getLoaderManager().initLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
		mListView.setAdapter(mAdapter);
		setHasOptionsMenu(true);

		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

		inflater.inflate(R.menu.maxsort, menu);
		final MenuItem sortMenuItem = menu.findItem(R.id.actionSort);

		sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				showSortDialog();
				// Returning false leaves the click unconsumed, so the usual menu handling still
				// runs after the dialog opens.
				return false;
			}
		});
	}


	public void showSortDialog() {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.dialog_sort_favorite);
		dialog.setTitle("Sort By");
		
		Button cancel = (Button) dialog.findViewById(R.id.btnsortCancel);
		Button btnCode = (Button) dialog.findViewById(R.id.btnsortCode);
		Button btnName = (Button) dialog.findViewById(R.id.btnsortName);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads ordered by name_sort, which holds the nickname when one is set and the
				// code's name otherwise, as set in showNicknameDialog.
				sortBy = "Name";
				Bundle bundle = new Bundle();
				String defaultSelection = "is_favorite = 'true'";
				bundle.putString(Constants.KEY_SELECTION, defaultSelection);
				bundle.putString(Constants.KEY_ORDER_BY, "name_sort");
				getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
				dialog.dismiss();
			}
		});
		
		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same query ordered by code; sortBy records the choice for reloads after edits.
				sortBy = "Code";
				Bundle bundle = new Bundle();
				String defaultSelection = "is_favorite = 'true'";
				bundle.putString(Constants.KEY_SELECTION, defaultSelection);
				bundle.putString(Constants.KEY_ORDER_BY, "code");
				getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume resets to name order, so a code sort chosen earlier is not kept after
		// leaving and returning to the screen.
		sortBy = "Name";
		Bundle bundle = new Bundle();
		String defaultSelection = "is_favorite = 'true'";
		bundle.putString(Constants.KEY_SELECTION, defaultSelection);
		bundle.putString(Constants.KEY_GROUP_BY, "code");
		bundle.putString(Constants.KEY_ORDER_BY, "name_sort");

		getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
		
		// Clears the empty text and shows the progress bar until onLoadFinished hides it and
		// decides whether the empty view is needed.
		mEmptyView.setText("");
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		init(activity);
	}

	/**
	 * Stores the context and builds the listener and loader callbacks that onCreateView needs; it
	 * runs on every attach, so a restored fragment gets fresh ones.
	 */
	private void init(Context context) {
		mContext = context;
		mClickListener = initClickListener();
		mLoaderCallback = initLoaderCallbacks();
	}

	private View.OnClickListener initClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();

				// Row views are children of the list item; the parent row gives the list position
				// and the Icd10 behind it.
				View parent = (View) v.getParent();
				// Get associated ICD-10
				Icd10 icd = (Icd10) mListView.getItemAtPosition(mListView.getPositionForView(parent));

				switch(id) {
					case R.id.expanding_layout:
					case R.id.item_desc_short:
						TextView desc = (TextView) parent.findViewById(R.id.item_desc_short);
						Layout layout = desc.getLayout();

						if(layout != null) {
							int lines = layout.getLineCount();

							// Only long text toggles: 3 lines breaks out, 4 lines breaks out
							// unless the last line has ellipsized characters, and 5 or more lines
							// toggle. A null layout, when the text is not measured yet, skips this
							// check and toggles.
							if(4 > lines) {
								break;
							}
							else if(4 == lines) {

								// Check if ellipsized
								int ellipsizeCount = layout.getEllipsisCount(lines - 1);
								if(0 == ellipsizeCount) {
									break;
								}
							}
						}

						if(icd.isExpanded()) {
							mListView.collapseView(parent);
						}
						else {
							mListView.expandView(parent);
						}
						break;
					case R.id.item_icd_code:
						final TextView codeView = (TextView)v;

						// Tapping the code acts only on favorites, by opening the remove dialog.
						if(icd.isFavorite()) {
							showRemoveFavoriteDialog(icd, codeView);
						}
						break;
					case R.id.item_share:
						// The stored username fills the subject format, or the empty string if
						// none was saved; any app that accepts plain-text sends can receive it.
						String subject = String.format
								(getString(R.string.share_icd10_1),
										PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, ""));

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						intent.putExtra(Intent.EXTRA_TEXT, getShareData(icd));
						startActivity(intent);
						
						break;
					case R.id.item_title:
						final TextView title = (TextView)parent.findViewById(R.id.item_title);
						showNicknameDialog(icd, title);
						break;
				}
			}
		};
	}

	private void showNicknameDialog(final Icd10 icd, final TextView v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_favorite, null);
		dialogBuilder.setView(dialogView);

		final EditText etNickname = (EditText) dialogView.findViewById(R.id.fav_nickname);
		// Prefilled with the title now shown, trimmed, with the cursor put at its end so typing
		// appends.
		etNickname.setText(v.getText().toString().trim());

		int pos = etNickname.getText().length();
		etNickname.setSelection(pos);

		// Create alert dialog
		final AlertDialog dialog = dialogBuilder.create();

		// Set listeners

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				icd.setNickname(etNickname.getText().toString());
				// A blank or spaces-only entry makes name_sort fall back to the code's name,
				// otherwise the nickname sorts; for "  " the nickname is stored as "  " untrimmed,
				// while name_sort gets the name.
				if (etNickname.getText().toString().trim().equalsIgnoreCase("")) {
					icd.setNameSort(icd.getName());

				} else {
					icd.setNameSort(icd.getNickname());

				}

				// Written first so the reload reads the new sort name; the branch below keeps
				// whichever order sortBy holds.
				mIcd10DataSource.update(icd);
				if(sortBy.equalsIgnoreCase("Code")) {
					sortBy = "Code";
					Bundle bundle = new Bundle();
					String defaultSelection = "is_favorite = 'true'";
					bundle.putString(Constants.KEY_SELECTION, defaultSelection);
					bundle.putString(Constants.KEY_ORDER_BY, "code");
					getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
				} else {
					sortBy = "Name";
					Bundle bundle = new Bundle();
					String defaultSelection = "is_favorite = 'true'";
					bundle.putString(Constants.KEY_SELECTION, defaultSelection);
					bundle.putString(Constants.KEY_ORDER_BY, "name_sort");
					getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
				}
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Show dialog
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// requestFeature has to come before show, and getButton returns the buttons only once the
		// dialog is shown, which is why the colors are set after it.
		dialog.show();

		// Set color
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}

	private void showRemoveFavoriteDialog(final Icd10 icd, final TextView v) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_favorite, null);
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The icon switches at once, before the reload replaces the rows.
						v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);

						Bundle bundle = new Bundle();
						String defaultSelection = "is_favorite = 'true'";
						bundle.putString(Constants.KEY_SELECTION, defaultSelection);
						bundle.putString(Constants.KEY_GROUP_BY, "code");
						// The reload keeps whichever sort order is current
						bundle.putString(Constants.KEY_ORDER_BY, sortBy.equalsIgnoreCase("Code") ? "code" : "name_sort");

						// Clear nickname and sort name, unset favorite
						icd.setNickname("");
						icd.setNameSort("");
						icd.setFavorite(false);
						// Saved before restarting the loader so the unmarked code drops out of the
						// is_favorite selection.
						mIcd10DataSource.update(icd);
						getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.create();

		// Show dialog
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		// Set color
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}

	private String getShareData(Icd10 icd) {
		StringBuilder builder = new StringBuilder();
		// Builds "<code> <name>", a line break, the description, then the shared-using and
		// powered-by strings, each on its own line.
		builder.append(icd.getCode()).append(" ").append(icd.getName()).append("\n")
				.append(icd.getDesc()).append("\n").append(getString(R.string.shared_using)).
				append("\n").append(getString(R.string.powered_by));

		return builder.toString();
	}

	/**
	 * The Bundle given to initLoader or restartLoader becomes the loader's query; keys never put,
	 * such as the selection args and having, come back null from getString and getStringArray.
	 */
	private LoaderManager.LoaderCallbacks initLoaderCallbacks() {
		return new LoaderManager.LoaderCallbacks<List>() {
			@Override
			public Loader<List> onCreateLoader(int id, Bundle bundle) {
				return new Icd10DataLoader(mContext, mIcd10DataSource, bundle.getString(Constants.KEY_SELECTION),
						bundle.getStringArray(Constants.KEY_SELECTION_ARGS), bundle.getString(Constants.KEY_GROUP_BY),
						bundle.getString(Constants.KEY_HAVING), bundle.getString(Constants.KEY_ORDER_BY));
			}

			@Override
			public void onLoadFinished(Loader<List> icdLoader, List icds) {
				// The adapter is cleared and refilled from the loaded list, hiding the progress
				// bar and showing the empty view when no rows come back.
				mAdapter.clear();
				mProgressBar.setVisibility(View.GONE);
				showEmptyView(icds.size() == 0);

				for (Object object : icds) {
					Icd10 icd = (Icd10) object;
					mAdapter.add(icd);
				}
			}

			@Override
			public void onLoaderReset(Loader<List> icdLoader) {
				mAdapter.clear();
			}
		};
	}

	/**
	 * Show or hide empty view
	 * @param toShow
	 */
	private void showEmptyView(boolean toShow) {
		// Showing it also resets the favorites text, since onResume blanks it while loading.
		if(toShow) {
			mEmptyView.setVisibility(View.VISIBLE);
			setEmptyViewText(getString(R.string.empty_list_no_favorites10));
		}
		else {
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Set empty view text
	 * @param text
	 */
	private void setEmptyViewText(final String text) {
		mEmptyView.setText(text);
	}
}
