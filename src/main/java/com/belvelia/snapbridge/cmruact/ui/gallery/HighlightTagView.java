/*
 * A RelativeLayout that notifies a listener when its right edge moves between layouts, which this
 * code treats as a screen rotation.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HighlightTagView extends RelativeLayout {

    int previousRight;

    public HighlightTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout only records the edge; for example, right going from 0 to 1080 is
        // stored silently, and a later change to 1920 fires the listener. Any change in width, not
        // only a rotation, triggers it.
        if (previousRight != right) {
            if (previousRight != 0) {
                // on rotate screen
                if (orientationListener != null) {
                    orientationListener.onOrientationChanged();
                }
            }

            previousRight = right;
        }
    }

    // - - - listener - - -

    private OnOrientationChangeListener orientationListener;

    public interface OnOrientationChangeListener {
        void onOrientationChanged();
    }

    /**
     * Only one listener is held, and a new call replaces the old one; passing null turns
     * notification off.
     */
    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        orientationListener = listener;
    }
}
