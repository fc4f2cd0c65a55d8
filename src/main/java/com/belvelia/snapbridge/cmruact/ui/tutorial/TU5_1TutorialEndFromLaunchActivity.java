/*
 * Sets one fixed tutorial-end layout as its content on creation, with no further logic of its own
 * here.
 */
package com.belvelia.snapbridge.cmruact.ui.tutorial;

import android.os.Bundle;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class TU5_1TutorialEndFromLaunchActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tu5_1_tutorial_end_from_launch);
    }
}
