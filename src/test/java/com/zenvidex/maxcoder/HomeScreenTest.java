/*
 * Tests the home activity, its drawer, and the screens and activities the drawer and other views
 * open. It uses AppTestCase's helpers to launch, tap drawer rows and read the container's
 * fragment. After each step it checks the fragment shown, the action bar title, the checked and
 * highlighted drawer row, whether the banner shows, and the intents started. One test saves and
 * restores the activity for each screen to show that the screen is rebuilt from the saved state
 * alone.
 */
package com.zenvidex.maxcoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvidex.maxcoder.activities.HtmlTextActivity;
import com.zenvidex.maxcoder.activities.MaxcoderActivity;
import com.zenvidex.maxcoder.activities.WebViewActivity;
import com.zenvidex.maxcoder.fragments.AboutUsFragment;
import com.zenvidex.maxcoder.fragments.FaqFragment;
import com.zenvidex.maxcoder.fragments.FavoritesFragment;
import com.zenvidex.maxcoder.fragments.SearchFragment;
import com.zenvidex.maxcoder.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * The home screen, its drawer and the pages the drawer and its views open.
 */
public class HomeScreenTest extends AppTestCase {

    @Test
    public void drawerNavigatesBetweenScreens() throws Exception {
        MaxcoderActivity home = home();
        ListView drawer = (ListView) home.findViewById(R.id.nav_drawer);

        // The search screen is shown first, with its ICD-10 tab current.
        assertTrue(screen(home) instanceof SearchFragment);
        FragmentTabHost tabs = (FragmentTabHost) screen(home).getView();
        // Robolectric's ShadowTabHost keeps the tab specs itself instead of filling the TabWidget.
        assertEquals("ICD-10", tabs.getCurrentTabTag());
        // Each tab's indicator view must carry its own tag as its label.
        for (String tab : new String[]{"ICD-10", "ICD-9"}) {
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tab)).getIndicatorAsView();
            assertEquals(tab, ((TextView) indicator.findViewById(android.R.id.text1)).getText().toString());
        }
        assertScreen(home, "maxCoder", 0, true);

        // The expected drawer rows in order; each index pairs a title with its icon resource.
        String[] titles = {"Search Code", "Favorites", "FAQs", "Blogs", "Support", "About Us"};
        int[] icons = {R.drawable.ic_search_code, R.drawable.ic_action_favorite, R.drawable.ic_action_faq,
                R.drawable.ic_action_blog, R.drawable.ic_action_support, R.drawable.ic_action_about};
        assertEquals(6, drawer.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.drawer_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.drawer_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // The first two rows are big items and use the big icon size; the other four use the
            // normal size.
            int size = home.getResources().getDimensionPixelSize(i < 2 ? R.dimen.drawer_icon_size_big : R.dimen.drawer_icon_size);
            assertEquals(size, icon.getLayoutParams().width);
        }

        // The banner shows only on Search and Favorites, and the checked row follows each tap.
        choose(home, 1);
        assertTrue(screen(home) instanceof FavoritesFragment);
        assertScreen(home, "Favorites", 1, true);
        choose(home, 2);
        assertTrue(screen(home) instanceof FaqFragment);
        assertScreen(home, "FAQs", 2, false);
        // With FAQs shown, the toolbar's navigation icon is the drawer icon.
        assertEquals(R.drawable.ic_drawer, shadowOf(find(home.getWindow().getDecorView(), Toolbar.class).getNavigationIcon()).getCreatedFromResId());
        choose(home, 3);
        assertTrue(screen(home) instanceof WebViewFragment);
        assertScreen(home, "Blogs", 3, false);
        choose(home, 5);
        assertTrue(screen(home) instanceof AboutUsFragment);
        assertScreen(home, "About Us", 5, false);
        // Position 4 (Support) starts an e-mail intent instead of replacing the screen.
        choose(home, 4);
        Intent email = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@vendor-site.example", email.getData().getSchemeSpecificPart());
        // Support changes no screen, so a second tap opens the e-mail again.
        assertScreen(home, "About Us", 5, false);
        choose(home, 4);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).getNextStartedActivity().getAction());

        // Back retraces the screens shown, latest first: Blogs, then FAQs, Favorites and Search;
        // the Support taps add nothing to this history.
        back(home);
        assertScreen(home, "Blogs", 3, false);
        back(home);
        back(home);
        back(home);
        assertTrue(screen(home) instanceof SearchFragment);
        assertScreen(home, "maxCoder", 0, true);
        assertFalse(home.isFinishing());
        // Back on the first screen finishes the activity.
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachScreenComesBackAfterTheSystemEndedTheApp() throws Exception {
        // The launcher path runs once before the home activities are built directly.
        launch();
        // Position 4 is left out because Support changes no screen.
        for (int position : new int[]{0, 1, 2, 3, 5}) {
            ActivityController<MaxcoderActivity> before = Robolectric.buildActivity(MaxcoderActivity.class).setup();
            choose(before.get(), position);
            Bundle state = new Bundle();
            // Pausing, saving and stopping follows the lifecycle an activity goes through before
            // its process is ended in the background.
            before.pause().saveInstanceState(state).stop();

            // A new process builds the screen again from its saved state alone.
            MaxcoderActivity after = Robolectric.buildActivity(MaxcoderActivity.class).setup(state).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen(before.get()).getClass(), screen(after).getClass());
            // After restore the FAQ list still expands answers, and the blog screen loads its url
            // again from the saved fragment.
            if (position == 2) {
                ListView faqs = (ListView) screen(after).getView().findViewById(android.R.id.list);
                question(faqs, 0).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.VISIBLE, answer(faqs, 0).getVisibility());
            } else if (position == 3) {
                assertEquals("http://blog.billing-portal.example/", shadowOf((WebView) screen(after).getView()).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void faqNumbersQuestionsAndTogglesAnswers() throws Exception {
        MaxcoderActivity home = home();
        choose(home, 2);
        ListView list = (ListView) screen(home).getView().findViewById(android.R.id.list);

        // Each question's pattern gets its one-based number, so position 0 reads "1.".
        assertEquals("1. How do I search for a code?", question(list, 0).getText().toString());
        assertEquals("2. How do I add a code to my favorites?", question(list, 1).getText().toString());
        assertEquals("3. How do I give a favorite a nickname?", question(list, 2).getText().toString());

        // Opening one answer leaves the other answers closed.
        question(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, answer(list, 1).getVisibility());
        assertEquals(View.GONE, answer(list, 0).getVisibility());
        assertEquals("Tap the star next to a code. A filled star means the code is a favorite; tap it again to remove it.",
                ((TextView) answer(list, 1).findViewById(R.id.item_desc_long)).getText().toString());

        // Tapping an open answer closes it, and tapping the question toggles it open and shut.
        answer(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, answer(list, 1).getVisibility());

        question(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, answer(list, 1).getVisibility());
        question(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, answer(list, 1).getVisibility());
    }

    @Test
    public void blogsLoadTheBlogInAWebView() throws Exception {
        MaxcoderActivity home = home();
        choose(home, 3);

        WebView webView = (WebView) screen(home).getView();
        assertEquals("http://blog.billing-portal.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersionAndOpensFeedbackTermsPolicyAndLogo() throws Exception {
        MaxcoderActivity home = home();
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("user_name", "Jane Doe").commit();
        choose(home, 5);
        View about = screen(home).getView();

        // The version line starts with the version number and contains the current year.
        String version = ((TextView) about.findViewById(R.id.about_version)).getText().toString();
        assertTrue(version, version.startsWith("Version 1.2 "));
        assertTrue(version, version.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // Feedback starts an e-mail whose subject ends with the stored user name.
        about.findViewById(R.id.about_feedback).performClick();
        Intent feedback = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("feedback@vendor.example", feedback.getData().getSchemeSpecificPart());
        assertEquals("maxCoder feedback from Jane Doe", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // The terms are loaded into a web view as raw HTML, and the text view is hidden.
        about.findViewById(R.id.about_terms).performClick();
        HtmlTextActivity terms = Robolectric.buildActivity(HtmlTextActivity.class, started(home, HtmlTextActivity.class)).setup().get();
        assertEquals("Terms of Service", terms.getSupportActionBar().getTitle());
        WebView termsView = (WebView) terms.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, termsView.getVisibility());
        assertEquals(terms.getString(R.string.tos), shadowOf(termsView).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, terms.findViewById(android.R.id.text1).getVisibility());

        // The privacy policy shows in the text view as rendered HTML, and the web view is hidden.
        about.findViewById(R.id.about_policy).performClick();
        HtmlTextActivity policy = Robolectric.buildActivity(HtmlTextActivity.class, started(home, HtmlTextActivity.class)).setup().get();
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        assertEquals(View.GONE, policy.findViewById(R.id.webview).getVisibility());
        TextView policyView = (TextView) policy.findViewById(android.R.id.text1);
        assertEquals(View.VISIBLE, policyView.getVisibility());
        assertEquals(Html.fromHtml(policy.getString(R.string.privacy_policy)).toString(), policyView.getText().toString());

        // The logo starts WebViewActivity with the title and url extras that it reads.
        about.findViewById(R.id.logo).performClick();
        Intent logo = started(home, WebViewActivity.class);
        assertEquals("ExampleSoft", logo.getStringExtra("title"));
        assertEquals("http://vendor.example/", logo.getStringExtra("url"));
    }

    @Test
    public void webPageScreenShowsTitleLoadsUrlAndUpCloses() throws Exception {
        MaxcoderActivity home = home();

        // The banner and the drawer footer both start WebViewActivity. Each built activity must
        // show the title and load the url taken from its intent.
        home.findViewById(R.id.ad_banner).performClick();
        WebViewActivity banner = Robolectric.buildActivity(WebViewActivity.class, started(home, WebViewActivity.class)).setup().get();
        assertEquals("ExampleSoft Billing", banner.getSupportActionBar().getTitle());
        assertEquals("https://secure.billing-portal.example/", shadowOf(webView(banner)).getLastLoadedUrl());

        home.findViewById(R.id.drawer_footer).performClick();
        WebViewActivity footer = Robolectric.buildActivity(WebViewActivity.class, started(home, WebViewActivity.class)).setup().get();
        assertEquals("ExampleSoft", footer.getSupportActionBar().getTitle());
        assertEquals("http://vendor-site.example/", shadowOf(webView(footer)).getLastLoadedUrl());

        assertFalse(footer.isFinishing());
        // Choosing the up item finishes the page.
        shadowOf(footer).clickMenuItem(android.R.id.home);
        assertTrue(footer.isFinishing());
    }

    /**
     * Idling the main looper lets the fragment transaction from back finish before the next check.
     */
    private static void back(MaxcoderActivity home) {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the title, the checked row, the selected colour of that row and, when banner is true,
     * that the banner is visible.
     */
    private static void assertScreen(MaxcoderActivity home, String title, int selected, boolean banner) {
        ListView drawer = (ListView) home.findViewById(R.id.nav_drawer);
        assertEquals(title, home.getSupportActionBar().getTitle());
        assertEquals(selected, drawer.getCheckedItemPosition());
        View row = drawer.getAdapter().getView(selected, null, drawer);
        // DrawerListAdapter paints rows with setBackgroundColor, so the background is a
        // ColorDrawable whose colour can be read.
        assertEquals(home.getResources().getColor(R.color.drawer_selected), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(banner ? View.VISIBLE : View.GONE, home.findViewById(R.id.ad_banner).getVisibility());
    }

    /**
     * Takes the next started intent and fails unless it targets the given activity class.
     */
    private static Intent started(ActionBarActivity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * getChildAt indexes the list's laid-out rows, so position here is the row's place among the
     * rows on screen.
     */
    private static TextView question(ListView list, int position) {
        return (TextView) list.getChildAt(position).findViewById(R.id.item_title);
    }

    private static View answer(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.expanding_layout);
    }

    private static WebView webView(WebViewActivity activity) {
        // WebViewActivity makes its web view the content view, so it is the first child of the
        // content frame.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
