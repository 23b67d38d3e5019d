/*
 * Shows the user's favorite ICD codes in an expanding list and lets each row be expanded, shared,
 * opened, renamed or unfavorited. Rows come from an IcdDataLoader that the loader callbacks build
 * from a Bundle holding a selection, an order and sometimes a grouping. Every reload uses the same
 * loader id, the favorites-only selection, and an order of either "code" or "name_sort". The
 * sortBy field remembers which order is current, so edits can reload in it. onAttach must run init
 * before onCreateView, because the click listener and callbacks it builds are handed to the
 * adapter and loader there.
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
import com.zenvidex.maxcoder.adapters.Icd9FavoritesAdapter;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.IcdDataSource;
import com.zenvidex.maxcoder.database.loaders.IcdDataLoader;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.listeners.OnFragmentInteractionListener;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.util.ArrayList;
import java.util.List;

public class Icd9FavoritesFragment extends Fragment {

	/**
	 * Shown by onResume while a load runs and hidden in onLoadFinished.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Maps a clicked row back to its Icd and animates expand and collapse.
	 */
	private ExpandingListView mListView;
	private OnFragmentInteractionListener mFragmentInteractionListener;
	/**
	 * One listener shared by every row, through the adapter; it dispatches on the clicked view's
	 * id.
	 */
	private View.OnClickListener mClickListener;
	/**
	 * The only callbacks used for the favorites loader, built in init.
	 */
	private LoaderManager.LoaderCallbacks<List> mLoaderCallback;
	private Context mContext;

	private Icd9FavoritesAdapter mAdapter;
	private TextView mEmptyView;
	/**
	 * Created in onCreateView before initLoader, because onCreateLoader passes it to the
	 * IcdDataLoader.
	 */
	private IcdDataSource mIcdDataSource;

	/**
	 * Holds "Name" or "Code", compared case-insensitively; "Code" maps to order "code" and
	 * anything else maps to "name_sort".
	 */
	String sortBy = "Name";

	/**
	 * The context, listener and callbacks set here are replaced by init in onAttach, which
	 * rebuilds them with the attaching activity.
	 */
	public static Icd9FavoritesFragment newInstance(Context context) {

		Icd9FavoritesFragment fragment = new Icd9FavoritesFragment();
		fragment.mContext = context;
        fragment.mClickListener = fragment.initClickListener();
        fragment.mLoaderCallback = fragment.initLoaderCallbacks();

		return fragment;
	}

	private void init(Context context){
		mContext = context;
		mClickListener = initClickListener();
		mLoaderCallback = initLoaderCallbacks();
	}

	/**
	 * The clicked view's parent is taken as the list row, so each clickable view must be a direct
	 * child of the row for getPositionForView to find its Icd.
	 */
	private View.OnClickListener initClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle;
				int id = v.getId();
				// Get the parent view (list view item)
				final View parent = (View) v.getParent();
				final Icd icd = (Icd) mListView.getItemAtPosition(mListView.getPositionForView(parent));


                switch (id) {
                    // Toggles only when the description is truncated. Fewer than 4 lines fit, and
                    // exactly 4 lines with no ellipsis on the last line also fit. For example, 4
                    // lines with 12 ellipsized characters on line index 3 falls through to the
                    // toggle. A null layout (not yet measured) and more than 4 lines also reach
                    // the toggle.
                    case R.id.expanding_layout:
                    case R.id.item_desc_short:
                        TextView desc = (TextView) parent.findViewById(R.id.item_desc_short);
                        Layout layout = desc.getLayout();
                        if (layout != null) {
                            int lines = layout.getLineCount();
                            if (4 > lines) {
                                break;
                            } else if (4 == lines) {
                                /* Check for ellipsis */
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (0 == ellipsisCount) {
                                    break;
                                }
                            }
                        }
                        /* Text is truncated: toggle expansion */
                        if (icd.isExpanded()) {
                            mListView.collapseView(parent);
                        } else {
                            mListView.expandView(parent);
                        }
                        break;

                    case R.id.item_share:
                        // An unset username yields "", which is still formatted into the subject.
                        String userName = PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, "");

                        String subjectText = String.format(getString(R.string.share_icd9), userName);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareData(icd));
                        startActivity(shareIntent);
                        break;

                    // Passes only the code to the host, which handles it under the ICD-10 fragment
                    // id.
                    case R.id.item_view:
                        bundle = new Bundle();
                        bundle.putString(Constants.KEY_ICD_CODE, icd.getCode());
                        mFragmentInteractionListener.onFragmentInteraction(Constants.ID_FRAGMENT_ICD_10, bundle);
                        break;

                    case R.id.item_icd_code:
                        TextView tvCode = (TextView) v;
                        // Rows that are not favorites ignore taps on the code.
                        if(icd.isFavorite()){
                            showRemoveFavoriteDialog(icd, tvCode);
                        }
                        break;

                    case R.id.item_title:
                        TextView tvTitle = (TextView) parent.findViewById(R.id.item_title);
                        showNicknameDialog(icd, tvTitle);
                        break;
                    default:
                        break;
                }
			}
		};
	}

	/**
	 * Prefills the nickname field with the row's current title and puts the cursor at its end.
	 */
	private void showNicknameDialog(final Icd icd, final TextView tvTitle) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_add_favorite, null);
		dialogBuilder.setView(dialogView);

		final EditText etNickname = (EditText) dialogView.findViewById(R.id.fav_nickname);
		String title = tvTitle.getText().toString().trim();
		etNickname.setText(title);
		int pos = etNickname.getText().length();
		etNickname.setSelection(pos);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The nickname is saved untrimmed, but name_sort falls back to the plain
						// name when it is blank after trimming. For example, "  " stores "  " as
						// the nickname and sorts by the name.
						icd.setNickname(etNickname.getText().toString());
						if(etNickname.getText().toString().trim().equalsIgnoreCase("")){
							icd.setNameSort(icd.getName());
						}else{
							icd.setNameSort(icd.getNickname());
						}
						// Saves first, then reloads in the current order so the renamed row moves
						// to its sorted place; this reload sets no grouping.
						mIcdDataSource.update(icd);
						Bundle bundle;
						if (sortBy.equalsIgnoreCase("Code")) {

							sortBy = "Code";
							bundle = new Bundle();
							String selection = "is_favorite = 'true'";
							bundle.putString(Constants.KEY_SELECTION, selection);
							bundle.putString(Constants.KEY_ORDER_BY, "code");

							getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
						} else {
							sortBy = "Name";
							bundle = new Bundle();
							String selection = "is_favorite = 'true'";
							bundle.putString(Constants.KEY_SELECTION, selection);
							bundle.putString(Constants.KEY_ORDER_BY, "name_sort");

							getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
						}

					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// requestFeature must be called before show, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// getButton returns the buttons only after show has built them, which is why this comes
		// last.
		dialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}


	private LoaderManager.LoaderCallbacks initLoaderCallbacks() {

        return new LoaderManager.LoaderCallbacks<List>() {

            @Override
            public Loader<List> onCreateLoader(int id, Bundle args) {
                // Missing Bundle keys come back as null, so callers set only the selection, the
                // order and sometimes a grouping, and leave the rest null.
                return new IcdDataLoader(mContext, mIcdDataSource,
                        args.getString(Constants.KEY_SELECTION),
                        args.getStringArray(Constants.KEY_SELECTION_ARGS),
                        args.getString(Constants.KEY_GROUP_BY),
                        args.getString(Constants.KEY_HAVING),
                        args.getString(Constants.KEY_ORDER_BY));
            }
            @Override
            public void onLoadFinished(Loader<List> loader, List data) {
                // The adapter is cleared and refilled in loader order. An empty result shows the
                // empty view and leaves the list blank.
                mAdapter.clear();
                mProgressBar.setVisibility(View.GONE);
                showEmptyView(data.size() == 0);
                final List<Icd> icds = data;
                for (Icd icd : icds) {
                    mAdapter.add(icd);
                }
            }

            @Override
            public void onLoaderReset(Loader<List> loader) {
                // Drops the rows when the loader is reset so the adapter holds no stale data.
                mAdapter.clear();
            }
        };
    }


    /**
     * Each resume resets the order to name and restarts the loader, so a sort chosen in the dialog
     * lasts only until the next pause. This call groups by code, unlike the dialog reloads.
     */
    @Override
    public void onResume() {
        super.onResume();


        sortBy = "Name";

        Bundle bundle = new Bundle();
        String selection = "is_favorite = 'true'";
        bundle.putString(Constants.KEY_SELECTION, selection);
        bundle.putString(Constants.KEY_GROUP_BY, "code");
        bundle.putString(Constants.KEY_ORDER_BY, "name_sort");

        getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
        // The empty text is blanked while loading; showEmptyView restores it if the result is
        // empty.
        mEmptyView.setText("");
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Builds the listener, callbacks and context before onCreateView needs them.
        init(activity);

        try {
            mFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Hosts that don't implement the listener fail fast here, with the activity named in
            // the message.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity; an item_view click
        // after this would find it null.
        mFragmentInteractionListener = null;
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the search layout, with its progress, empty and list views under the framework
		// ids.
		View v = inflater.inflate(R.layout.fragment_search, container, false);

		mProgressBar = (ProgressBar) v.findViewById(android.R.id.progress);

		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		setEmptyViewText(getString(R.string.empty_list_no_favorites));

		mListView = (ExpandingListView) v.findViewById(android.R.id.list);
		// The adapter starts empty; rows arrive only through onLoadFinished.
		List<Icd> items = new ArrayList<>();
		mAdapter = new Icd9FavoritesAdapter(mContext, R.layout.list_view_item_search, items, mClickListener);
		mListView.setAdapter(mAdapter);

		DbHelper dbHelper = new DbHelper(mContext);
		mIcdDataSource = new IcdDataSource(dbHelper.getDatabase());

		Bundle bundle = new Bundle();
        String selection = "is_favorite = 'true'";
        bundle.putString(Constants.KEY_SELECTION, selection);
        bundle.putString(Constants.KEY_ORDER_BY, "name_sort");


		// initLoader reuses an existing loader with this id and its old arguments. onResume then
		// restarts it anyway.
		getLoaderManager().initLoader(Constants.ID_LOADER, bundle, mLoaderCallback);

        // The options menu is enabled only if the fragment's menu is visible at view creation.
        setHasOptionsMenu(isMenuVisible());

        return v;
    }


    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears the menu first, so only the sort item inflated next is shown.
        menu.clear();

        inflater.inflate(R.menu.maxsort, menu);
        MenuItem sortMenuItem = menu.findItem(R.id.actionSort);

        sortMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                showSortDialog();

                // Returning false leaves the click open to the normal menu handling after the
                // dialog opens.
                return false;
            }
        });
    }

    /**
     * Offers sorting by name or code. Either choice updates sortBy, so later rename and unfavorite
     * reloads keep it, and then restarts the loader with the matching order.
     */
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
            public void onClick(View view) {
                sortBy = "Name";

                Bundle bundle = new Bundle();
                String selection = "is_favorite = 'true'";
                bundle.putString(Constants.KEY_SELECTION, selection);
                bundle.putString(Constants.KEY_ORDER_BY, "name_sort");

                getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);

                dialog.dismiss();
            }
        });


        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortBy = "Code";
                Bundle bundle = new Bundle();
                String selection = "is_favorite = 'true'";
                bundle.putString(Constants.KEY_SELECTION, selection);
                bundle.putString(Constants.KEY_ORDER_BY, "code");

                getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);


    }



    /**
     * Resets the text each time, since onResume blanks it before every load.
     */
    private void showEmptyView(boolean toShow) {
        if (toShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            setEmptyViewText(getString(R.string.empty_list_no_favorites));
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

	private void setEmptyViewText(String text) {
		mEmptyView.setText(text);
	}

	/**
	 * Confirming switches the icon at once, clears the nickname and name_sort, unsets the favorite
	 * flag and saves. The reload then drops the row, because the selection matches favorites only.
	 */
	private void showRemoveFavoriteDialog(final Icd icd, final TextView tvCode) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_favorite, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        tvCode.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);

                        Bundle bundle = new Bundle();
                        String selection = "is_favorite = 'true'";
                        bundle.putString(Constants.KEY_SELECTION, selection);
                        bundle.putString(Constants.KEY_GROUP_BY, "code");
                        // The reload keeps whichever sort order is current
                        bundle.putString(Constants.KEY_ORDER_BY, sortBy.equalsIgnoreCase("Code") ? "code" : "name_sort");

                        icd.setNickname("");
                        icd.setNameSort("");
						icd.setFavorite(false);
						mIcdDataSource.update(icd);
                        getLoaderManager().restartLoader(Constants.ID_LOADER, bundle, mLoaderCallback);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.create();

		// Same order as in the nickname dialog: the feature request comes before show, and button
		// styling after it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.show();

		dialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
	}


    /**
     * Builds "code name", then the description, then the two app strings, each on its own line,
     * for the share intent's text.
     */
    private String getShareData(final Icd icd) {
        StringBuilder ret = new StringBuilder();
        ret.append(icd.getCode())
                .append(" ")
                .append(icd.getName())
                .append("\n")
                .append(icd.getDesc())
                .append("\n")
                .append(getString(R.string.shared_using))
                .append("\n")
                .append(getString(R.string.powered_by));

        return ret.toString();
    }


}
