package com.zenvidex.maxcoder.extras;

import com.zenvidex.maxcoder.listeners.OnSizeChangedListener;

/**
 * A list item that can be expanded. It keeps its expanded state and the height its expanding
 * section had when last laid out.
 */
public class ExpandableItemObject implements OnSizeChangedListener {

    private boolean mIsExpanded;
    /**
     * -1 until the expanding section has been laid out once.
     */
    private int mExpandedHeight = -1;

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }

    @Override
    public void onSizeChanged(int height) {
        mExpandedHeight = height;
    }
}
