/*
 * Binds each Faq to a list row that shows a numbered question and an HTML answer inside an
 * ExpandingLayout. The Faq holds its own expanded flag and height and is also the layout's
 * size-changed listener, so a recycled row is rebuilt from the item on every bind. Every clickable
 * part of the row reports to the one listener passed in.
 */
package com.zenvidex.maxcoder.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.Faq;
import com.zenvidex.maxcoder.widgets.ExpandingLayout;

import java.util.List;

public class FaqAdapter extends BaseAdapter {
    private Context mContext;
    private List<Faq> mFaqs;
    private View.OnClickListener mClickListener;

    public FaqAdapter(Context context, List<Faq> faq, View.OnClickListener clickListener) {
        mContext = context;
        mFaqs = faq;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mFaqs.size();
    }

    @Override
    public Faq getItem(int position) {
        return mFaqs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are 1-based: position 0 gives 1 and position 4 gives 5. getView also uses this value
        // as the question number.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Faq faq = getItem(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_faq, null);
        }

        TextView questionView = (TextView) convertView.findViewById(R.id.item_title);
        // The question is used as a format string and receives the 1-based id, so a literal
        // percent sign in it must be written as %%.
        questionView.setText(String.format(faq.getQuestion(), getItemId(position)));
        questionView.setOnClickListener(mClickListener);

        TextView answerView = (TextView) convertView.findViewById(R.id.item_desc_long);
        // The answer text is parsed as HTML before display.
        answerView.setText(Html.fromHtml(faq.getAnswer()));

        ExpandingLayout expandingLayout = (ExpandingLayout) convertView.findViewById(R.id.expanding_layout);
        expandingLayout.setExpandedHeight(faq.getExpandedHeight());
        expandingLayout.setSizeChangedListener(faq);
        expandingLayout.setOnClickListener(mClickListener);
        // Both branches set visibility because a recycled row still carries the previous item's
        // expanded state.
        if (!faq.isExpanded()) {
            expandingLayout.setVisibility(View.GONE);
        } else {
            expandingLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
