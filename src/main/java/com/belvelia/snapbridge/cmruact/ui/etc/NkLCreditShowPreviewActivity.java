/*
 * Shows a one-off rendered preview of a stamp: it reads a logo drawable id and a StampSettings
 * from the intent, renders the bitmap for the settings' activeType with StampBitmapRenderer and
 * displays it. The close button or Up ends the activity.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.sb360170.R;

public class NkLCreditShowPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_show_preview);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Up is hidden in the action bar; the close button is the on-screen way out.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Falls back to 0 when the extra is absent, and that value reaches initLogo unchanged.
        int logoId = getIntent().getIntExtra("credit_preview_id_on_intent", 0);
        StampSettings newSetting = (StampSettings) getIntent().getSerializableExtra("credit_setting_on_intent");
        StampBitmapRenderer stampBitmapRenderer = new StampBitmapRenderer();
        // The logo is loaded before rendering, the same order NkLCreditTypeActivity uses.
        stampBitmapRenderer.initLogo(logoId, this);
        Bitmap stampBitmap = stampBitmapRenderer.getStampBitmap(newSetting, newSetting.activeType);
        ImageView preview = (ImageView) findViewById(R.id.imageView_preview);
        preview.setImageBitmap(stampBitmap);
        findViewById(R.id.button_previewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NkLCreditShowPreviewActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
