/*
 * Pins the host activity's orientation through the attach callbacks and hands the choice back to
 * the system on detach.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;

/**
 * Locks the host activity's orientation while attached and releases it on detach.
 */
public class OrientationFragment extends android.support.v4.app.DialogFragment {

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Above API 22 this older overload does nothing, and the lock comes from
        // onAttach(Context), which applies it on every API level.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Activity activity = getActivity();
        if (activity != null) {
            // UNSPECIFIED lets the system choose the orientation again; it does not restore
            // whatever the activity had requested before the fragment attached.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
