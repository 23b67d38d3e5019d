/*
 * Binds ICD search results of type Icd to list rows with a title, code, short and long
 * descriptions, a favorite marker and an ExpandingLayout driven by each item's expanded flag and
 * height. Every bind also plays a slide-in that starts the row 500 pixels away and glides it back
 * over one second. mLastPosition carries the last bound position between calls and picks the side
 * the row comes from, so the direction depends on the order in which the list requests rows.
 */
package com.zenvidex.maxcoder.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.database.models.Icd;
import com.zenvidex.maxcoder.widgets.ExpandingLayout;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class SearchArrayAdapter extends ArrayAdapter<Icd> {
    private List<Icd> mData;
    private int mLayoutViewResourceId;
    private View.OnClickListener mClickListener;
    /**
     * Position bound by the previous getView call; it starts at 0.
     */
    private int mLastPosition = 0;

    public SearchArrayAdapter(Context context, int layoutViewResourceId, List<Icd> data, View.OnClickListener listener) {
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
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // getContext() must be an Activity, since it is cast before inflating.
            v = inflater.inflate(mLayoutViewResourceId, parent, false);
        }

        final TextView titleView = (TextView) v.findViewById(R.id.item_title);
        final TextView icdCodeView = (TextView) v.findViewById(R.id.item_icd_code);
        final TextView descShortView = (TextView) v.findViewById(R.id.item_desc_short);
        final TextView descLongView = (TextView) v.findViewById(R.id.item_desc_long);

        titleView.setText(object.getName());
        icdCodeView.setText(object.getCode());
        descShortView.setText(object.getDesc());
        descLongView.setText(object.getDesc());

        ExpandingLayout expandingLayout = (ExpandingLayout) v.findViewById(R.id.expanding_layout);
        expandingLayout.setExpandedHeight(object.getExpandedHeight());
        expandingLayout.setSizeChangedListener(object);
        // Both visibility states are set each time so a recycled row matches this item.
        if (!object.isExpanded()) {
            expandingLayout.setVisibility(View.GONE);
            descShortView.setVisibility(View.VISIBLE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
            descShortView.setVisibility(View.GONE);
        }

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

        // A position below the last one starts the row 500 pixels above its place; otherwise it
        // starts 500 below. For example, last 10 and now 7 gives -500, while last 7 and now 8
        // gives +500. The first bind at position 0 gives +500 because 0 > 0 is false.
        ViewCompat.setTranslationY(v, mLastPosition > position ? -500 : 500);
        // Animates back to 0 with deceleration; setListener(null) drops any listener left on this
        // view's animator.
        ViewPropertyAnimator.animate(v)
                .setInterpolator(new DecelerateInterpolator(1.f))
                .translationY(0)
                .setDuration(1000)
                .setListener(null);

        // Recorded after the animation is set up, so the next call compares against this row.
        mLastPosition = position;
        return v;
    }
}
