/*
 * Builds a still image settings screen with three camera setting rows, each tied to a property
 * code listed in the same order in deviceIds and items. onCreate builds both lists, onResume
 * starts the inherited request queue, and onClick opens the sub-screen for the tapped row, passing
 * the earlier value for two of them.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity.SettingItem;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

/**
 * 静止画設定画面(CS3-2)のクラスです。<br>
 */
public class CS3_2RmtRecImgSettingActivity extends SettingBaseActivity implements View.OnClickListener {
    // 総画素数
    int pixelNumberValue;
    // セルフタイマー設定値
    int selfTimerValue;

    @Override
    public void onClick(View v) {
        // Every click builds all three intents, and the switch below starts at most one of them.
        Intent intent = null;
        intent = new Intent(this, CS4_6RmtRecPixelSizeSettingActivity.class);
        Intent selfTimerIntent = new Intent(this, CS4_11RmtRecSelfTimerSettingActivity.class);
        Intent shootingModeIntent = new Intent(this, CS4_12RmtRecShootingModeSettingActivity.class);
        switch (v.getId()) {
            case R.id.pixel_number_setting_btn:
                // The pixel size screen gets pixelNumberValue under "BEFOREID_CS46".
                intent.putExtra("BEFOREID_CS46", pixelNumberValue);
                startActivity(intent);
                break;
            case R.id.self_timer_setting_btn:
                // The self timer screen gets selfTimerValue under "BEFOREID_CS411".
                selfTimerIntent.putExtra("BEFOREID_CS411", selfTimerValue);
                startActivity(selfTimerIntent);
                break;
            case R.id.photo_shooting_mode_btn:
                startActivity(shootingModeIntent);
                break;
            default:
                // Any other view returns without starting a screen.
                return;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        setContentView(R.layout.cs3_2_rmt_rec_img_setting);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4903);

        // The codes follow the order of the rows in items, one code per row.
        deviceIds = new int[]{
                20499,
                54054,
                54085
        };

        // findViewById works in this initializer because setContentView has already run.
        items = new ArrayList<SettingItem>() {{
            add(new SettingItem(20499, 3,SettingIds.PHOTO_SHOOTING_MODE,true,
                    findViewById(R.id.photo_shooting_mode_btn),
                    findViewById(R.id.photo_shooting_mode_separator),
                    findViewById(R.id.photo_shooting_mode_val)));

            add(new SettingItem(54054, 3,SettingIds.PIXEL_NUMBER,true,
                    findViewById(R.id.pixel_number_setting_btn),
                    findViewById(R.id.pixel_number_setting_separator),
                    findViewById(R.id.pixel_numbe_settingr_val)));

            // This row uses the self timer shape line view as its separator view.
            add(new SettingItem(54085, 3,SettingIds.SELF_TIMER,true,
                    findViewById(R.id.self_timer_setting_btn),
                    findViewById(R.id.self_timer_setting_btn_shape_line),
                    findViewById(R.id.self_timer_setting_val)));

        }};

        mode = 0;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // アプリケーションアイコン押下時に呼ばれる
            case android.R.id.home:
                // アクティビティ終了
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the request queue each time the screen comes back to the foreground.
        processNextRequest();
    }

}
