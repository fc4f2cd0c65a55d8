/*
 * Computes a ListView's height from its own items when the parent does not fix it exactly: it adds
 * up the item heights plus one divider per item, for at most 99 items, and caps the result at the
 * AT_MOST limit.
 */
package com.belvelia.snapbridge.cmruact.ui.init;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NkLMeasuredListView extends ListView {
    public NkLMeasuredListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calculates the ListView height from its items (at most 99) when the height is not exact.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // This must run first, because the EXACTLY branch and the width passed to
        // setMeasuredDimension read the values it sets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height;
        final int originalMode = MeasureSpec.getMode(heightMeasureSpec);
        final int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (originalMode != MeasureSpec.EXACTLY) {
            final ListAdapter adapter = getAdapter();
            // A null or empty adapter counts as zero items, so under UNSPECIFIED or AT_MOST the
            // list measures 0 px tall.
            final int itemCount = (adapter == null || adapter.isEmpty()) ? 0 : adapter.getCount();
            int pixel = 0;
            for (int i = 0; i < itemCount && i < 99; i++) {
                // Passing a null convertView builds a new item view each time, so every measure
                // pass inflates up to 99 views.
                final View v = adapter.getView(i, null, this);
                if (v instanceof ViewGroup) {
                    v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
                // Each item gets the list's own specs, so under AT_MOST a single item can be no
                // taller than the list's limit.
                v.measure(widthMeasureSpec, heightMeasureSpec);
                pixel += v.getMeasuredHeight();
            }
            // Dividers are counted once per measured item, so 3 items of 40 px with 2 px dividers
            // give 120 + 6 = 126.
            pixel += getDividerHeight() * Math.min(itemCount, 99);
            // Continuing the example, AT_MOST 100 gives 100, while UNSPECIFIED keeps 126.
            height = (originalMode == MeasureSpec.AT_MOST && pixel > originalHeight) ? originalHeight : pixel;
        } else {
            height = getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
