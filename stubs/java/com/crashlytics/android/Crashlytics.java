/*
 * Stand-in for the Crashlytics crash-report kit, which can't be had here. It sends nothing: it
 * writes what the app tells it to the log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }
}
