package com.zenvidex.maxcoder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.database.DbHelper;
import com.zenvidex.maxcoder.database.datasources.Icd10DataSource;
import com.zenvidex.maxcoder.database.datasources.IcdDataSource;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.database.models.Icd10;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Shared setup: each test starts from a new install, so DbHelper's process-wide helper, which
 * would still point at the last test's files, is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void forgetDatabaseHelper() throws Exception {
        Field instance = Class.forName("com.zenvidex.maxcoder.database.DbHelper$OpenHelper").getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; background work (tasks, loaders, the splash
     * timer) goes on meanwhile.
     */
    protected static void waitFor(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Launches the app's launcher activity as a device would and returns the intent of the screen
     * it opens once the splash timer has run.
     */
    @SuppressWarnings("unchecked")
    protected static Intent launch() throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(launcherClass, launcher).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The home screen as an existing user reaches it from the launcher. */
    protected static MaxcoderActivity home() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_existing_user", true).commit();
        MaxcoderActivity home = Robolectric.buildActivity(MaxcoderActivity.class, launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a drawer row as a user does. */
    protected static void choose(MaxcoderActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.nav_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, drawer.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(MaxcoderActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a tab of the search or favourites screen and returns its list. */
    protected static ListView tab(MaxcoderActivity home, String tag) {
        ((FragmentTabHost) screen(home).getView()).setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = screen(home).getChildFragmentManager().findFragmentByTag(tag);
        return (ListView) tab.getView().findViewById(android.R.id.list);
    }

    /** The text that each row of the list shows in the given view, in list order. */
    protected static List<String> shown(ListView list, int viewId) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return shown;
    }

    /** The row of the list that shows the code. */
    protected static View row(ListView list, String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (code.equals(((TextView) row.findViewById(R.id.item_icd_code)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + code);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers yes in the dialog that asks to remove a favourite. */
    protected static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the nickname into the nickname dialog and saves it. */
    protected static void saveNickname(String nickname) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fav_nickname)).setText(nickname);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's ICD-10 data source on the installed database. */
    protected static Icd10DataSource icd10Source() {
        return new Icd10DataSource(new DbHelper(RuntimeEnvironment.getApplication()).getDatabase());
    }

    /** The app's ICD-9 data source on the installed database. */
    protected static IcdDataSource icdSource() {
        return new IcdDataSource(new DbHelper(RuntimeEnvironment.getApplication()).getDatabase());
    }

    protected static Icd10 icd10(String code) {
        return (Icd10) icd10Source().read("code = ?", new String[]{code}, null, null, null).get(0);
    }

    protected static Icd icd(String code) {
        return icdSource().read("code = ?", new String[]{code}, null, null, null).get(0);
    }
}
