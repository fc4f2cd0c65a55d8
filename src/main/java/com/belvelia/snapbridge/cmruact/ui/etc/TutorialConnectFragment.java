package com.belvelia.snapbridge.cmruact.ui.etc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.sb360170.R;

/**
 * TutorialConnectFragment
 */
public final class TutorialConnectFragment extends android.support.v4.app.e {
    /**
     * attachToRoot is false, so the inflated view is returned rather than added to container.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nkl_tutorial_connect, container, false);
    }
}
