/*
 * Shows the ICD-10 codes that map to one ICD-9 code passed in the intent, lets the user mark them
 * as favorites, and shares them as text. A background task reads the mappings and groups them by
 * scenario and then by choice list. It builds one card per scenario plus a final footer, and posts
 * each view to the root layout on the UI thread. The header star marks every mapping as a
 * favorite, while each unit's star marks or unmarks its own ICD-10 row through a nickname or
 * confirm dialog. Removing a favorite rebuilds the header and reruns the task, which clears and
 * refills the shared maps.
 */
package com.zenvidex.maxcoder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Layout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.Icd10DataSource;
import com.zenvidex.maxcoder.database.datasources.Icd10MappingDataSource;
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.database.models.Icd10Mapping;
import com.zenvidex.maxcoder.extras.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Icd10Activity extends ActionBarActivity {

    /**
     * A single listener serves the header star, the share item and every unit row, and branches on
     * the clicked view's id.
     */
    private View.OnClickListener mClickListener;

    private Icd10DataSource mIcd10DataSource;
    private Icd10MappingDataSource mIcd10MappingDataSource;
    /**
     * Mappings for the current ICD-9 code, keyed by scenario number. SparseArray keeps its keys
     * ascending, so keyAt walks the scenarios from the lowest. Each run of the task clears and
     * refills it.
     */
    private SparseArray<List<Icd10Mapping>> mIcd10Mappings;
    /**
     * ICD-10 rows keyed by code. It is filled before any unit view is built, so
     * inflateIcd10ItemUnit can look each code up.
     */
    private HashMap<String, Icd10> mIcd10Units;
    /**
     * ICD-9 code from the intent. The mapping query filters on it, and it stays null when the
     * intent has no extras.
     */
    private String mIcdCode;
    private LinearLayout container;
    private Context mContext;
    /**
     * Scratch flag reused for each unit in turn. It is set from a row each time a unit is built or
     * its star is clicked, then read by setFavoriteUnit.
     */
    private boolean mIsFavorite;
    // The header's own state: every mapping of the code is a favorite
    private boolean mIsMappingFavorite;
    /**
     * Header code label. It is rebound to the new header when the screen is rebuilt after a
     * removal.
     */
    TextView tvCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icd10);

        mContext = this;
        container = (LinearLayout) findViewById(R.id.root);

        ActionBar actionBar = getSupportActionBar();

        // The code and its label are filled only when extras exist; otherwise mIcdCode stays null
        // and the task queries with it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIcdCode = getIntent().getStringExtra(Constants.KEY_ICD_CODE);

            tvCode = (TextView) findViewById(R.id.item_icd_code);
            tvCode.setText(mIcdCode);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme_color_default)));

        //Initialize clickListener
        mClickListener = initClickListener();
        // The listener must exist before the task runs, because each unit row the task builds is
        // given this same listener.
        findViewById(R.id.item_favorite).setOnClickListener(mClickListener);
        findViewById(R.id.item_share).setOnClickListener(mClickListener);

        //Load data
        new IcdMappingTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // The up arrow behaves like Back and consumes the item.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    private View.OnClickListener initClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();

                switch (id) {
                    // Tapping a unit row toggles its short description between one line and up to
                    // 50. For example, one line with an ellipsis expands to 50 lines, and two or
                    // more lines collapse back to one. A single line with no ellipsis has nothing
                    // hidden, so the tap is ignored.
                    case R.id.item_icd10_unit:
                        TextView tvDescShort = (TextView) v.findViewById(R.id.item_desc_short);

                        Layout tvShortDescLayout = tvDescShort.getLayout();

                        // getLayout stays null until the view has been laid out, so a tap before
                        // then does nothing.
                        if (tvShortDescLayout != null) {

                            int lines = tvShortDescLayout.getLineCount();

                            if (1 == lines) {
                                //Check for ellipsis
                                int ellipsisCount = tvShortDescLayout.getEllipsisCount(lines - 1);
                                if (0 >= ellipsisCount) {
                                    break;
                                }
                                tvDescShort.setMaxLines(50);
                            } else if (1 < lines) {
                                tvDescShort.setMaxLines(1);
                            }

                            //Redraw the item
                            v.invalidate();
                        }
                        break;

                    // The header star only ever marks. When every mapping is already a favorite
                    // the tap does nothing; otherwise the icon switches and every mapping in every
                    // scenario is written back with favorite set.
                    case R.id.item_favorite:
                        if (!mIsMappingFavorite) {
                            mIsMappingFavorite = true;

                            setFavorite();
                            for (int i = 0; i < mIcd10Mappings.size(); i++) {
                                List<Icd10Mapping> icd10MappingList = mIcd10Mappings.get(mIcd10Mappings.keyAt(i));
                                for (Icd10Mapping icd10Mapping : icd10MappingList) {
                                    icd10Mapping.setFavorite(mIsMappingFavorite);
                                    mIcd10MappingDataSource.update(icd10Mapping);
                                }
                            }
                        }

                        break;

                    case R.id.item_share:

                        // The subject fills the share_icd10 format with the stored user name, or
                        // an empty string if none is saved, and the ICD-9 code. The body is built
                        // by getShareData from the views currently on screen.
                        String subject = String.format(getString(R.string.share_icd10),
                                PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_KEY_USERNAME, ""),
                                mIcdCode);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, getShareData());
                        startActivity(intent);

                        break;

                    default:
                        break;

                }

            }
        };
    }

    /**
     * Draws the header star from mIsMappingFavorite, with the white outline for the not-favorite
     * case.
     */
    private void setFavorite() {
        TextView favoriteView = (TextView) findViewById(R.id.item_favorite);
        if (mIsMappingFavorite) {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite, 0);
        } else {
            favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite_not_white, 0);
        }
    }

    /**
     * Does the same for one unit's star, driven by mIsFavorite and using the non-white outline.
     */
    private void setFavoriteUnit(TextView tvFavUnit) {
        if (mIsFavorite) {
            tvFavUnit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite, 0);
        } else {
            tvFavUnit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_favorite_not, 0);
        }
    }

    /**
     * Builds the whole mapping screen. onPreExecute shows progress. doInBackground reads the rows,
     * builds the views and posts each addView to the UI thread in the order reached. onPostExecute
     * hides progress, then redraws and re-enables the header star.
     */
    private class IcdMappingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            // The header star waits for the mappings it saves
            findViewById(R.id.item_favorite).setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The maps are reused and cleared, so a rerun after a removal starts empty instead of
            // keeping the old entries.
            if (null == mIcd10Units) {
                mIcd10Units = new HashMap<>();
            } else {
                mIcd10Units.clear();
            }

            if (null == mIcd10Mappings) {
                mIcd10Mappings = new SparseArray<>();
            } else {
                mIcd10Mappings.clear();
            }

            //Get data source for ICD-10 data
            DbHelper dbHelper = new DbHelper(mContext);
            SQLiteDatabase sqLiteDatabase = dbHelper.getDatabase();
            // Data sources are created once, then reused by later runs and by the click and dialog
            // handlers.
            if (null == mIcd10DataSource) {
                mIcd10DataSource = new Icd10DataSource(sqLiteDatabase);
            }
            if (null == mIcd10MappingDataSource) {
                mIcd10MappingDataSource = new Icd10MappingDataSource(sqLiteDatabase);
            }

            //Get icd-10 mapping for selected unit of icd-9
            List<Icd10Mapping> icd10Mappings = mIcd10MappingDataSource.read("icd9_code = ?", new String[]{mIcdCode}, null, null, "scenario");

            // Rows arrive ordered by scenario. For example, scenarios 1, 1, 2 group into {1: [a,
            // b], 2: [c]} with scenarioNumbers [1, 2], listed in the order each scenario is first
            // seen.
            SparseArray<List<Icd10Mapping>> mappingsByScenario = new SparseArray<>();
            List<Integer> scenarioNumbers = new ArrayList<>();
            List<Icd10Mapping> mappingsOfScenario;
            // The header state is an AND over all mappings, seeded true only when at least one
            // mapping exists. No rows gives false, and [true, false] also gives false.
            mIsMappingFavorite = !icd10Mappings.isEmpty();
            for (Icd10Mapping mapping : icd10Mappings) {
                mIsMappingFavorite &= mapping.isFavorite();

                //Get scenario number
                int scenario = mapping.getScenario();

                //Compare with previous number and assign Mapping set to it
                if (0 == mappingsByScenario.size()) {
                    mappingsOfScenario = new ArrayList<>();
                    mappingsByScenario.put(scenario, mappingsOfScenario);
                    scenarioNumbers.add(scenario);
                } else {
                    mappingsOfScenario = mappingsByScenario.get(scenario);

                    if (null == mappingsOfScenario) {
                        mappingsOfScenario = new ArrayList<>();
                        mappingsByScenario.put(scenario, mappingsOfScenario);
                        scenarioNumbers.add(scenario);
                    }
                }

                mappingsOfScenario.add(mapping);

                //Get ICD-10 unit
                List<Icd10> icd10UnitList = mIcd10DataSource.read("code = ?", new String[]{mapping.getCodeIcd10()}, null, null, null);
                // Only the first row matching the code is cached. The map holds one entry per
                // distinct code, even when several mappings share that code.
                mIcd10Units.put(mapping.getCodeIcd10(), icd10UnitList.get(0));
            }

            // Copies the groups into the shared field. SparseArray then orders them by key,
            // whatever order scenarioNumbers holds.
            for (int i = 0; i < mappingsByScenario.size(); i++) {
                int scenario = scenarioNumbers.get(i);
                mIcd10Mappings.put(scenario, mappingsByScenario.get(scenario));
            }

            //Inflate unit for ICD-10
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            // Builds one card per scenario, in ascending scenario number; the card is added to
            // root at the end of the loop body.
            for (int i = 0; i < mIcd10Mappings.size(); i++) {

                //Inflate item for ICD-10
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_top_bottom_icd10_item_unit);
                final View v = inflater.inflate(R.layout.item_icd10, null);
                v.setLayoutParams(layoutParams);

                //Inflate unit(s) for ICD-10
                final LinearLayout unitContainer = (LinearLayout) v.findViewById(R.id.content_icd10);
                List<Icd10Mapping> scenarioMappings = mIcd10Mappings.get(mIcd10Mappings.keyAt(i));
                // Scenario 0 with a single mapping is shown as a bare unit with no header. Every
                // other scenario gets headers; when its first mapping is not a combination, a
                // single "one of" header goes above the card, followed by all its units.
                if (0 == mIcd10Mappings.keyAt(i) && 1 == scenarioMappings.size()) {
                    inflateIcd10ItemUnit(scenarioMappings.get(0).getCodeIcd10(), inflater, unitContainer);
                } else {

                    if (!scenarioMappings.get(0).isCombination()) {

                        // Headers meant for root are posted with runOnUiThread before the card's
                        // own addView runnable, so they land just above the card.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Inflate header scenario for ICD-10
                                inflateIcd10ItemHeader(R.string.one_of, inflater, container, true);
                            }
                        });

                        for (Icd10Mapping icd10Mapping : scenarioMappings) {
                            inflateIcd10ItemUnit(icd10Mapping.getCodeIcd10(), inflater, unitContainer);
                        }
                    } else {
                        // Create sets of CHOICE_LIST
                        SparseArray<List<Icd10Mapping>> mappingsByChoiceList = new SparseArray<>();
                        List<Icd10Mapping> mappingsOfChoiceList;
                        List<Integer> choiceListNumbers = new ArrayList<>();
                        // Groups the scenario's mappings by choice list in first-seen order, the
                        // same way scenarios were grouped above.
                        for (Icd10Mapping mapping : scenarioMappings) {

                            //Get Choice list number
                            int choiceList = mapping.getChoiceList();

                            //Compare with previous number and assign Mapping set to it
                            if (0 == mappingsByChoiceList.size()) {
                                mappingsOfChoiceList = new ArrayList<>();
                                mappingsByChoiceList.put(choiceList, mappingsOfChoiceList);
                                choiceListNumbers.add(choiceList);
                            } else {
                                mappingsOfChoiceList = mappingsByChoiceList.get(choiceList);

                                if (null == mappingsOfChoiceList) {
                                    mappingsOfChoiceList = new ArrayList<>();
                                    mappingsByChoiceList.put(choiceList, mappingsOfChoiceList);
                                    choiceListNumbers.add(choiceList);
                                }
                            }

                            //Add mapping to temp list to inflate after sorted
                            mappingsOfChoiceList.add(mapping);
                        }

                        //Sort the choice lists by their number of mappings
                        boolean sort = true;
                        // Bubble sort of choiceListNumbers by list size, ascending; the strict
                        // comparison keeps equal sizes in first-seen order. For example, sizes
                        // A=3, B=1, C=2 end as B, C, A, so single-code lists come first.
                        while (sort) {
                            sort = false;
                            for (int n = 0; n < mappingsByChoiceList.size() - 1; n++) {
                                if (mappingsByChoiceList.get(choiceListNumbers.get(n)).size() > mappingsByChoiceList.get(choiceListNumbers.get(n + 1)).size()) {
                                    int temp = choiceListNumbers.get(n);
                                    choiceListNumbers.set(n, choiceListNumbers.get(n + 1));
                                    choiceListNumbers.set(n + 1, temp);
                                    sort = true;
                                }
                            }
                        }

                        //Inflate all unit for a ICD-10 code acc to list number
                        boolean combinationShown = false;
                        // A run of one-mapping lists gets a single "combination" header above the
                        // card. A larger list gets a "one of" header, placed inside the card when
                        // it follows a combination run and above the card in root otherwise. For
                        // example, sizes 1, 1, 3 give the combination header, two units, then "one
                        // of" inside the card and three units.
                        for (int j = 0; j < mappingsByChoiceList.size(); j++) {

                            int choiceListKey = choiceListNumbers.get(j);
                            List<Icd10Mapping> currentMappings = mappingsByChoiceList.get(choiceListKey);

                            if (1 == currentMappings.size()) {

                                //Combination String
                                if (!combinationShown) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Inflate header scenario for ICD-10
                                            inflateIcd10ItemHeader(R.string.combination, inflater, container, true);
                                        }
                                    });

                                    combinationShown = true;
                                }
                            } else {

                                if (combinationShown) {
                                    inflateIcd10ItemHeader(R.string.one_of, inflater, unitContainer, false);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Inflate header scenario for ICD-10
                                            inflateIcd10ItemHeader(R.string.one_of, inflater, container, true);
                                        }
                                    });
                                }

                                // Resetting the flag lets a later one-mapping list start a new
                                // combination header.
                                combinationShown = false;
                            }

                            for (Icd10Mapping mapping : currentMappings) {
                                inflateIcd10ItemUnit(mapping.getCodeIcd10(), inflater, unitContainer);
                            }
                        }
                    }
                }

                //Add footer for ICD-10
                TextView itemFooter = (TextView) inflater.inflate(R.layout.layout_icd10_footer, null);

                // The card's footer depends only on the scenario's first mapping: the approximate
                // text, or an empty string.
                if (scenarioMappings.get(0).isApproximate()) {
                    itemFooter.setText(R.string.approximate);
                } else {
                    itemFooter.setText("");
                }

                ((LinearLayout) v).addView(itemFooter);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.addView(v);
                    }
                });
            }

            //Inflate last footer for general ICD-10 data
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Resources resources = getResources();
            layoutParams.topMargin = (int) resources.getDimension(R.dimen.margin_top_bottom_icd10_item_unit);
            layoutParams.leftMargin = (int) resources.getDimension(R.dimen.margin_left_right_icd10_footer);
            layoutParams.rightMargin = (int) resources.getDimension(R.dimen.margin_left_right_icd10_footer);

            final View footerView = inflater.inflate(R.layout.item_icd10_footer, null);
            footerView.setLayoutParams(layoutParams);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.addView(footerView);
                }
            });

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // By now doInBackground has recomputed mIsMappingFavorite, so the star is drawn from
            // it and made clickable again.
            findViewById(android.R.id.progress).setVisibility(View.GONE);
            setFavorite();
            findViewById(R.id.item_favorite).setEnabled(true);
        }

        /**
         * Adds a header with the given string to the container. When combination is true, which is
         * the case for the calls that add headers to root, the text turns white and the left
         * padding becomes 0 while the other paddings stay.
         */
        private void inflateIcd10ItemHeader(int stringId, LayoutInflater inflater, ViewGroup container, boolean combination) {

            //Inflate header(s) for ICD-10
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_top_bottom_icd10_item_unit);
            TextView icdUnitHeader = (TextView) inflater.inflate(R.layout.item_icd10_unit_header, null);
            icdUnitHeader.setText(stringId);

            if (combination) {
                icdUnitHeader.setTextColor(Color.WHITE);
                icdUnitHeader.setPadding(0, icdUnitHeader.getPaddingTop(), icdUnitHeader.getPaddingRight(), icdUnitHeader.getPaddingBottom());
            }

            container.addView(icdUnitHeader, layoutParams);

        }

        /**
         * Variant that takes literal text and adds it to the container without restyling.
         */
        private void inflateIcd10ItemHeader(String optionNumber, LayoutInflater inflater, ViewGroup combinationContainer) {

            //Inflate header(s) for ICD-10
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_top_bottom_icd10_item_unit);
            TextView icdUnitHeader = (TextView) inflater.inflate(R.layout.item_icd10_unit_header, null);
            icdUnitHeader.setText(optionNumber);
            combinationContainer.addView(icdUnitHeader, layoutParams);

        }

        /**
         * Builds one unit row from the cached Icd10 for the code and appends it to the card; the
         * code must already be a key of mIcd10Units.
         */
        private void inflateIcd10ItemUnit(String icd10Code, LayoutInflater inflater, ViewGroup unitContainer) {
            Icd10 icd10 = mIcd10Units.get(icd10Code);

            //Inflate ICD-10 unit
            View icdUnit = inflater.inflate(R.layout.item_icd10_unit, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.margin_top_bottom_icd10_item_unit);

            //Set icd10 unit title and short description
            TextView tvIcdItemCode = (TextView) icdUnit.findViewById(R.id.item_title);
            tvIcdItemCode.setText(icd10.getCode());
            TextView tvIcdItemDesc = (TextView) icdUnit.findViewById(R.id.item_desc_short);
            tvIcdItemDesc.setText(icd10.getDesc());

            //Set favorite unit; its text holds the code read back on click
            final TextView tvFavUnit = (TextView) icdUnit.findViewById(R.id.item_favorite_unit);
            tvFavUnit.setText(icd10.getCode());
            tvFavUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView tvicd10Code = (TextView) v;
                    // The star's text holds the code, so the row is read again from the database
                    // by that code to get its current favorite state.
                    String icd10Code = tvicd10Code.getText().toString().trim();

                    final List<Icd10> icd10 = mIcd10DataSource.read("code = ?", new String[]{icd10Code}, null, null, null);
                    mIsFavorite = icd10.get(0).isFavorite();

                    // A unit that is already a favorite asks for confirmation before removal.
                    // Otherwise it is marked at once with its name as the sort key and saved, and
                    // the nickname dialog may then replace that sort key.
                    if (mIsFavorite) {
                        showRemoveFavoriteDialog(icd10.get(0));
                    } else {
                        mIsFavorite = true;

                        setFavoriteUnit((TextView) v);
                        icd10.get(0).setFavorite(mIsFavorite);
                        icd10.get(0).setNameSort(icd10.get(0).getName());
                        mIcd10DataSource.update(icd10.get(0));

                        showNicknameDialog(icd10.get(0));
                    }


                }
            });

            // The shared flag is set from this row just before this unit's star is drawn.
            if (icd10.isFavorite()) {
                mIsFavorite = true;
            } else {
                mIsFavorite = false;
            }

            setFavoriteUnit(tvFavUnit);

            unitContainer.addView(icdUnit, layoutParams);

            //Add unit click listener
            icdUnit.setOnClickListener(mClickListener);
        }
    }

    /**
     * Save stores the typed nickname. A blank or all-whitespace nickname sorts by name, and any
     * other nickname sorts by itself. Cancel leaves the row exactly as it was saved before the
     * dialog opened.
     */
    private void showNicknameDialog(final Icd10 icd) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_favorite, null);

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView nicknameView = (TextView) view.findViewById(R.id.fav_nickname);

                        icd.setNickname(nicknameView.getText().toString());
                        if (nicknameView.getText().toString().trim().equalsIgnoreCase("")) {
                            icd.setNameSort(icd.getName());
                        } else {
                            icd.setNameSort(icd.getNickname());
                        }
                        mIcd10DataSource.update(icd);

                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The title is dropped before show(), since requestFeature has to come before the window
        // gets its content.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.show();
        // The buttons exist only once the dialog is shown, so they are styled after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    /**
     * On yes, the unit row loses its favorite mark, nickname and sort key, and the mappings to it
     * are unmarked. The screen is then rebuilt from scratch by rerunning the task.
     */
    private void showRemoveFavoriteDialog(final Icd10 icd) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_remove_favorite, null);

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsFavorite = false;
                        // Redraws the header star from the current header state; the rerun task
                        // recomputes that state and redraws the star when it finishes.
                        setFavorite();

                        icd.setFavorite(false);
                        icd.setNameSort("");
                        icd.setNickname("");
                        mIcd10DataSource.update(icd);


                        for (int i = 0; i < mIcd10Mappings.size(); i++) {
                            List<Icd10Mapping> icd10MappingList = mIcd10Mappings.get(mIcd10Mappings.keyAt(i));
                            for (Icd10Mapping icd10Mapping : icd10MappingList) {
                                // Only the mappings to the chosen unit are unmarked
                                if (!icd10Mapping.getCodeIcd10().equals(icd.getCode())) {
                                    continue;
                                }
                                icd10Mapping.setNickname("");
                                icd10Mapping.setFavorite(false);
                                mIcd10MappingDataSource.update(icd10Mapping);
                            }
                        }

                        try {
                            // Clearing root drops every card and header. A new header with the
                            // same listeners is added first, so the rerun task appends its cards
                            // below it.
                            container.removeAllViews();
                            View headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_icd10_header, null);
                            tvCode = (TextView) headerView.findViewById(R.id.item_icd_code);
                            tvCode.setText(mIcdCode);
                            headerView.findViewById(R.id.item_favorite).setOnClickListener(mClickListener);
                            headerView.findViewById(R.id.item_share).setOnClickListener(mClickListener);
                            container = (LinearLayout) findViewById(R.id.root);
                            container.addView(headerView);

                            new IcdMappingTask().execute();
                        }catch (Exception exception){
                            Log.e(Constants.TAG, exception.toString());
                        }

                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(Color.WHITE);
    }

    /**
     * Builds plain text from the views on screen. It starts with a title line, then adds each root
     * child between the first and the last, then the closing lines. A bare TextView child adds its
     * own text, and a card adds the headers and units in its content area.
     */
    private String getShareData() {
        StringBuilder shareData = new StringBuilder();
        shareData.append(String.format(getString(R.string.icd10_mapping_for), getIntent().getStringExtra(Constants.KEY_ICD_CODE))).append("\n").append("\n");

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root);
        // Starting at 1 and stopping before the last index skips the first child and the general
        // footer that the task posts last.
        for (int i = 1; i < linearLayout.getChildCount() - 1; i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView tvFooter = (TextView) view;
                shareData.append("\n").append(tvFooter.getText().toString());
            } else if (view instanceof LinearLayout) {

                // Inside a card, header TextViews are copied as they are, and each unit row adds
                // its code and short description.
                LinearLayout content = (LinearLayout) linearLayout.getChildAt(i).findViewById(R.id.content_icd10);
                for (int j = 0; j < content.getChildCount(); j++) {
                    View child = content.getChildAt(j);
                    if (child instanceof TextView) {
                        TextView tvFooter = (TextView) child;
                        shareData.append("\n").append(tvFooter.getText().toString()).append("\n");
                    } else if (child instanceof LinearLayout) {
                        LinearLayout item = (LinearLayout) child;
                        shareData.append("\n").append(((TextView) item.findViewById(R.id.item_title)).getText().toString()).append("\n")
                                .append(((TextView) item.findViewById(R.id.item_desc_short)).getText().toString()).append("\n");
                    }

                }
            }

            shareData.append("\n");
        }
        shareData.append("\n").append(getString(R.string.shared_using)).append("\n").append(getString(R.string.powered_by));
        return shareData.toString();
    }

}
