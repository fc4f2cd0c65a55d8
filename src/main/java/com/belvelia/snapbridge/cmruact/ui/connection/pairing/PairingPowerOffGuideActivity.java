/*
 * A guide screen reached on the 360 path whose click handler moves on to the camera menu screen
 * and whose home button closes it.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/* ========================================
 * 接続構成：電源断ガイド画面
 * ======================================== */
public class PairingPowerOffGuideActivity extends BaseActivity {
    /**
     * This always sends model code 1 (KEYMISSION_360), matching the choice that leads here from
     * the select screen, and forwards the caller extra unchanged so later screens can pick their
     * return target.
     */
    public void onClick(final View v) {
        final Intent intent = new Intent(this, PairingCameraMenuActivity.class);
        intent.putExtra(
                "PairingSelectedCamera",
                PairingCameraType.KEYMISSION_360.modelCode
        );
        intent
                .putExtra(
                        "PairingCalledActivity",
                        this.getIntent().getStringExtra(
                                "PairingCalledActivity"
                        )
                );
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.act_open_enter_anim, R.anim.act_open_exit_anim);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_pairing_power_off_guide);

        // Setup ActionBar
        final ActionBar ab = this.getActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            this.setupActionBarTitle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // It finishes with the close animation pair, the reverse of the open animation
                // used when moving forward.
                this.finish();
                this.overridePendingTransition(R.anim.act_close_enter_anim, R.anim.act_close_exit_anim);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
