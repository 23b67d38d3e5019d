/*
 * An immutable drawer row holding a title, a drawable resource ID and a big flag, all fixed at
 * construction and exposed through getters only.
 */
package com.zenvidex.maxcoder.extras;

public class NavDrawerListItem {

    private String mTitle;
    private int mDrawable;
    private boolean mBig;

    public NavDrawerListItem(String title, int drawable, boolean big) {
        mTitle = title;
        mDrawable = drawable;
        mBig = big;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public boolean isBig() {
        return mBig;
    }
}
