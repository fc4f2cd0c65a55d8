package com.belvelia.snapbridge.cmruact.utils.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows, hides, enables and disables whole rows of a screen.
 */
public final class ViewVisibilityUtil {

    private ViewVisibilityUtil() {
    }

    /**
     * A hidden view is GONE, so the rows below it move up.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Enables or disables the view and everything inside it, so a row's text and switch follow it.
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
