/*
 * Drives the sign-up form. fill() sets every field and both spinners in one call. A submit either
 * keeps the user on the form, or saves the name, logs it for crash reports, opens the terms screen
 * and posts the user to a local UserServer. The first test starts the server before the click and
 * stops it in finally, then checks the posted fields. The second refills the form before each
 * click and uses assertStays() to check that nothing started and the activity stayed open.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.SignupActivity;
import com.zenvidex.maxcoder.activities.TermsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import userserver.UserServer;

/**
 * Sign-up: the form, its rules, the crash-report user and the post to the user server, which the
 * JVM's hosts file (stubs/hosts) points at this machine.
 */
public class SignupTest extends AppTestCase {

    @Test
    public void validFormSavesUserPostsItAndOpensTerms() throws Exception {
        // The activity is built from the intent the launch returned, as the launch would open it.
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, launch()).setup().get();
        // Speciality 1 and provider 2 differ, so each posted value can be matched to its own
        // spinner position.
        fill(activity, "Ada", "Lovelace", "ada@example.org", "02139", 1, 2, "5551234");

        UserServer server = new UserServer(443);
        // The server listens on port 443 before the submit, so the post sent after the click finds
        // it running.
        server.start();
        try {
            activity.findViewById(R.id.button_submit).performClick();

            assertEquals("Ada Lovelace", PreferenceManager.getDefaultSharedPreferences(activity).getString("user_name", null));
            assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("user email: ada@example.org")));
            assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("user name: Ada Lovelace")));
            assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // The post arrives after the click returns, so the test waits for one user before
            // stopping the server.
            waitFor(() -> server.getUsers().size() == 1);
        } finally {
            // Stopping in finally frees port 443 even when the wait fails.
            server.stop();
        }
        // The received users are still readable after the server stops.
        Map<String, String> user = server.getUsers().get(0);
        assertEquals("Ada", user.get("user[f_name]"));
        assertEquals("Lovelace", user.get("user[l_name]"));
        assertEquals("5551234", user.get("user[phone]"));
        // Spinners post the selected item's value, not its position.
        assertEquals(((Spinner) activity.findViewById(R.id.spin_speciality)).getItemAtPosition(1), user.get("user[speciality]"));
        assertEquals(((Spinner) activity.findViewById(R.id.spin_provider)).getItemAtPosition(2), user.get("user[provider]"));
        assertEquals("ada@example.org", user.get("user[email]"));
        assertEquals("02139", user.get("user[zip_code]"));
        // The post also carries the platform name and the app version, here 1.2.
        assertEquals("Android", user.get("user[mobile_type]"));
        assertEquals("1.2", user.get("user[app_version]"));
    }

    @Test
    public void eachRuleKeepsTheUserOnTheForm() throws Exception {
        // The form's rules are checked without the launch.
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String required = activity.getString(R.string.error_empty_field);

        // Each fill rewrites every field, so no value carries over from the case before.
        fill(activity, "", "Lovelace", "ada@example.org", "02139", 1, 1, "");
        assertStays(activity);
        assertEquals(required, text(activity, R.id.edit_first_name).getError().toString());

        // An address with no dotted ending after the @ is rejected with its own error.
        fill(activity, "Ada", "Lovelace", "ada@example", "02139", 1, 1, "");
        assertStays(activity);
        assertEquals(activity.getString(R.string.error_invalid_email), text(activity, R.id.edit_email_address).getError().toString());

        fill(activity, "Ada", "Lovelace", "ada@example.org", "", 1, 1, "");
        assertStays(activity);
        assertEquals(required, text(activity, R.id.edit_zip_code).getError().toString());

        // Leaving either spinner at position 0 keeps the user on the form.
        fill(activity, "Ada", "Lovelace", "ada@example.org", "02139", 0, 1, "");
        assertStays(activity);
        fill(activity, "Ada", "Lovelace", "ada@example.org", "02139", 1, 0, "");
        assertStays(activity);
        // A phone with a dash is refused, while the digits-only 5551234 passed in the first test.
        fill(activity, "Ada", "Lovelace", "ada@example.org", "02139", 1, 1, "555-1234");
        assertStays(activity);
    }

    private static void fill(SignupActivity activity, String first, String last, String email, String zip,
                             int speciality, int provider, String phone) {
        text(activity, R.id.edit_first_name).setText(first);
        text(activity, R.id.edit_last_name).setText(last);
        text(activity, R.id.edit_email_address).setText(email);
        text(activity, R.id.edit_zip_code).setText(zip);
        text(activity, R.id.edit_phone).setText(phone);
        ((Spinner) activity.findViewById(R.id.spin_speciality)).setSelection(speciality);
        ((Spinner) activity.findViewById(R.id.spin_provider)).setSelection(provider);
    }

    private static TextView text(SignupActivity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static void assertStays(SignupActivity activity) {
        activity.findViewById(R.id.button_submit).performClick();
        // The click must start no activity and must not finish the form.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }
}
