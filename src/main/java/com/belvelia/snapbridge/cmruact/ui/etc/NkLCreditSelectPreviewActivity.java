/*
 * Shows six stamp preview images and returns the tapped one's position to the caller. Each image
 * uses this activity as its click listener. onClick maps the view id to a zero-based index, puts
 * it in the result as credit_preview_id_on_intent with RESULT_OK, and finishes.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class NkLCreditSelectPreviewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        final int resid = v.getId();
        // The first image's id has no case, so it keeps the default 0; for example, tapping
        // imageView_typePreview_4 returns 3.
        int index = 0;
        switch (resid) {
            case R.id.imageView_typePreview_2: index = 1; break;
            case R.id.imageView_typePreview_3: index = 2; break;
            case R.id.imageView_typePreview_4: index = 3; break;
            case R.id.imageView_typePreview_5: index = 4; break;
            case R.id.imageView_typePreview_6: index = 5; break;
        }
        final Intent intent = new Intent();
        intent.putExtra("credit_preview_id_on_intent", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_select_preview);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ImageView imageView;
        imageView = (ImageView) findViewById(R.id.imageView_typePreview);
        imageView.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.imageView_typePreview_2);
        imageView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView_typePreview_3);
        imageView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView_typePreview_4);
        imageView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView_typePreview_5);
        imageView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView_typePreview_6);
        imageView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
