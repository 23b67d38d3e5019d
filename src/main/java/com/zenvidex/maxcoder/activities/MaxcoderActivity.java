/*
 * Hosts the app's main screen: a navigation drawer whose row positions double as screen ids, a
 * content container swapped by fragment transactions, and an ad banner that opens a web page.
 * Drawer clicks, the first launch and Back all go through selectItem, which records the position
 * on an integer stack, loads the matching fragment via loadFragment, checks the drawer row and
 * sets the action bar title. Back drops the current entry and reselects the one below it, so init
 * must build the stack before any selection. Fragments call back through onFragmentInteraction to
 * open the ICD-10 detail screen.
 */
package com.zenvidex.maxcoder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.adapters.DrawerListAdapter;
import com.zenvidex.maxcoder.extras.Constants;
import com.zenvidex.maxcoder.extras.NavDrawerListItem;
import com.zenvidex.maxcoder.fragments.AboutUsFragment;
import com.zenvidex.maxcoder.fragments.FaqFragment;
import com.zenvidex.maxcoder.fragments.FavoritesFragment;
import com.zenvidex.maxcoder.fragments.SearchFragment;
import com.zenvidex.maxcoder.fragments.WebViewFragment;
import com.zenvidex.maxcoder.listeners.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MaxcoderActivity extends ActionBarActivity implements OnFragmentInteractionListener{
    private ListView mDrawerList;
    private RelativeLayout mDrawer;
    private DrawerLayout mDrawerLayout;
    private DrawerListAdapter mDrawerAdapter;

    private Context mContext;

    private ActionBar mActionBar;
    private ActionBarDrawerToggle mDrawerToggle;

    private ImageView mAdBanner;

    /**
     * Drawer positions in the order they were shown, with the current one on top; selectItem
     * pushes and onBackPressed pops. init creates it empty, so after the activity is recreated the
     * first Back finishes the activity.
     */
    Stack<Integer> mBackStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maxcoder);

        init();

        // Only a fresh start picks the search screen; on recreation the fragment manager restores
        // the fragment that was shown.
        if (savedInstanceState == null) {
            selectItem(Constants.ID_FRAGMENT_SEARCH);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the restored state is applied, so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the
        // drawer.
        // ActionBarDrawerToggle will take care of this.
        if ((mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item))) {
            return true;
        }

        // When the toggle did not take Home, Home pops the fragment manager's back stack;
        // popBackStackImmediate returns false when that stack is empty, and the default handling
        // runs.
        if (android.R.id.home == item.getItemId()) {
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The top entry is the screen now shown, so it is discarded first. Example: stack [search,
        // favorites, FAQ] loses FAQ, then favorites is popped and passed to selectItem, which
        // pushes it back, leaving [search, favorites].
        if (!mBackStack.isEmpty()) {
            mBackStack.pop();
        }

        // With nothing below the current screen, Back goes to the default handling.
        if (mBackStack.size() > 0) {
            selectItem(mBackStack.pop());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(int fragmentId, Bundle fragmentBundle) {
        // Only the ICD-10 id is handled; the fragment's bundle becomes the new activity's extras,
        // and any other id is ignored.
        switch (fragmentId) {
            case Constants.ID_FRAGMENT_ICD_10: {
                Intent i = new Intent(mContext, Icd10Activity.class);
                i.putExtras(fragmentBundle);
                startActivity(i);
                break;
            }
        }
    }

    private void init() {
        mContext = this;

        // The action bar must exist before the drawer toggle is built at the end of init, and the
        // stack before onCreate calls selectItem.
        setUpActionBar();

        mBackStack = new Stack<Integer>();

        // The drawer footer and the ad banner each open WebViewActivity, passing a title string
        // and a fixed page address as extras.
        findViewById(R.id.drawer_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra(Constants.KEY_TITLE, getString(R.string.title_gingercube));
                i.putExtra(Constants.KEY_URL, "http://vendor-site.example/");
                startActivity(i);
            }
        });

        mAdBanner = (ImageView) findViewById(R.id.ad_banner);
        mAdBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra(Constants.KEY_TITLE, getString(R.string.title_maxrvu));
                i.putExtra(Constants.KEY_URL, "https://secure.billing-portal.example/");
                startActivity(i);
            }
        });

        mDrawer = (RelativeLayout) findViewById(R.id.drawer);
        mDrawerList = (ListView) findViewById(R.id.nav_drawer);
        // The clicked row position goes straight to selectItem as a screen id, so the row order
        // must match the Constants.ID_FRAGMENT_* values.
        mDrawerList.setOnItemClickListener(initDrawerItemClickListener());

        List<NavDrawerListItem> navDrawerItems = new ArrayList<NavDrawerListItem>();

        // Three parallel arrays are read at the same index, so DRAWER_ITEM_DRAWABLES and
        // DRAWER_ITEM_STATES need at least as many entries as DRAWER_ITEMS.
        for (int i = 0; i < Constants.DRAWER_ITEMS.length; i++) {
            NavDrawerListItem item = new NavDrawerListItem(Constants.DRAWER_ITEMS[i], Constants.DRAWER_ITEM_DRAWABLES[i],
                    Constants.DRAWER_ITEM_STATES[i]);
            navDrawerItems.add(item);
        }

        mDrawerAdapter = new DrawerListAdapter(mContext, navDrawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = initDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private AdapterView.OnItemClickListener initDrawerItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        };
    }

	/**
	 * Shows the app name while the drawer is open and restores the selected item's label when it
	 * closes; a selected index of 0 or below keeps the app name.
	 */
	private ActionBarDrawerToggle initDrawerToggle() {
		return new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.app_name, R.string.app_name) {
			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setActionBarTitle(getString(R.string.app_name));
			}

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (mDrawerAdapter.getSelectedIndex() > 0) {
					setActionBarTitle(mDrawerAdapter.getItem(mDrawerAdapter.getSelectedIndex()));
				}
			}
		};
	}

    private void setUpActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);

        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));
    }

    /**
     * Reselecting the screen already shown only closes the drawer, so the stack gets no duplicate
     * top entry and the fragment is not rebuilt.
     */
    private void selectItem(int position) {

        if (Constants.ID_FRAGMENT_SUPPORT == position) {
            // Support only opens an e-mail client: the screen, its drawer item and the back stack stay
            loadFragment(position);
            mDrawerList.setItemChecked(mDrawerAdapter.getSelectedIndex(), true);
        } else if (mDrawerAdapter.getSelectedIndex() != position) {
            mBackStack.add(position);

            loadFragment(position);
            mDrawerAdapter.setSelectedIndex(position);
            mDrawerList.setItemChecked(position, true);

            // The search screen shows the app name as its title; other screens use their drawer
            // label from the adapter at the same position.
            if (position == Constants.ID_FRAGMENT_SEARCH) {
                setActionBarTitle(getString(R.string.app_name));
            } else {
                setActionBarTitle(mDrawerAdapter.getItem(position));
            }
        }

        mDrawerLayout.closeDrawer(mDrawer);
    }

    private void setActionBarTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // Empty titles and the Support label, compared without regard to case, leave the
            // current title unchanged.
            if (!title.equalsIgnoreCase("support")) {
                mActionBar.setTitle(title);
            }
        }
    }

    private void loadFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int viewId = R.id.container;
        Fragment fragment = null;

        // All branches share one try: an exception from building the fragment, from starting the
        // e-mail client (for example when no app handles mailto) or from committing is logged at
        // debug level and dropped, and the current screen stays.
        try {
            switch (position) {
                case Constants.ID_FRAGMENT_SEARCH: {
                    // Only search and favorites show the ad banner; the other screens hide it, and
                    // Support leaves it as it was.
                    showAdBanner(true);
                    fragment = SearchFragment.newInstance(mContext);
                    break;
                }
                case Constants.ID_FRAGMENT_FAVORITES: {
                    showAdBanner(true);
                    fragment = FavoritesFragment.newInstance(mContext);
                    break;
                }
                case Constants.ID_FRAGMENT_FAQ: {
                    showAdBanner(false);
                    fragment = FaqFragment.newInstance(mContext);
                    break;
                }
                case Constants.ID_FRAGMENT_BLOG: {
                    showAdBanner(false);
                    fragment = WebViewFragment.newInstance(mContext, "http://blog.billing-portal.example/");
                    break;
                }
                case Constants.ID_FRAGMENT_SUPPORT: {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "support@vendor-site.example", null));
                    startActivity(emailIntent);
                    break;
                }
                case Constants.ID_FRAGMENT_ABOUT: {
                    showAdBanner(false);
                    fragment = AboutUsFragment.newInstance(mContext);
                    break;
                }
            }

            // Support leaves fragment null, so an empty transaction is committed and the container
            // does not change.
            if (fragment != null) {
                fragmentTransaction.replace(viewId, fragment);
            }

            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.d("Alpha R", "In exception for fragment");
        }
    }

    private void showAdBanner(boolean state) {
        if (state) {
            // Showing only brings the banner back from GONE; a banner set INVISIBLE elsewhere
            // stays hidden.
            if (View.GONE == mAdBanner.getVisibility()) {
                mAdBanner.setVisibility(View.VISIBLE);
            }
        } else {
            mAdBanner.setVisibility(View.GONE);
        }
    }
}
