/*
 * Declares a callback that passes a fragment identifier and argument bundle.
 */
package com.zenvidex.maxcoder.listeners;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(int fragmentIdentifier, Bundle arguments);
}
