/*
 * Binds ICD-10 search results to list rows with a title, code, short and long descriptions, a
 * favorite marker and an ExpandingLayout driven by each Icd10 item's expanded flag and height.
 * Each item is registered for the layout's size changes, so a recycled row is reset from the item
 * on every bind. Each bind also slides the row in from 500 pixels away over one second.
 * mLastPosition, kept between calls, decides whether the row comes from above or below.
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
import com.zenvidex.maxcoder.database.models.Icd10;
import com.zenvidex.maxcoder.widgets.ExpandingLayout;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class SearchICD10ArrayAdapter extends ArrayAdapter<Icd10> {
    private List<Icd10> mData;
    private int mLayoutViewResourceId;
    private View.OnClickListener mClickListener;
    /**
     * Position bound by the previous getView call; it starts at 0 and is overwritten at the end of
     * every bind.
     */
    private int mLastPosition = 0;

    public SearchICD10ArrayAdapter(Context context, int layoutViewResourceId, List<Icd10> data, View.OnClickListener listener) {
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
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // The cast means this adapter only works with an Activity context; any other Context
            // throws ClassCastException.
            v = inflater.inflate(mLayoutViewResourceId, parent, false);
        }

        final TextView titleView = (TextView) v.findViewById(R.id.item_title);
        final TextView icdCodeView = (TextView) v.findViewById(R.id.item_icd_code);
        final TextView descShortView = (TextView) v.findViewById(R.id.item_desc_short);
        final TextView descLongView = (TextView) v.findViewById(R.id.item_desc_long);
        final TextView itemView = (TextView) v.findViewById(R.id.item_view);

        titleView.setText(object.getName());
        icdCodeView.setText(object.getCode());
        descShortView.setText(object.getDesc());
        descLongView.setText(object.getDesc());

        ExpandingLayout expandingLayout = (ExpandingLayout) v.findViewById(R.id.expanding_layout);
        expandingLayout.setExpandedHeight(object.getExpandedHeight());
        expandingLayout.setSizeChangedListener(object);
        // Collapsed rows show the short description and hide the expanding area; expanded rows do
        // the reverse. Setting both states keeps recycled rows consistent with this item.
        if (!object.isExpanded()) {
            expandingLayout.setVisibility(View.GONE);
            descShortView.setVisibility(View.VISIBLE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
            descShortView.setVisibility(View.GONE);
        }

        // The favorite state is shown as the code view's left drawable; the zeros clear the other
        // sides.
        if(object.isFavorite()) {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite, 0, 0, 0);
        } else {
            icdCodeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_not, 0, 0, 0);
        }

        titleView.setOnClickListener(mClickListener);
        descShortView.setOnClickListener(mClickListener);
        expandingLayout.setOnClickListener(mClickListener);
        icdCodeView.setOnClickListener(mClickListener);
        // In these results item_view is always hidden, though it still receives the shared
        // listener.
        itemView.setVisibility(View.GONE);
        itemView.setOnClickListener(mClickListener);
        v.findViewById(R.id.item_share).setOnClickListener(mClickListener);

        // Going back to an earlier position starts the row 500 pixels above its place, and any
        // other move starts it 500 below. For example, last 12 and now 9 gives -500, and last 9
        // and now 10 gives +500. Equal positions, such as the first bind at 0, also give +500.
        ViewCompat.setTranslationY(v, mLastPosition > position ? -500 : 500);
        // The row eases back to translation 0 over 1000 ms with deceleration; setListener(null)
        // removes any listener left on this view's animator.
        ViewPropertyAnimator.animate(v)
                .setInterpolator(new DecelerateInterpolator(1.f))
                .translationY(0)
                .setDuration(1000)
                .setListener(null);

        // Saved last so the next getView call compares against the row just bound.
        mLastPosition = position;
        return v;
    }
}
