/*
 * Binds favorite Icd10 entries to list rows showing a title, code, short and long descriptions, a
 * favorite marker on the code, and an ExpandingLayout. Each item keeps its own expanded flag and
 * height and receives the layout's size changes, so getView rebuilds a recycled row entirely from
 * the item. The title, description, code, expanding area, view and share controls all report to
 * the single listener given to the constructor.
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
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.widgets.ExpandingLayout;

import java.util.List;

public class Icd10FavoritesAdapter extends ArrayAdapter<Icd10> {
    private List<Icd10> mData;
    private int mLayoutViewResourceId;
    private View.OnClickListener mClickListener;

    public Icd10FavoritesAdapter(Context context, int layoutViewResourceId, List<Icd10> data, View.OnClickListener listener) {
        super(context, layoutViewResourceId, data);

        mData = data;
        mLayoutViewResourceId = layoutViewResourceId;
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Icd10 object = mData.get(position);
        if (v == null) {
            // getContext() is cast to Activity, so the adapter must be built with an Activity
            // context; any other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            v = inflater.inflate(mLayoutViewResourceId, parent, false);
        }

        final TextView titleView = (TextView) v.findViewById(R.id.item_title);
        final TextView icdCodeView = (TextView) v.findViewById(R.id.item_icd_code);
        final TextView descShortView = (TextView) v.findViewById(R.id.item_desc_short);
        final TextView descLongView = (TextView) v.findViewById(R.id.item_desc_long);
        final TextView itemView = (TextView) v.findViewById(R.id.item_view);

        String nickname = object.getNickname();
        // TextUtils.isEmpty covers both a null and an empty nickname, so either one falls back to
        // the name.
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
        // The short description shows only while collapsed and is hidden once the full text is
        // expanded. Both states are set so a recycled row does not keep stale visibility.
        if (!object.isExpanded()) {
            expandingLayout.setVisibility(View.GONE);
            descShortView.setVisibility(View.VISIBLE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
            descShortView.setVisibility(View.GONE);
        }

        // The left drawable on the code view marks the favorite state; the zeros clear the top,
        // right and bottom drawables.
        if(object.isFavorite()) {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
        } else {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
        }

        titleView.setOnClickListener(mClickListener);
        descShortView.setOnClickListener(mClickListener);
        expandingLayout.setOnClickListener(mClickListener);
        icdCodeView.setOnClickListener(mClickListener);
        // In this list item_view is always hidden, yet it still receives the shared listener.
        itemView.setVisibility(View.GONE);
        itemView.setOnClickListener(mClickListener);
        v.findViewById(R.id.item_share).setOnClickListener(mClickListener);

        return v;
    }
}
