/*
 * Shows a screen of three rows, each of which opens a fixed web address through an ACTION_VIEW
 * intent that hands the page to whatever app handles web links. Each intent is built once in
 * onCreate and reused on every tap, and the action bar's up button closes the screen.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * View Activity for S2_2 etc more app window
 */
public class S2_2EtcMoreAppActivity extends BaseActivity {
    /**
     * Set once in onCreate; each Uri is wrapped in the matching intent below and kept for the
     * click listeners.
     */
    private Uri nikonImageSpaceUri = null;
    private Uri phopitUri = null;
    private Uri manualUri = null;
    private Intent nikonImageSpaceIntent = null;
    private Intent phopitIntent = null;
    private Intent manualIntent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_2_etc_more_app);
        // action bar setting
        ActionBar actionBar = getActionBar();
        // The action bar is used without a null check, so the theme must provide one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4620);

        // intent setting for nikonImageSpace
        nikonImageSpaceUri = Uri.parse("http://www.photo-portal.example/");
        nikonImageSpaceIntent = new Intent(Intent.ACTION_VIEW, nikonImageSpaceUri);

        // intent setting for Photopit
        phopitUri = Uri.parse("http://www.vendor.example/");
        phopitIntent = new Intent(Intent.ACTION_VIEW, phopitUri);

        // intent setting for Manual
        manualUri = Uri.parse("http://www.camera-support.example/support/manual/");
        manualIntent = new Intent(Intent.ACTION_VIEW, manualUri);

        // Each row layout is paired with the intent built just above it, in the same order; a tap
        // with no app for web links throws ActivityNotFoundException.
        RelativeLayout newAccountBtn = (RelativeLayout) findViewById(R.id.nikonImageSpaceLayout);
        newAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S2_2EtcMoreAppActivity.this.startActivity(nikonImageSpaceIntent);
            }
        });

        RelativeLayout connectCameraBtn = (RelativeLayout) findViewById(R.id.phopitLayout);
        connectCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S2_2EtcMoreAppActivity.this.startActivity(phopitIntent);
            }
        });

        RelativeLayout connectSmrtBLE = (RelativeLayout) findViewById(R.id.manualLayout);
        connectSmrtBLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S2_2EtcMoreAppActivity.this.startActivity(manualIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the action bar carries no menu items; returning true still lets
        // the empty menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBar Back Button
        int id = item.getItemId();

        // Up finishes the activity, and the item is still passed on to the superclass handler.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
