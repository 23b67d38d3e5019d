/*
 * Binds a list of NavDrawerListItem to drawer rows. It inflates a row or reuses a recycled one,
 * then sets its icon, its icon size and its title. The row whose position equals the selected
 * index gets the selected colour, and every other row is painted transparent. setSelectedIndex
 * stores the index and notifies the list, so the visible rows are rebound with the new highlight.
 */
package com.zenvidex.maxcoder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.NavDrawerListItem;

import java.util.List;

/**
 * Drawer rows: an icon, bigger for the big items, and the title. The selected row has its own
 * background. No row is selected at first.
 */
public class DrawerListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NavDrawerListItem> mItems;
    /**
     * -1 equals no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    public DrawerListAdapter(Context context, List<NavDrawerListItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * The title of the item at this position.
     */
    @Override
    public String getItem(int position) {
        // Returns the item's title string rather than the NavDrawerListItem, so getItem callers
        // receive text.
        return mItems.get(position).getTitle();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous item's icon, size and background, so each of these is
        // reset on every bind below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_drawer, null);
        }
        NavDrawerListItem item = mItems.get(position);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.drawer_icon);
        iconView.setImageResource(item.getDrawable());
        int size = mContext.getResources().getDimensionPixelSize(item.isBig() ? R.dimen.drawer_icon_size_big : R.dimen.drawer_icon_size);
        // The same dimension goes to width and height, so the icon is square; a big item uses
        // drawer_icon_size_big for both.
        iconView.getLayoutParams().width = size;
        iconView.getLayoutParams().height = size;

        ((TextView) convertView.findViewById(R.id.drawer_title)).setText(item.getTitle());

        if (position == mSelectedIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_selected));
        } else {
            // This branch is needed because a recycled row may be one that was highlighted before.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        // notifyDataSetChanged makes the list call getView again, so the old row loses its
        // highlight and the new row gains it.
        notifyDataSetChanged();
    }
}
