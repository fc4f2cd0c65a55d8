/*
 * Tutorial camera page, which TutorialPagerAdapter creates at position 3; the layout is inflated
 * without attaching, leaving the container for the pager.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.sb360170.R;

/**
 * TutorialCameraFragment
 */
public final class TutorialCameraFragment extends android.support.v4.app.Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nkl_tutorial_camera, container, false);
    }
}
