/*
 * Shows three storage-slot labels as a plain list and hands the tapped one back to the caller.
 * onCreate builds the labels, a ListView over them and a click listener. A tap packs the row index
 * and its label into a Bundle, sets it as the result and finishes. The action bar's up arrow also
 * finishes, but sets no result.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Storage slot choice of CW1PickOutImgTransActivity, a picker as NkLDirectorySelectActivity:
 * all slots, slot 1 or slot 2. The choice goes back with RESULT_OK in the extra "bundle":
 * "storage_id" (0, 1, 2) and "folder_name" (the slot's label, which CW1 shows).
 */
public class CW2_2PickOutImgTransChgStorageSlotActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] labels = {getString(R.string.start_slot_all), getString(R.string.start_slot_1),
            getString(R.string.start_slot_2)};
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Bundle bundle = new Bundle();
                // The row index is the slot id, so the order of labels fixes the mapping:
                // reordering them changes which id each slot sends.
                bundle.putInt("storage_id", position);
                bundle.putString("folder_name", labels[position]);
                final Intent result = new Intent();
                result.putExtra("bundle", bundle);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        // The list itself is the whole screen; no layout resource is used.
        setContentView(list);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
