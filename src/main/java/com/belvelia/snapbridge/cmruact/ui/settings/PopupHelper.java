package com.belvelia.snapbridge.cmruact.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a bottom menu popup: the layout is inflated into the dialog, which spans the screen
 * width at the bottom, as CW1PickOutImgTransActivity builds its size popup.
 */
public final class PopupHelper {

    public static void showPopup(final Dialog dialog, final int layoutRes, final int rootId, final Activity activity) {
        final View view = activity.getLayoutInflater().inflate(layoutRes, (ViewGroup) activity.findViewById(rootId));
        dialog.setContentView(view);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }
}
