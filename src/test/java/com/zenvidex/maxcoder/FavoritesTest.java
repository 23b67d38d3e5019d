/*
 * Tests the favourites screen end to end. Each test marks codes as favourites directly through the
 * data sources, opens Favorites from the drawer and picks a tab. It then taps rows and dialog
 * buttons as a user would and checks both the list shown and the stored rows. Tapping a title
 * opens the nickname dialog, the share view sends a text intent, tapping the code asks to remove
 * the favourite, and the sort action switches between name and code order. assertShown polls,
 * because the lists reload through loaders after each change.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.Icd10Activity;
import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.database.models.Icd10;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The favourites screen, opened from the home screen's drawer, with its ICD-10 and ICD-9 tabs.
 */
public class FavoritesTest extends AppTestCase {

    @Test
    public void icd10TabListsRenamesSharesAndRemovesFavourites() throws Exception {
        MaxcoderActivity home = home();
        // The stored user name is the one that appears at the end of the share subject checked
        // below.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("user_name", "Jane Doe").commit();
        ListView list = icd10Favourites(home);

        // The nickname where there is one, else the name, in sort-name order without regard to case.
        assertShown(list, R.id.item_title, "blood pressure", "Diabetes", "Parkinson's disease");

        // Tapping the title opens the nickname dialog, which is filled with the current nickname.
        row(list, "E11.9").findViewById(R.id.item_title).performClick();
        EditText nickname = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fav_nickname);
        assertEquals("Diabetes", nickname.getText().toString());
        // After the rename, "sugar" sorts last, because the order ignores case: b, then P, then s.
        saveNickname("sugar");
        assertShown(list, R.id.item_title, "blood pressure", "Parkinson's disease", "sugar");
        // The rename must reach the database row, not only the list.
        assertEquals("sugar", icd10("E11.9").getNickname());

        // Share sends plain text. Its subject joins the code system label with the stored user
        // name, and its body begins with the code, a space and the name.
        row(list, "I10").findViewById(R.id.item_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertEquals("ICD-10 code shared by Jane Doe", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I10 Essential (primary) hypertension\n"));

        // Tapping the code asks for confirmation. After yes, the row leaves the list, and the
        // stored row is no longer a favourite and has an empty nickname.
        row(list, "I10").findViewById(R.id.item_icd_code).performClick();
        answerYes();
        assertShown(list, R.id.item_title, "Parkinson's disease", "sugar");
        Icd10 removed = icd10("I10");
        assertFalse(removed.isFavorite());
        assertEquals("", removed.getNickname());
    }

    @Test
    public void icd9TabListsRenamesViewsAndRemovesFavourites() throws Exception {
        MaxcoderActivity home = home();
        // 486 has no nickname, so its name is shown; the two titles then sort as H before P.
        favourIcd9("401.9", "HTN");
        favourIcd9("486", null);
        // Drawer position 1 is Favorites.
        choose(home, 1);
        ListView list = tab(home, "ICD-9");
        assertShown(list, R.id.item_title, "HTN", "Pneumonia, organism unspecified");

        // Saved blank, the nickname gives way to the name.
        row(list, "401.9").findViewById(R.id.item_title).performClick();
        // With the nickname gone, 401.9 sorts by its name, and P comes before U.
        saveNickname("");
        assertShown(list, R.id.item_title, "Pneumonia, organism unspecified", "Unspecified essential hypertension");

        row(list, "401.9").findViewById(R.id.item_share).performClick();
        // With no user name stored, the subject ends right after "by ".
        assertEquals("ICD-9 code shared by ", shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // The view button starts Icd10Activity even for an ICD-9 code and passes the code in the
        // icd-code extra.
        row(list, "401.9").findViewById(R.id.item_view).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Icd10Activity.class.getName(), view.getComponent().getClassName());
        assertEquals("401.9", view.getStringExtra("icd-code"));

        row(list, "401.9").findViewById(R.id.item_icd_code).performClick();
        answerYes();
        // Codes are compared here because the one row left is identified by its code.
        assertShown(list, R.id.item_icd_code, "486");
        assertFalse(icd("401.9").isFavorite());
        row(list, "486").findViewById(R.id.item_icd_code).performClick();
        answerYes();
        // With every row removed, the list's empty view shows the ICD-9 message.
        assertShown(list, R.id.item_icd_code);
        TextView empty = (TextView) ((View) list.getParent()).findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have no ICD-9 favorites yet.", empty.getText().toString());
    }

    @Test
    public void sortOffersNameCodeAndCancel() throws Exception {
        MaxcoderActivity home = home();
        ListView list = icd10Favourites(home);
        // By default the list is in sort-name order: "blood pressure" (I10), "Diabetes" (E11.9),
        // then G20's name.
        assertShown(list, R.id.item_icd_code, "I10", "E11.9", "G20");

        sort(home, R.id.btnsortCode);
        // Code order puts E before G before I.
        assertShown(list, R.id.item_icd_code, "E11.9", "G20", "I10");

        // A rename reloads in the order chosen.
        row(list, "G20").findViewById(R.id.item_title).performClick();
        saveNickname("Alpha");
        // Code order still holds after the reload, so "Alpha" stays in G20's place between E11.9
        // and I10.
        assertShown(list, R.id.item_title, "Diabetes", "Alpha", "blood pressure");

        sort(home, R.id.btnsortName);
        // Name order now puts "Alpha" first, then "blood pressure", then "Diabetes".
        assertShown(list, R.id.item_title, "Alpha", "blood pressure", "Diabetes");

        Dialog dialog = sort(home, R.id.btnsortCancel);
        // Cancel closes the dialog and leaves the list in the order it already had.
        assertFalse(dialog.isShowing());
        assertShown(list, R.id.item_title, "Alpha", "blood pressure", "Diabetes");
    }

    /** Taps the sort action and then a button of the dialog it opens. */
    private static Dialog sort(MaxcoderActivity home, int buttonId) {
        // The first action item view found depth-first in the window must be the sort action.
        ActionMenuItemView action = find(home.getWindow().getDecorView(), ActionMenuItemView.class);
        assertEquals(R.id.actionSort, action.getItemData().getItemId());
        action.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's children must be the three buttons, labelled in this order.
        List<String> buttons = Arrays.asList("Name", "Code", "Cancel");
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.btnsortName).getParent();
        for (int i = 0; i < buttons.size(); i++) {
            assertEquals(buttons.get(i), ((TextView) content.getChildAt(i)).getText().toString());
        }
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Waits for the list to show the texts, and fails with what it shows if it doesn't. */
    private static void assertShown(ListView list, int viewId, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // waitFor throws an AssertionError on timeout; it is caught so the test fails with the
            // expected list shown against the actual one.
            waitFor(() -> want.equals(shown(list, viewId)));
        } catch (AssertionError e) {
            assertEquals(want, shown(list, viewId));
        }
    }

    /** Favours three ICD-10 codes, two with nicknames, and opens the favourites' ICD-10 tab. */
    private static ListView icd10Favourites(MaxcoderActivity home) {
        // The nicknames are chosen so that name order and code order differ.
        favourIcd10("I10", "blood pressure");
        favourIcd10("E11.9", "Diabetes");
        favourIcd10("G20", null);
        choose(home, 1);
        return tab(home, "ICD-10");
    }

    private static void favourIcd10(String code, String nickname) {
        // Reads the stored row, changes it and writes it back; a null nickname leaves the row
        // showing its name.
        Icd10 icd = icd10(code);
        icd.setFavorite(true);
        icd.setNickname(nickname);
        icd10Source().update(icd);
    }

    private static void favourIcd9(String code, String nickname) {
        Icd icd = icd(code);
        icd.setFavorite(true);
        icd.setNickname(nickname);
        icdSource().update(icd);
    }
}
