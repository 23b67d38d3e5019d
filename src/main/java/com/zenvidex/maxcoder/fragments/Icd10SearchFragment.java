/*
 * Shows a searchable list of ICD-10 codes. Each change or submit in the action-bar SearchView
 * becomes a LIKE selection in a Bundle, which the LoaderManager hands to onCreateLoader to build
 * an Icd10DataLoader; onLoadFinished then refills the adapter behind the ExpandingListView. One
 * click listener, shared by the rows through the adapter, handles sharing, favorite toggling with
 * dialogs, opening a detail view through the host's OnFragmentInteractionListener, and expanding
 * long descriptions. onAttach must run before onCreateView builds the adapter and data source, and
 * onCreateView must run before any query or click, since both use the views and data source it
 * creates.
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
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.SearchICD10ArrayAdapter;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.Icd10DataSource;
import com.zenvidex.maxcoder.database.loaders.Icd10DataLoader;
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.listeners.OnFragmentInteractionListener;
import com.zenvidex.maxcoder.widgets.ExpandingListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for ICD-10 codes; the host activity must implement OnFragmentInteractionListener
 * or onAttach throws.
 */
public class Icd10SearchFragment extends Fragment {

    /**
     * Passed to the adapter with every row, so clicks on any row's share, code, view, title or
     * description land in one switch keyed on the clicked view's id.
     */
    private View.OnClickListener mClickListener;
    private Context mContext;
    private LoaderManager.LoaderCallbacks<List> mLoaderCallback;
    private SearchICD10ArrayAdapter mAdapter;
    private ExpandingListView mListView;
    private Icd10DataSource mIcdDataSource;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private OnFragmentInteractionListener mFragmentInteractionListener;
    /**
     * Latest SearchView text. onLoadFinished reads it to tell an empty search from a search with
     * no hits, and removing a favorite reads it to rerun the same search.
     */
    String mQueryText = "";
    /**
     * False until the first non-empty query calls initLoader; after that every query restarts the
     * loader, while an empty query before that point starts nothing.
     */
    private boolean mIsLoaderInitialized = false;

    //factory methods

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @param context an instance of the host activity
     * @return a new instance of fragment Icd10SearchFragment
     */
    public static Icd10SearchFragment newInstance(Context context) {
        // init sets these same fields again from onAttach, so a fragment created without this
        // factory still gets its context, click listener and loader callbacks.
        Icd10SearchFragment fragment = new Icd10SearchFragment();
        fragment.mContext = context;
        fragment.mClickListener = fragment.initClickListener();
        fragment.mLoaderCallback = fragment.initLoaderCallbacks();
        return fragment;
    }

    private void init(Context context) {
        // Replaces whatever context newInstance stored with the attaching activity, and rebuilds
        // both listeners so they belong to this attachment.
        mContext = context;
        mClickListener = initClickListener();
        mLoaderCallback = initLoaderCallbacks();
    }

    private View.OnClickListener initClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                View parent = (View) v.getParent();

                // The clicked view's parent is treated as the list row, and its position gives the
                // Icd10 that row shows, so this lookup assumes each handled view sits directly
                // inside the row layout.
                final Icd10 icd = (Icd10) mListView.getItemAtPosition(mListView.getPositionForView(parent));

                switch (id) {
                    case R.id.item_share:
                        // Fills the share_icd10_1 format with the stored username, or with an
                        // empty string when none is saved.
                        String shareSubject = String.format(getString(R.string.share_icd10_1),
                                PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, ""));

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareData(icd));
                        startActivity(shareIntent); //start the new activity
                        break;
                    case R.id.item_icd_code:
                        final TextView codeView = (TextView) v;
                        // A favorite tap opens a confirm dialog; a non-favorite is marked and
                        // saved at once.
                        if (icd.isFavorite()) {
                            showRemoveFavoriteDialog(icd, codeView);
                        } else {
                            codeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
                            icd.setFavorite(true);
                            icd.setNameSort(icd.getName());
                            // Saved before the nickname dialog opens, so cancelling that dialog
                            // still leaves the code a favorite sorted by its name.
                            mIcdDataSource.update(icd);
                            showNicknameDialog(icd, codeView);
                        }
                        break;
                    case R.id.item_view:
                        Bundle args = new Bundle();
                        args.putString(Constants.KEY_ICD_CODE, icd.getCode());
                        mFragmentInteractionListener.onFragmentInteraction(Constants.ID_FRAGMENT_ICD_10, args);
                        break;
                    case R.id.expanding_layout:
                    case R.id.item_desc_short:
                    case R.id.item_title:
                        // Expanding is allowed only when the short description is cut off. With
                        // fewer than 4 lines, or exactly 4 with no ellipsis on the last line, the
                        // click is ignored; 5 or more lines, or 4 ending in an ellipsis, toggle
                        // the row. If the text has not been laid out yet, layout is null and the
                        // toggle happens anyway.
                        TextView tv = (TextView) parent.findViewById(R.id.item_desc_short);
                        Layout layout = tv.getLayout();
                        if (layout != null) {
                            int lines = layout.getLineCount();
                            if (4 <= lines) {
                                if (4 == lines) {
                                    int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                    if (0 == ellipsisCount) {
                                        return;
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                        // The item's expanded flag decides the direction, so the row flips between
                        // its two states on each accepted click.
                        if (icd.isExpanded()) {
                            mListView.collapseView(parent);
                        } else {
                            mListView.expandView(parent);
                        }
                        break;
                }
            }
        };
    }

    private void showNicknameDialog(final Icd10 icd, final TextView v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the dialog supplies its own container when setView is
        // applied.
        View dialoglayout = inflater.inflate(R.layout.dialog_add_favorite, null);
        builder.setView(dialoglayout);
        final EditText etNickname = (EditText) dialoglayout.findViewById(R.id.fav_nickname);
        final AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        icd.setNickname(etNickname.getText().toString());
                        // A blank or whitespace-only nickname falls back to sorting by the name,
                        // although the typed text is still stored as the nickname; for example "
                        // " keeps nameSort equal to getName().
                        if(etNickname.getText().toString().trim().equalsIgnoreCase("")) {
                            icd.setNameSort(icd.getName());
                        } else {
                            icd.setNameSort(icd.getNickname());
                        }
                        mIcdDataSource.update(icd);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // requestFeature has to come before show, which installs the dialog content, and getButton
        // is used only after show because the buttons are not created before that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    private LoaderManager.LoaderCallbacks initLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<List>() {
            @Override
            public Loader<List> onCreateLoader(int i, Bundle bundle) {

                // Bundle keys that query did not put come back null, so an empty search passes
                // only a selection, with no arguments, grouping or having clause; results are
                // sorted by the code column.
                return new Icd10DataLoader(
                        mContext,
                        mIcdDataSource,
                        bundle.getString(Constants.KEY_SELECTION), //selection
                        bundle.getStringArray(Constants.KEY_SELECTION_ARGS), //selection-args
                        bundle.getString(Constants.KEY_GROUP_BY), //group-by
                        bundle.getString(Constants.KEY_HAVING), //having
                        "code" //sort
                );
            }

            @Override
            public void onLoadFinished(Loader<List> icdLoader, List icds) {
                // Emptied first so each load replaces the previous results instead of adding to
                // them.
                mAdapter.clear();
                mProgressBar.setVisibility(View.GONE);
                // The no-results message appears only when a non-empty search found nothing; an
                // empty search shows a blank list without it.
                if(0 == icds.size()) {
                    if (mQueryText.length() > 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                    }
                } else {
                    showEmptyView(false);
                    for (Object object : icds) {
                        Icd10 i = (Icd10) object;
                        mAdapter.add(i);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<List> icdLoader) {
                // Drops the rows so the adapter holds nothing from a loader that no longer exists.
                mAdapter.clear();
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        init(activity);

        try {
            // Kept so the view-details button can ask the activity to open the ICD-10 fragment for
            // a code.
            mFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so a click arriving after detach does not reach the old activity.
        mFragmentInteractionListener = null;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mProgressBar = (ProgressBar) v.findViewById(android.R.id.progress);
        mEmptyView = (TextView) v.findViewById(android.R.id.empty);
        mListView = (ExpandingListView) v.findViewById(android.R.id.list);
        // Any touch on the list hides the keyboard opened by the search field.
        mListView.setOnTouchListener(initTouchListener());
        List<Icd10> icds = new ArrayList<>();
        // Relies on onAttach having already built mClickListener; each row's buttons get that
        // listener from the adapter.
        mAdapter = new SearchICD10ArrayAdapter(mContext, R.layout.list_view_item_search, icds, mClickListener);
        mListView.setAdapter(mAdapter);
        DbHelper dbHelper = new DbHelper(mContext);
        // The data source is created here, so the click handlers and onCreateLoader that use
        // mIcdDataSource depend on onCreateView having run.
        mIcdDataSource = new Icd10DataSource(dbHelper.getDatabase());

        // Without this the fragment would not receive onCreateOptionsMenu, and the SearchView that
        // drives every query would not be set up.
        setHasOptionsMenu(true);
        return v;
    }

    private View.OnTouchListener initTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v == mListView) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Returning false lets the list still handle scrolling and item clicks after the
                // keyboard is hidden.
                return false;
            }
        };
    }

    private void showEmptyView(boolean toShow) {
        if (toShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            // Resets the message text, which query blanks whenever a new non-empty search starts.
            setEmptyViewText(getString(R.string.empty_list_no_search));
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void setEmptyViewText(String textToSet) {
        mEmptyView.setText(textToSet);
    }

    private void showRemoveFavoriteDialog(final Icd10 icd, final TextView v) {
        // Built from mContext, the attached activity, rather than getActivity() as the nickname
        // dialog uses.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_favorite, null);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
                        icd.setFavorite(false);
                        icd.setNameSort(icd.getName());
                        // The stored sort key goes back to the plain name, so any nickname stops
                        // affecting order.
                        mIcdDataSource.update(icd);
                        // Once the change is saved, the current search loads again
                        query(mQueryText);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    /**
     * Generate a formatted string with the Icd10 data to Share
     *
     * @param i the Icd10 with data to share
     * @return formatted string with Icd10 data
     */
    private String getShareData(Icd10 i) {
        StringBuilder sb = new StringBuilder();
        // Produces four lines: the code and name separated by a space, the description, then the
        // shared_using and powered_by strings.
        sb.append(i.getCode()).append(" ").append(i.getName()).append("\n")
                .append(i.getDesc()).append("\n")
                .append(getString(R.string.shared_using)).append("\n")
                .append(getString(R.string.powered_by));
        return sb.toString();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from the activity's own menu or an earlier inflation from
        // appearing twice.
        menu.clear();
        inflater.inflate(R.menu.maxcoder, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchMenu);
        search.setOnQueryTextListener(initQueryTextListener());
        search.setQueryHint(getString(R.string.search_hint));

        //spinner line color
        ViewGroup plate = (ViewGroup) search.findViewById(R.id.search_plate);
        // The plate is looked up by an id from the app's resources; when it is not found the
        // background is left unchanged.
        if(null != plate) {
            plate.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
        }

        //Keep the search view expanded instead of iconified
        search.setIconifiedByDefault(false);

        // Expanding the action view is only attempted on SDK levels at or above this constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            searchMenu.expandActionView();
        }

        hideMagIcon(search);
    }

    private SearchView.OnQueryTextListener initQueryTextListener() {
        return new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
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

    private boolean query(String s) {
        if(0 == s.length()) {
            //use a selection that matches nothing to clear the results
            Bundle data = new Bundle();
            // Compares code with the text literal 'null', not SQL NULL, and binds no arguments.
            String selection = "code = 'null'";
            data.putString(Constants.KEY_SELECTION, selection);
            // If no loader has started yet there are no results to clear, so nothing is done.
            if(null != getActivity() && !getActivity().isFinishing() && isAdded()) {
                if(mIsLoaderInitialized) {
                    getLoaderManager().restartLoader(Constants.ID_LOADER, data, mLoaderCallback);
                }
            }
        } else {
            // The progress bar stays visible until onLoadFinished hides it, and the empty message
            // text stays blank until showEmptyView sets it again.
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyView.setText("");

            // Each space becomes a wildcard, so words match in order with anything between them:
            // "acute bron" becomes the pattern "%acute%bron%", which matches "acute bronchitis".
            s = s.replace(' ', '%');

            // The same pattern fills all three placeholders, so a row matches when any of code,
            // name or long_description fits it.
            String selection = "code like ? or name like ? or long_description like ?";
            String pattern = "%" + s + "%";
            Bundle data = new Bundle();
            data.putString(Constants.KEY_SELECTION, selection);
            data.putStringArray(Constants.KEY_SELECTION_ARGS, new String[]{pattern, pattern, pattern});
            // The loader is used only while the fragment is added to an activity that is not
            // finishing, since text events can still arrive during teardown.
            if(null != getActivity() && !getActivity().isFinishing() && isAdded()) {
                if(!mIsLoaderInitialized) {
                    getLoaderManager().initLoader(Constants.ID_LOADER, data, mLoaderCallback);
                    mIsLoaderInitialized = true;
                } else {
                    getLoaderManager().restartLoader(Constants.ID_LOADER, data, mLoaderCallback);
                }
            }
        }
        // Always true, telling the SearchView that the change or submit was handled here.
        return true;
    }

    /**
     * Uses reflection to hide the magnifying glass hint icon and to set the
     * query text color and cursor of the search view
     */
    private void hideMagIcon(SearchView searchView) {
        try {
            // Fields are read through reflection by their private names; if one is missing or a
            // cast fails, the exception is logged and every step after it is skipped.
            Field searchField = searchView.getClass().getDeclaredField("mQueryTextView");
            searchField.setAccessible(true);
            TextView queryTextView = (TextView) searchField.get(searchView);
            queryTextView.setTextColor(Color.WHITE);
            final Class<?> clazz = TextView.class;
            final Field f = clazz.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            // Sets the query field's cursor drawable resource id to 0 on this single TextView.
            f.set(queryTextView, 0);

            searchField = searchView.getClass().getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);
            ImageView searchHintIcon = (ImageView) searchField.get(searchView);

            searchHintIcon.setImageResource(android.R.color.transparent);
            // Zero-width, zero-height LayoutParams collapse the hint icon so it takes no space
            // beside the query text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
            searchHintIcon.setLayoutParams(lp);
        } catch (Exception e) {
            Log.e(Constants.TAG, e.toString());
        }
    }
}
