/*
 * Exercises the search screen's ICD-10 and ICD-9 lists from the home screen. Each test picks a
 * tab's list and types a query into the action bar's SearchView with search(). loaded() waits for
 * the list's progress view to hide and drains the main looper before rows are read. Rows are then
 * tapped to expand, share, view and favourite codes, with intents read from the home activity's
 * queue of started activities and favourite state read back from the database. A removal reloads
 * the list, so the same results must show again.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.Icd10Activity;
import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.database.models.Icd10;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/**
 * Code search in the two tabs of the home screen's search screen, through the search field in
 * the action bar. Native graphics measure the text, so a cut description can be seen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTestCase {

    @Test
    public void icd10TabFindsSharesAndFavouritesCodes() throws Exception {
        MaxcoderActivity home = home();
        // commit() makes the name readable at once for the share subject.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("user_name", "Jane Doe").commit();
        ListView list = tab(home, "ICD-10");

        // The space matches anything between the words.
        search(home, list, "type diabetes");
        // The five E11 codes come back in code order.
        assertEquals(Arrays.asList("E11.618", "E11.620", "E11.65", "E11.69", "E11.9"), shown(list, R.id.item_icd_code));

        // A description that shows whole does not expand.
        View row = row(list, "E11.618");
        row.findViewById(R.id.item_title).performClick();
        // The layout stays GONE because the short description already shows whole.
        assertEquals(View.GONE, row.findViewById(R.id.expanding_layout).getVisibility());

        row.findViewById(R.id.item_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("ICD-10 code shared by Jane Doe", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the code and short title on one line, then the full description, then the
        // two footer lines, joined by single newlines with no trailing one.
        assertEquals("E11.618 Type 2 diabetes with other diabetic arthropathy\nType 2 diabetes mellitus with other diabetic arthropathy\n"
                + "Shared using maxCoder\nPowered by ExampleSoft", share.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the code itself saves it as a favourite and then prompts for a nickname.
        row.findViewById(R.id.item_icd_code).performClick();
        assertTrue(icd10("E11.618").isFavorite());
        saveNickname("Sugar");
        Icd10 saved = icd10("E11.618");
        assertEquals("Sugar", saved.getNickname());
        // The nickname is copied into the sort name.
        assertEquals("Sugar", saved.getNameSort());

        // Removed, the code is no longer a favourite and the search's results show again.
        row.findViewById(R.id.item_icd_code).performClick();
        answerYes();
        // The wait is needed because removal reloads the list.
        loaded(list);
        assertEquals(Arrays.asList("E11.618", "E11.620", "E11.65", "E11.69", "E11.9"), shown(list, R.id.item_icd_code));
        assertFalse(icd10("E11.618").isFavorite());
    }

    @Test
    public void icd9TabFindsExpandsFavouritesAndViewsCodes() throws Exception {
        MaxcoderActivity home = home();
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("user_name", "Jane Doe").commit();
        ListView list = tab(home, "ICD-9");

        search(home, list, "diabetes");
        // Only 250.00 and 250.82 match in the ICD-9 tab.
        assertEquals(Arrays.asList("250.00", "250.82"), shown(list, R.id.item_icd_code));

        // 250.82's description is cut after four lines: a tap shows it whole, another cuts it again.
        View row = row(list, "250.82");
        row.findViewById(R.id.item_desc_short).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expanding_layout).getVisibility());
        // Expanded, the full layout replaces the short description; a tap on the full layout swaps
        // them back.
        assertEquals(View.GONE, row.findViewById(R.id.item_desc_short).getVisibility());
        row.findViewById(R.id.expanding_layout).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.expanding_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_desc_short).getVisibility());

        row.findViewById(R.id.item_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("ICD-9 code shared by Jane Doe", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the first line is checked, holding the code and its title.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("250.82 Diabetes with other manifestations, type II, uncontrolled\n"));

        // The view button opens the mapping screen with the code in "icd-code", the key
        // Icd10ActivityTest's open() also uses.
        row.findViewById(R.id.item_view).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Icd10Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("250.82", view.getStringExtra("icd-code"));

        // Saved without a nickname, the favourite sorts by its name.
        row.findViewById(R.id.item_icd_code).performClick();
        saveNickname("");
        Icd saved = icd("250.82");
        assertTrue(saved.isFavorite());
        // With an empty nickname the code's title becomes the sort name.
        assertEquals("Diabetes with other manifestations, type II, uncontrolled", saved.getNameSort());

        row.findViewById(R.id.item_icd_code).performClick();
        answerYes();
        loaded(list);
        assertEquals(Arrays.asList("250.00", "250.82"), shown(list, R.id.item_icd_code));
        assertFalse(icd("250.82").isFavorite());
    }

    @Test
    public void quotesNoMatchAndClearedSearch() throws Exception {
        MaxcoderActivity home = home();
        ListView icd10 = tab(home, "ICD-10");
        // A query with an apostrophe still finds its one match, G20.
        search(home, icd10, "Parkinson's");
        assertEquals(Collections.singletonList("G20"), shown(icd10, R.id.item_icd_code));

        search(home, icd10, "no such code");
        TextView empty = (TextView) ((View) icd10.getParent()).findViewById(android.R.id.empty);
        assertEquals(0, icd10.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no match the adapter is empty and the list's empty view shows this message.
        assertEquals("No codes match your search.", empty.getText().toString());

        search(home, icd10, "");
        // A cleared query leaves the list empty but hides the message, so the test waits for the
        // empty view to go.
        waitFor(() -> empty.getVisibility() == View.GONE);
        assertEquals(0, icd10.getAdapter().getCount());

        ListView icd9 = tab(home, "ICD-9");
        search(home, icd9, "Parkinson's");
        // The ICD-9 tab has its own list, where the same query finds 332.0.
        assertEquals(Collections.singletonList("332.0"), shown(icd9, R.id.item_icd_code));
    }

    /** Types the text into the action bar's search field and waits for the list to load. */
    private static void search(MaxcoderActivity home, ListView list, String text) {
        // The field is looked up from the decor view because it sits in the action bar, outside
        // the list's views.
        SearchView searchView = find(home.getWindow().getDecorView(), SearchView.class);
        // Passing false sets the text without submitting, so the list reacts to the text change
        // alone.
        searchView.setQuery(text, false);
        loaded(list);
    }

    /** Waits for the list to load. */
    private static void loaded(ListView list) {
        // The progress view is a sibling of the list under the same parent.
        View progress = ((View) list.getParent()).findViewById(android.R.id.progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Idling the main looper runs what the finished load queued before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
