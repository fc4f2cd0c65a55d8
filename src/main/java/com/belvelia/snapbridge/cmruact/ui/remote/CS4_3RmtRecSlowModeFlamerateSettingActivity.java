/*
 * Lets the user pick one of two slow-mode frame-rate rows by moving a check mark between them,
 * with selectedCheckMarkId remembering which mark is visible. The choice lives only in the views
 * and that field: no command is sent anywhere, and the selection returns to the 240/200 row each
 * time onCreate runs.
 */
package com.belvelia.snapbridge.cmruact.ui.remote;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

public class CS4_3RmtRecSlowModeFlamerateSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the id of the check-mark view that is currently visible. onClick hides that view
     * before showing the newly chosen one.
     */
    int selectedCheckMarkId;

    @Override
    public void onClick(View v) {

        // 選択したFLayoutのチェックを設定
        ((ImageView) findViewById(selectedCheckMarkId)).setVisibility(View.INVISIBLE);
        // The old mark is hidden before the switch, so clicking the row that is already chosen
        // hides and then re-shows the same mark. Only the two rows are registered with this
        // listener, so one of the two cases always matches.
        switch (v.getId()) {

            case R.id.slow_120_100fps:
                ((ImageView) findViewById(R.id.slow_120_100fps_check_mark)).setVisibility(View.VISIBLE);
                selectedCheckMarkId = R.id.slow_120_100fps_check_mark;
                break;

            case R.id.slow_240_200fps:
                ((ImageView) findViewById(R.id.slow_240_200fps_check_mark)).setVisibility(View.VISIBLE);
                selectedCheckMarkId = R.id.slow_240_200fps_check_mark;
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs4_3_rmt_rec_slow_mode_flamerate_setting);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // アクションバーを設定
        actionBar.setTitle(R.string.slow_framelate_setting_str);

        // 選択肢をリスナーに登録
        ((FrameLayout) findViewById(R.id.slow_240_200fps)).setOnClickListener(this);
        ((FrameLayout) findViewById(R.id.slow_120_100fps)).setOnClickListener(this);

        // The 240/200 mark starts visible and is recorded as the selection, so the first onClick
        // has a real view id to hide.
        selectedCheckMarkId = R.id.slow_240_200fps_check_mark;
        ((ImageView) findViewById(selectedCheckMarkId)).setVisibility(View.VISIBLE);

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
    }
}
