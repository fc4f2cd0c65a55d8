/*
 * Shows the camera-connected message for the name passed in the CameraName extra and offers two
 * buttons: one opens a fixed registration page in a browser and the other only closes the screen.
 * Both buttons finish this activity. The screen is kept awake from onStart until onStop.
 */
package com.belvelia.snapbridge.cmruact.ui.init;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.sb360170.R;

/**
 * カメラ接続完了画面を処理するActivity
 */
public class NkLConnectFinishActivity extends BaseActivity {

    /**
     * Starts this screen with the camera name under the CameraName extra, the key that onCreate
     * reads back.
     */
    public static void launch(Activity activitiy ,String cameraName) {
        Intent intent = new Intent(activitiy, NkLConnectFinishActivity.class);
        intent.putExtra("CameraName", cameraName);
        activitiy.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_connect_finish);

        // Stores 0 under act_key_is_first_time_start each time this screen is created.
        putIntPref("act_key_is_first_time_start", 0);

        final String cameraName = getIntent().getStringExtra("CameraName");
        final String khuka = getString(R.string.IDS_UI_SK6_CONNECTED,cameraName);

        final TextView textView = (TextView)findViewById(R.id.text_connect_success);
        textView.setText(khuka);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are set in onResume, so they are reassigned on every resume; the buttons
        // come from the layout set in onCreate.
        final Button doRegistButton = (Button)findViewById(R.id.button_do_regist);
        doRegistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish first still lets the following startActivity launch the browser
                // from this context.
                finish();

                Intent openRegBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse( "https://registration.example/product/register"));
                startActivity(openRegBrowser);
            }
        });
        final Button didNotRegistButton = (Button)findViewById(R.id.button_not_regist);
        didNotRegistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears the inherited showDisconnectDialog flag on each resume.
        showDisconnectDialog = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        setKeepScreenOn(false);
    }
}
