/*
 * Displays a preview of one remote recording item and titles it with its position out of a fixed
 * total. It also offers a delete action that asks for confirmation in a dialog. Up navigation
 * closes the screen, and every menu selection is then passed to the base class.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

public class CS2_2RmtRecPreviewActivity extends BaseActivity {

    private ActionBar actionBar = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cs2_2_rmt_rec_preview);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // With no index extra the title shows 0. The second format argument is always 4, so an
        // index of 2 fills the I_4702 text with 2 and 4.
        int index = getIntent().getIntExtra("index", 0);
        String title = String.format(getString(R.string.I_4702), index, 4);
        actionBar.setTitle(title);
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.cs_image_preview_actionbar, menu);
        return true;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_rmt:
                break;

            case R.id.delete_rmt:
                // The builder is handed to DialogOrientationLock.showLockedDialog along with this
                // activity instead of being shown directly. The M_672 message is filled with a
                // count of 1.
                DialogOrientationLock.showLockedDialog(new AlertDialog.Builder(CS2_2RmtRecPreviewActivity.this)
                        .setMessage(String.format(getString(R.string.M_672), 1))
                        .setPositiveButton(R.string.I_4922, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        })
                        .setNegativeButton(R.string.I_4923, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        }), CS2_2RmtRecPreviewActivity.this);
                break;
            default:
                break;
        }
        // Reached for every item, including home after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
