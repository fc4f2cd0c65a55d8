package com.belvelia.snapbridge.cmruact.ui.etc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

/**
 * TutorialFinishFragment
 */
public final class TutorialFinishFragment extends android.support.v4.app.Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nkl_tutorial_finish, container, false);
        // The cast throws unless getActivity() returns an NkLTutorialActivity. When firstOpen is
        // false, the title, description and image are replaced and the second description line is
        // hidden.
        if (((NkLTutorialActivity) getActivity()).firstOpen == false) {
            TextView textView = (TextView)view.findViewById(R.id.textView_tutorialFinishTitle);
            textView.setText(R.string.I_4616);
            TextView textview = (TextView)view.findViewById(R.id.textView_tutorialFinishDesc);
            TextView textViewExt = (TextView)view.findViewById(R.id.textView_tutorialFinishDesc2);
            textview.setText(R.string.IDS_UI_TU52_OTHER);
            textViewExt.setVisibility(View.GONE);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView_tutorialFinishMain);
            imageView.setImageResource(R.drawable.tu1_8);
        }

        return view;
    }
}
