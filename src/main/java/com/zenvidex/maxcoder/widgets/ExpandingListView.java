/*
 * A ListView whose rows grow or shrink with an animated bottom edge. expandView shows a row's
 * expanding_layout section and hides its short description. collapseView does the reverse. Each
 * records the row's bottom before the change, then waits for the next pre-draw pass to animate
 * from that value to the freshly laid-out bottom. Each also records the state on the row's
 * ExpandableItemObject. dispatchDraw also paints any views in mViewsToDraw on top of the normal
 * children.
 */
package com.zenvidex.maxcoder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvidex.maxcoder.R;
import com.zenvidex.maxcoder.extras.ExpandableItemObject;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ExpandingListView extends ListView {

    /**
     * Views painted after the children, each shifted down to its own top.
     */
    private List<View> mViewsToDraw = new ArrayList<View>();

    public ExpandingListView(Context context) {
        super(context);
    }

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mViewsToDraw.size() != 0) {
            for (View v : mViewsToDraw) {
                // Shifting and then restoring the canvas lets each view draw in its own
                // coordinates without affecting the next one.
                canvas.translate(0, v.getTop());
                v.draw(canvas);
                canvas.translate(0, -v.getTop());
            }
        }
    }

    public void expandView(final View view) {

        // The adapter item for this row must be an ExpandableItemObject, or the cast throws
        // ClassCastException.
        ExpandableItemObject viewObject = (ExpandableItemObject) getItemAtPosition(getPositionForView(view));
        // Read before the visibility change, because layout has not yet run and this is still the
        // collapsed bottom.
        final int oldBottom = view.getBottom();
        view.findViewById(R.id.expanding_layout).setVisibility(View.VISIBLE);

        View shortDesc = view.findViewById(R.id.item_desc_short);
        if(shortDesc != null){
            shortDesc.setVisibility(View.GONE);
        }

        final ViewTreeObserver observer = getViewTreeObserver();

        // Animate the bottom edge from the old position to the new one once the layout has been recomputed
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // By pre-draw, layout has run, so this is the expanded bottom. For example, if
                // oldBottom is 200 and newBottom is 350, the row animates from 200 to 350.
                final int newBottom = view.getBottom();

                final ObjectAnimator animator = ObjectAnimator.ofInt(
                        view, "bottom", oldBottom, newBottom
                );

                animator.setDuration(500);
                animator.start();
                observer.removeOnPreDrawListener(this);
                // Removing the listener makes it fire once. Returning false skips this frame, so
                // the row never flashes at full size before the animation begins.
                return false;
            }
        });

        viewObject.setExpanded(true);
    }

    public void collapseView(final View view) {

        ExpandableItemObject viewObject = (ExpandableItemObject) getItemAtPosition(getPositionForView(view));
        final int oldBottom = view.getBottom();
        view.findViewById(R.id.expanding_layout).setVisibility(View.GONE);
        View shortDesc = view.findViewById(R.id.item_desc_short);
        if(shortDesc != null){
            shortDesc.setVisibility(View.VISIBLE);
        }
        // Resets the row to full width and content height, so the next layout measures it without
        // the hidden section.
        view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewObject.setExpanded(false);

        final ViewTreeObserver observer = getViewTreeObserver();

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final int newBottom = view.getBottom();
                final ObjectAnimator animator = ObjectAnimator.ofInt(
                        view, "bottom", oldBottom, newBottom
                );

                // Collapse uses 150 ms, shorter than the 500 ms expand.
                animator.setDuration(150);
                animator.start();
                observer.removeOnPreDrawListener(this);
                return false;
            }
        });

    }


}
