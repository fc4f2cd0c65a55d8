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
public final class TutorialFinishFragment extends android.support.v4.app.e {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nkl_tutorial_finish, container, false);
        // The cast throws unless k() returns an NkLTutorialActivity. When showDefaultFinish is
        // false, the title, description and image are replaced and the second description line is
        // hidden.
        if (((NkLTutorialActivity) k()).showDefaultFinish == false) {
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
