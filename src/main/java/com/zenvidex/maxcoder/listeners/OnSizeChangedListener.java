/*
 * Declares a callback that receives a new height value.
 */
package com.zenvidex.maxcoder.listeners;

public interface OnSizeChangedListener {
    public void onSizeChanged(int height);
}
