/*
 * Checks the terms screen under Robolectric: it is built with its terms text filled, the accept
 * button is clicked, and the test then checks the saved flag, the next screen started and that the
 * terms screen closes.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.activities.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsTest extends AppTestCase {

    @Test
    public void acceptingMarksTheUserExistingAndOpensHome() {
        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.terms_text)).getText().length() > 0);

        activity.findViewById(R.id.button_accept).performClick();

        // The default of false makes this fail if accepting never wrote the flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_existing_user", false));
        // The shadow records the started intent rather than launching it, so its target class can
        // be compared by name.
        assertEquals(MaxcoderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
