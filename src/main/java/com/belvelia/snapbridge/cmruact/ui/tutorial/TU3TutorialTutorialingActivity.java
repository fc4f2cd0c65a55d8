/*
 * Inflates a single fixed tutorial layout when created and adds no behaviour beyond what
 * BaseActivity already provides.
 */
package com.belvelia.snapbridge.cmruact.ui.tutorial;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class TU3TutorialTutorialingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tu3_tutorial_tutorialing);
    }
}
