/*
 * Shows the resolution choices as a single-choice list of ten rows. All rows are tied to device
 * 53408, and each carries one of the values 10 to 100 in steps of ten. Row clicks go to
 * onRadioClick, and processNextRequest runs on every resume. When proceedWithLocation runs, every
 * row's text is taken from one of two label tables, chosen by whether the cached value of the
 * second device, 54053, starts with 0.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * CS4-2 解像度設定画面クラス.
 */
public class CS4_2RmtRecResolutionSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Every click is handed unchanged to the base onRadioClick.
        onRadioClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        setContentView(R.layout.cs4_2_rmt_rec_resolution_setting);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // アクションバーを設定
        actionBar.setTitle(R.string.I_4929);

        // 53408 is the setting chosen on this screen. 54053 is only read to pick the label table
        // in proceedWithLocation, which reads it as deviceIds[1], so it must stay at index 1.
        deviceIds = new int[]{
                53408,
                54053
        };

        items = new ArrayList<SettingItem>() {    // 解像度設定

            {
                // Each row passes 53408, 7, its own value, null and four views. The values are not
                // in view order (res_1 is 90, res_6 is 100, res_10 is 30), so a row's label
                // follows its value, not its position.
                add(new SettingItem(
                        53408,
                        7,
                        90,
                        null,
                        findViewById(R.id.res_1),
                        findViewById(R.id.res_1_separator),
                        findViewById(R.id.res_1_check_mark),
                        findViewById(R.id.res_1_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        80,
                        null,
                        findViewById(R.id.res_2),
                        findViewById(R.id.res_2_separator),
                        findViewById(R.id.res_2_check_mark),
                        findViewById(R.id.res_2_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        40,
                        null,
                        findViewById(R.id.res_3),
                        findViewById(R.id.res_3_separator),
                        findViewById(R.id.res_3_check_mark),
                        findViewById(R.id.res_3_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        20,
                        null,
                        findViewById(R.id.res_4),
                        findViewById(R.id.res_4_separator),
                        findViewById(R.id.res_4_check_mark),
                        findViewById(R.id.res_4_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        10,
                        null,
                        findViewById(R.id.res_5),
                        findViewById(R.id.res_5_separator),
                        findViewById(R.id.res_5_check_mark),
                        findViewById(R.id.res_5_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        100,
                        null,
                        findViewById(R.id.res_6),
                        findViewById(R.id.res_6_separator),
                        findViewById(R.id.res_6_check_mark),
                        findViewById(R.id.res_6_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        70,
                        null,
                        findViewById(R.id.res_7),
                        findViewById(R.id.res_7_separator),
                        findViewById(R.id.res_7_check_mark),
                        findViewById(R.id.res_7_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        60,
                        null,
                        findViewById(R.id.res_8),
                        findViewById(R.id.res_8_separator),
                        findViewById(R.id.res_8_check_mark),
                        findViewById(R.id.res_8_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        50,
                        null,
                        findViewById(R.id.res_9),
                        findViewById(R.id.res_9_separator),
                        findViewById(R.id.res_9_check_mark),
                        findViewById(R.id.res_9_text)
                ));

                add(new SettingItem(
                        53408,
                        7,
                        30,
                        null,
                        findViewById(R.id.res_10),
                        findViewById(R.id.res_10_separator),
                        findViewById(R.id.res_10_check_mark),
                        findViewById(R.id.res_10_text)
                ));
            }
        };

        mode = 1;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume on every return to this screen.
        processNextRequest();
    }

    @Override
    public final void proceedWithLocation() {

        // The base step runs first, and the rows are relabeled afterwards.
        super.proceedWithLocation();

        // 2番目のデバイス値に応じて表示文字列の対応表を選択
        Map<Integer, Integer> snapbridgeStringIds = dataCache.get(deviceIds[1])[0] == 0
                ? SettingIds.resolutionLabels
                : SettingIds.resolutionLabelsAlt;

        // The cached entry for deviceIds[1] must be present and non-empty. When its first element
        // is 0 the rows use resolutionLabels, otherwise resolutionLabelsAlt; for example, a cached
        // [0] gives res_1 the text resolutionLabels.get(90). Each item.param must be a key in the
        // chosen table, because get returns null for a missing key and unboxing that null for
        // setText(int) throws a NullPointerException. switchView is cast to TextView, so every
        // item here must hold a TextView there.
        for (int i = 0; i < items.size(); i++) {
            SettingItem item = items.get(i);
            ((TextView) item.switchView).setText(
                    snapbridgeStringIds.get(item.param)
            );
        }
    }
}
