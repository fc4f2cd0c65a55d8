/*
 * A fragment that only inflates and shows the tutorial start layout.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelia.snapbridge.sb360170.R;

public final class TutorialStartFragment extends android.support.v4.app.Fragment {


    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_tutorial_start, viewGroup, false);
    }

}
