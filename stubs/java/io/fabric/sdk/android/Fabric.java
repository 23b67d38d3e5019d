/*
 * Stand-in for the Fabric kit loader, which can't be had here. It starts nothing: it writes the
 * kits it is given to the log under the tag "Fabric".
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit: " + kit.getClass().getName());
        }
    }
}
