package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Preview of a movie stored on the camera, opened by CW1PickOutImgTransActivity,
 * CW2_3PickOutImgTransImgPreviewActivity and ImagePageFragment (MOVIE_360_ID, MOVIE_360_NAME,
 * MOVIE_360_INFO, IS_MOVIE_360), laid out as CW2_3PickOutImgTrans360ImgPreviewActivity: the name
 * is the title and the info text shows at the bottom. Leaving the app closes it with "action" =
 * "finish", as that sibling does. Playing the movie from the camera belongs to the pick-out
 * screens' own issue.
 */
public class CW2_3PickOutImgTransMoviePreviewActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cw2_3_pick_out_img_trans_movie_preview);
        final Intent intent = getIntent();
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(intent.getStringExtra("MOVIE_360_NAME"));
        }
        ((TextView) findViewById(R.id.info)).setText(intent.getStringExtra("MOVIE_360_INFO"));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isForeground) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("action", "finish");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
