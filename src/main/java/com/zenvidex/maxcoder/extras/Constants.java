/*
 * Collects values shared across the app: a log tag, timings, drawer item IDs, titles and icons,
 * web and email targets, intent extra keys, view type codes, query bundle keys and shared
 * preference keys. Because this is an interface, every member is implicitly public static final.
 */
package com.zenvidex.maxcoder.extras;

import com.zenvidex.maxcoder.R;

public interface Constants {

    String TAG = "maxCoder";
    /**
     * Both durations are in milliseconds, so 2000 means two seconds.
     */
    int SPLASH_SCREEN_TIME_IN_MILLIS = 2000;
    int AD_CHANGE_TIME_IN_MILLIS = 2000;
    int ID_LOADER = 1;

    //Drawer item ID constants
    int ID_FRAGMENT_SEARCH = 0;
    /**
     * IDs 0 to 5 equal the index of the matching title in DRAWER_ITEMS; for example,
     * ID_FRAGMENT_FAQ is 2, and DRAWER_ITEMS[2] is FAQS.
     */
    int ID_FRAGMENT_FAVORITES = 1;
    int ID_FRAGMENT_FAQ = 2;
    int ID_FRAGMENT_BLOG = 3;
    int ID_FRAGMENT_SUPPORT = 4;
    int ID_FRAGMENT_ABOUT = 5;
    int ID_FRAGMENT_ICD_10 = 6;

    //Drawer item titles
    String SEARCH = "Search Code";
    String FAVORITES = "Favorites";
    String FAQS = "FAQs";
    String BLOGS = "Blogs";
    String SUPPORT = "Support";
    String ABOUT = "About Us";

    //Url constants
    String URL_FAQ = "https://secure.portal.example/help";
    String URL_BLOG = "http://blog.portal.example/";
    String URL_TERMS = "https://secure.portal.example/terms";
    String URL_POLICY = "https://secure.portal.example/policy";
    String URL_BANNER = "https://secure.portal.example/";
    String URL_LOGO = "http://vendor.example/";
    String URL_UPLOAD_DATA_USER = "http://app.vendor.example/users";

    //Contact info
    String EMAIL_FEEDBACK = "feedback@vendor.example";
    String EMAIL_SUPPORT = "support@vendor.example";
    /**
     * A format string with one argument slot, so String.format(SUBJECT_FEEDBACK, name) puts the
     * name in place of %1$s.
     */
    String SUBJECT_FEEDBACK = "maxCoder feedback from %1$s";

    //Extra keys
    String KEY_URL = "url";
    String KEY_TITLE = "title";
    String KEY_TYPE = "type";
    String KEY_TEXT = "text";

    //View types
    int TYPE_VIEW_TEXT = 0;
    int TYPE_VIEW_WEB = 1;

    //Query keys
    String KEY_ORDER_BY = "order-by";
    String KEY_GROUP_BY = "group-by";
    String KEY_SELECTION = "selection";
    String KEY_SELECTION_ARGS = "selection-args";
    String KEY_HAVING = "having";
    String KEY_ICD_CODE = "icd-code";

    //Shared preference keys
    String PREF_KEY_EXISTING_USER = "is_existing_user";
    String PREF_KEY_USERNAME = "user_name";


    /**
     * The three arrays are parallel, six entries each, and index i describes the same drawer item
     * in all of them. Reordering one without the others mismatches the title, icon and state.
     */
    String[] DRAWER_ITEMS = {SEARCH, FAVORITES, FAQS, BLOGS, SUPPORT, ABOUT};
    Integer[] DRAWER_ITEM_DRAWABLES = {R.drawable.ic_search_code, R.drawable.ic_action_favorite, R.drawable.ic_action_faq, R.drawable.ic_action_blog, R.drawable.ic_action_support, R.drawable.ic_action_about};
    Boolean[] DRAWER_ITEM_STATES = {true, true, false, false, false, false};
}
