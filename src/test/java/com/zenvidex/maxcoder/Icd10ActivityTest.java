/*
 * Drives the ICD-9 to ICD-10 mapping screen through Robolectric. Each test calls launch() first
 * and stores what it needs in preferences or the database. It then opens the screen with open(),
 * which returns only once the progress view is gone. shown(), unit() and headerStar() read back
 * what the screen displays, while icd10() and mappingFavourites() read the database to see what a
 * tap saved. Taps are followed by reading the newest dialog or the next started intent, so each
 * check must follow the tap that raised it.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.Icd10Activity;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.Icd10MappingDataSource;
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.database.models.Icd10Mapping;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ICD-9 to ICD-10 mapping screen, opened with an ICD-9 code as the search and favourites
 * screens open it. Native graphics measure the text, so a cut description can be seen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Icd10ActivityTest extends AppTestCase {

    @Test
    public void combinationShowsChoiceListsSmallestFirstAndSharesThem() throws Exception {
        // The app's launch, which copies the database, comes before any code or mapping is read or
        // updated.
        launch();
        // commit() writes the name at once, so it is there when the share subject is built and
        // ends with "shared by Jane Doe".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_name", "Jane Doe").commit();
        // 250.82 maps to both a combination and a choice list, so both heading kinds appear.
        Icd10Activity activity = open("250.82");

        // The one-code combination list comes before the three-code choice list, then the
        // approximate note and the footer; units add only their codes here.
        assertEquals(Arrays.asList("Combination of the following codes", "E11.65", "One of the following codes",
                        "E11.618", "E11.620", "E11.69", "This mapping is approximate.",
                        activity.getString(R.string.icd10_footer_note)),
                shown(activity));

        activity.findViewById(R.id.item_share).performClick();
        // The share intent is taken from the shadow's queue of activities the click started.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("ICD-10 mapping shared by Jane Doe for ICD-9 250.82", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // lines() drops blank lines, so only the text lines are compared: the title, each heading,
        // each code followed by its full description, then the two footer lines.
        assertEquals(Arrays.asList("ICD-10 mapping for ICD-9 250.82",
                        "Combination of the following codes",
                        "E11.65", "Type 2 diabetes mellitus with hyperglycemia",
                        "One of the following codes",
                        "E11.618", "Type 2 diabetes mellitus with other diabetic arthropathy",
                        "E11.620", "Type 2 diabetes mellitus with diabetic dermatitis, including diabetic necrobiosis lipoidica",
                        "E11.69", "Type 2 diabetes mellitus with other specified complication; use an additional code to identify the complication",
                        "Shared using maxCoder", "Powered by ExampleSoft"),
                lines(share.getStringExtra(Intent.EXTRA_TEXT)));

        // E11.69's description is cut to one line: a tap shows it whole, another shows one line.
        View unit = unit(activity, "E11.69");
        TextView description = (TextView) unit.findViewById(R.id.item_desc_short);
        unit.performClick();
        // The line count comes from the measured layout, which needs the native graphics set on
        // this class; the check goes to waitFor rather than being asserted at once.
        waitFor(() -> description.getLayout().getLineCount() > 1);
        unit.performClick();
        waitFor(() -> description.getLayout().getLineCount() == 1);
    }

    @Test
    public void starFavouritesTheCodeWithNicknameAndRemovesItAgain() throws Exception {
        launch();
        // 401.9 maps only to I10, so the screen shows a single unit.
        Icd10Activity activity = open("401.9");
        View unit = unit(activity, "I10");
        assertEquals("Essential (primary) hypertension, including high blood pressure and hypertension (arterial) (benign) (essential) (malignant) (primary) (systemic)",
                ((TextView) unit.findViewById(R.id.item_desc_short)).getText().toString());

        // The star shows whole within its row.
        assertTrue(unit.findViewById(R.id.item_favorite_unit).getBottom() <= unit.getHeight());
        // The tap saves the favourite at once, before the nickname dialog is answered.
        unit.findViewById(R.id.item_favorite_unit).performClick();
        assertTrue(icd10("I10").isFavorite());
        // The latest dialog is the nickname prompt raised by the star.
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nickname.findViewById(R.id.fav_nickname)).setText("Hypertension");
        nickname.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button queued before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        Icd10 saved = icd10("I10");
        assertEquals("Hypertension", saved.getNickname());
        // A given nickname also becomes the sort name; SearchTest shows an empty one leaves the
        // code's name there.
        assertEquals("Hypertension", saved.getNameSort());

        unit.findViewById(R.id.item_favorite_unit).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        // The removal prompt must be a new dialog, not the nickname dialog still held from before.
        assertNotSame(nickname, remove);
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal shows the progress view until the screen is built again, so the wait ends when
        // it is hidden.
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        Icd10 removed = icd10("I10");
        assertFalse(removed.isFavorite());
        // Removing clears the nickname to an empty string, not null.
        assertEquals("", removed.getNickname());

        // The screen is built again, and its new header still shares the mapping.
        assertNotSame(unit, unit(activity, "I10"));
        // The empty entry is a text view left blank for this mapping.
        assertEquals(Arrays.asList("I10", "", activity.getString(R.string.icd10_footer_note)), shown(activity));
        activity.findViewById(R.id.item_share).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("I10"));
    }

    /**
     * Overrides the class's native graphics with legacy mode; this test compares drawable resource
     * ids through headerStar(), not measured text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void headerStarSavesEveryMappingAndShowsWhatIsSaved() throws Exception {
        launch();
        // The last unit to load is a favourite; the mapping is not.
        Icd10 last = icd10("R53.83");
        last.setFavorite(true);
        // update() writes the flag back, so the screen opened next reads R53.83 as a favourite.
        icd10Source().update(last);
        Icd10Activity activity = open("780.79");
        // One favourite unit does not fill the header star while the mapping itself is not saved.
        assertEquals(R.drawable.ic_favorite_not_white, headerStar(activity));

        activity.findViewById(R.id.item_favorite).performClick();
        // 780.79 has three mappings, read in id order, and the header star saves all of them.
        assertEquals(Arrays.asList(true, true, true), mappingFavourites("780.79"));
        // A freshly opened screen shows the filled star, so the state comes from the database, not
        // from the tapped view.
        assertEquals(R.drawable.ic_favorite, headerStar(open("780.79")));

        // A unit's star removes only that unit's mapping, and the header shows the mapping no longer whole.
        unit(activity, "R53.83").findViewById(R.id.item_favorite_unit).performClick();
        answerYes();
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        // Only the third mapping by id is cleared.
        assertEquals(Arrays.asList(true, true, false), mappingFavourites("780.79"));
        // The same activity falls back to the unfilled icon without being reopened.
        assertEquals(R.drawable.ic_favorite_not_white, headerStar(activity));
    }

    private static int headerStar(Icd10Activity activity) {
        // Index 2 of the compound drawables is the right-hand one; the shadow reports the resource
        // id it was created from, so tests compare against R.drawable constants.
        return shadowOf(((TextView) activity.findViewById(R.id.item_favorite)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** Whether each of the ICD-9 code's mappings is saved a favourite, in the order of their ids. */
    private static List<Boolean> mappingFavourites(String icd9Code) {
        List<Boolean> favourites = new ArrayList<>();
        // A new DbHelper reads what is stored, not what the screen holds.
        Icd10MappingDataSource mappings = new Icd10MappingDataSource(new DbHelper(RuntimeEnvironment.getApplication()).getDatabase());
        // Ordering by id keeps the list order the same between calls; each row is cast to
        // Icd10Mapping before reading its flag.
        for (Object mapping : mappings.read("icd9_code = ?", new String[]{icd9Code}, null, null, "id")) {
            favourites.add(((Icd10Mapping) mapping).isFavorite());
        }
        return favourites;
    }

    private static Icd10Activity open(String icd9Code) {
        // The code goes in the "icd-code" extra, the same key the search screen's view button
        // uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Icd10Activity.class).putExtra("icd-code", icd9Code);
        // setup() takes the activity through create, start, resume and becoming visible.
        Icd10Activity activity = Robolectric.buildActivity(Icd10Activity.class, intent).setup().get();
        // The mapping loads while the progress view shows, so callers read the built layout only
        // after it is hidden.
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /** What the screen shows below its header: each heading and note, and each unit's code. */
    private static List<String> shown(Icd10Activity activity) {
        List<String> shown = new ArrayList<>();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.root);
        // Starting at 1 skips the root's first child, the header, with its star and share button.
        for (int i = 1; i < root.getChildCount(); i++) {
            addShown(root.getChildAt(i), shown);
        }
        return shown;
    }

    private static void addShown(View view, List<String> shown) {
        // A unit adds only its title, the code; its description and star are not walked.
        if (view.getId() == R.id.item_icd10_unit) {
            shown.add(((TextView) view.findViewById(R.id.item_title)).getText().toString());
        } else if (view instanceof TextView) {
            // Any other text view adds its text even when empty, so blank notes appear as "".
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Groups are walked depth-first in child order, which keeps screen order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addShown(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private static View unit(Icd10Activity activity, String icd10Code) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the code, ignoring case; the first
        // match's parent is the unit, and with no match get(0) throws and fails the test.
        activity.findViewById(R.id.root).findViewsWithText(found, icd10Code, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    private static List<String> lines(String text) {
        // The list is copied into an ArrayList because the list from Arrays.asList cannot remove
        // elements.
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\n")));
        // Empty entries from blank separator lines are dropped, so spacing in the share text does
        // not affect comparisons.
        lines.removeIf(String::isEmpty);
        return lines;
    }
}
