/*
 * Shows an information and settings screen: the action bar gets an up button and a title, and a
 * text view displays the installed package's versionName. The about and how-to-use rows open web
 * addresses through ACTION_VIEW intents. Both intents are built once in onCreate and reused on
 * every tap. The up button finishes the screen.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.sb360170.R;

/**
 * View Activity for S2_3 etc info and setting window
 */
public class S2_3EtcInfoAndSettingActivity extends BaseActivity {
    /**
     * Built once in onCreate and kept so each tap reuses the same intent.
     */
    private Uri aboutUri = null;
    private Uri howToUseUri = null;
    private Intent aboutIntent = null;
    private Intent howToUseIntent = null;
    BgServiceHelper appInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_3_etc_info_and_setting);
        // action bar setting
        ActionBar actionBar = getActionBar();
        // The action bar is used without a null check, so the theme must provide one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4622);

        // intent setting for about
        aboutUri = Uri.parse("http://www.vendor.example/");
        aboutIntent = new Intent(Intent.ACTION_VIEW, aboutUri);

        // intent setting for how to use
        howToUseUri = Uri.parse("http://www.vendor.example/");
        howToUseIntent = new Intent(Intent.ACTION_VIEW, howToUseUri);

        appInfo = BgServiceHelper.getInstance();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package; GET_META_DATA also loads the meta-data, though only
            // versionName is read here.
            packageInfo =
                    getPackageManager().getPackageInfo(
                            getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final TextView textView_appVerNo = (TextView) findViewById(R.id.appVerNo);
        // versionName is the version string declared in this package's manifest.
        textView_appVerNo.setText(packageInfo.versionName);

        RelativeLayout aboutBtn = (RelativeLayout) findViewById(R.id.aboutLayout);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no app for web links throws ActivityNotFoundException from
                // startActivity.
                S2_3EtcInfoAndSettingActivity.this.startActivity(aboutIntent);
            }
        });

        // The how-to-use row opens howToUseIntent, the second intent built above.
        RelativeLayout howToUseBtn = (RelativeLayout) findViewById(R.id.howToUseLayout);
        howToUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S2_3EtcInfoAndSettingActivity.this.startActivity(howToUseIntent);
            }
        });

        RelativeLayout supportSiteBtn = (RelativeLayout) findViewById(R.id.supportSiteLayout);
        supportSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if you want forward other activity write this part
            }
        });

        RelativeLayout settingABtn = (RelativeLayout) findViewById(R.id.settingALayout);
        settingABtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if you want forward other activity write this part
            }
        });

        RelativeLayout settingBBtn = (RelativeLayout) findViewById(R.id.settingBLayout);
        settingBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if you want forward other activity write this part
            }
        });

        RelativeLayout settingCBtn = (RelativeLayout) findViewById(R.id.settingCLayout);
        settingCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if you want forward other activity write this part
            }
        });

        RelativeLayout settingDBtn = (RelativeLayout) findViewById(R.id.settingDLayout);
        settingDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if you want forward other activity write this part
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the up button is the only action bar item that acts.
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
