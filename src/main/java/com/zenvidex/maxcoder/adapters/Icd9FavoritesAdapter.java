/*
 * Binds favorite ICD entries of type Icd to list rows with a title, code, short and long
 * descriptions, a favorite marker and an ExpandingLayout. The expanded flag and height come from
 * each item, which is also registered for the layout's size changes, so every bind resets the row
 * from the item. All clickable parts, including the view and share controls, report to the single
 * listener given at construction.
 */
package com.zenvidex.maxcoder.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.widgets.ExpandingLayout;

import java.util.List;

public class Icd9FavoritesAdapter extends ArrayAdapter<Icd> {
    private List<Icd> mData;
    private int mLayoutViewResourceId;
    private View.OnClickListener mClickListener;

    public Icd9FavoritesAdapter(Context context, int layoutViewResourceId, List<Icd> data, View.OnClickListener listener) {
        super(context, layoutViewResourceId, data);

        mData = data;
        mLayoutViewResourceId = layoutViewResourceId;
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Icd object = mData.get(position);
        if (v == null) {
            // Inflating goes through the Activity's inflater, so getContext() must be an Activity
            // or the cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(mLayoutViewResourceId, parent, false);
        }

        final TextView titleView = (TextView) v.findViewById(R.id.item_title);
        final TextView icdCodeView = (TextView) v.findViewById(R.id.item_icd_code);
        final TextView descShortView = (TextView) v.findViewById(R.id.item_desc_short);
        final TextView descLongView = (TextView) v.findViewById(R.id.item_desc_long);

        String nickname = object.getNickname();
        // A nickname that is null or empty falls back to the entry's name; any other nickname
        // replaces the name as the title.
        if(TextUtils.isEmpty(nickname)) {
            titleView.setText(object.getName());
        } else {
            titleView.setText(nickname);
        }
        icdCodeView.setText(object.getCode());
        descShortView.setText(object.getDesc());
        descLongView.setText(object.getDesc());

        ExpandingLayout expandingLayout = (ExpandingLayout) v.findViewById(R.id.expanding_layout);
        expandingLayout.setExpandedHeight(object.getExpandedHeight());
        expandingLayout.setSizeChangedListener(object);
        // Collapsed rows show the short description and hide the expanding area; expanded rows do
        // the reverse. Both branches are needed because rows are recycled.
        if (!object.isExpanded()) {
            expandingLayout.setVisibility(View.GONE);
            descShortView.setVisibility(View.VISIBLE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
            descShortView.setVisibility(View.GONE);
        }

        // Only the left drawable is set; the zeros clear the other three sides.
        if(object.isFavorite()) {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
        } else {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
        }

        titleView.setOnClickListener(mClickListener);
        descShortView.setOnClickListener(mClickListener);
        expandingLayout.setOnClickListener(mClickListener);
        icdCodeView.setOnClickListener(mClickListener);
        v.findViewById(R.id.item_view).setOnClickListener(mClickListener);
        v.findViewById(R.id.item_share).setOnClickListener(mClickListener);

        return v;
    }
}
