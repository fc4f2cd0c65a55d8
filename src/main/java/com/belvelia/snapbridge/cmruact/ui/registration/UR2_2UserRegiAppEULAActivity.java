/*
 * Shows terms of service for the device locale and records the user's agreement. onResume reads
 * the default Locale into languageCode and countryCode and hands both to putStringSetting. The
 * handler takes a 20013 reply, shows its path text and keeps termsDetail. Agree passes
 * languageCode and termsDetail to getStringResult and opens UR2_3UserRegiPersonalInfoEULAActivity,
 * while Return on a first start offers the M_739 dialog that leads to the tutorial. Agree depends
 * on that order: pressed before a 20013 reply, it sends a null termsDetail.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.background.ProfileInfo;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.tutorial.TU1TutorialStartActivity;
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class UR2_2UserRegiAppEULAActivity extends BaseActivity implements View.OnClickListener {
    private final String screenTag = "UR2_2UserRegiAppEULA";

    private Button returnButton;

    private Button agreeButton;

    private TextView eulaInfoView;

    private ActionBar actionBar = null;

    private BgServiceHelper settingsManager;

    private ILSBackgroundService backgroundService = null;

    /**
     * Joined from the name and host of the 20013 reply, so name "2" and host "1" give "2.1". Null
     * until such a reply arrives.
     */
    private String termsDetail;

    /**
     * Refreshed on every onResume. A Locale of en_US gives "en" here and "US" in countryCode.
     */
    private String languageCode;
    
    private String countryCode;
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur2_2_user_regi_app_eula);

        actionBar = this.getActionBar();
        actionBar.setTitle(R.string.I_4671);

        settingsManager = BgServiceHelper.getInstance();

        returnButton = (Button) findViewById(R.id.bt_return);
        agreeButton = (Button) findViewById(R.id.bt_agree);
        eulaInfoView = (TextView) findViewById(R.id.eula_info);
        returnButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("act_service_res_nis_get_country_master");
        arrayList.add("act_service_res_nis_get_terms_of_service");
        arrayList.add("act_service_res_nis_agree_terms_of_service");

        backgroundService = app.backgroundService;
        // The reply to the terms request of onResume: its text is shown and its version is the
        // one Agree agrees to.
        setHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Replies with another what value, or with no obj, leave the text and termsDetail
            // unchanged.
            if (msg.what == 20013 && msg.obj != null) {
                ProfileInfo terms = (ProfileInfo) msg.obj;
                termsDetail = terms.name + "." + terms.host;
                eulaInfoView.setText(terms.path);
            }
            return true;
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.bt_return:
            PreferenceStore contextChecker = new PreferenceStore(this);
            boolean isFirsttime = contextChecker.isFirstTimeStart();
            // When it is not a first start, Return does nothing.
            if (isFirsttime) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.M_739);

                builder.setPositiveButton(R.string.I_4717
                        , new DialogInterface.OnClickListener() {
                    // No flag is checked here, unlike in showMessageDialog of
                    // UR2_1UserRegiMailAddressConfirmActivity. The button always opens the
                    // tutorial and finishes this screen.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(UR2_2UserRegiAppEULAActivity.this, TU1TutorialStartActivity.class);
                            startActivity(intent);
                            finish();
                    }
                });
                DialogOrientationLock.showLockedDialog(builder, this);
            }
            break;
        case R.id.bt_agree:

            try {
                if(backgroundService != null){
                    // A null service or an exception skips this call silently.
                    backgroundService.getStringResult(languageCode, termsDetail);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // The next screen opens whether or not the agreement was sent.
            Intent intent = new Intent(this, UR2_3UserRegiPersonalInfoEULAActivity.class);
            startActivity(intent);
            finish();
            break;
        }
    }





    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
    super.onResume();
  
        // Read on each resume, so a locale changed while this screen was in the background is what
        // gets requested and later agreed to.
        languageCode = java.util.Locale.getDefault().getLanguage();
        countryCode = java.util.Locale.getDefault().getCountry();
        try {
            if(backgroundService != null){
                // Exceptions are swallowed, and the screen then keeps whatever text it had.
                backgroundService.putStringSetting(languageCode, countryCode);
            }
        } catch (Exception e) {
            e.getMessage();
      }
    }
}
