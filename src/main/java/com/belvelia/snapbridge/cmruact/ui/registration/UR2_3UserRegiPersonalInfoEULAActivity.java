/*
 * Second terms screen of registration, built like UR2_2UserRegiAppEULAActivity. onResume sends the
 * default Locale's language and country to putStringSetting, and a 20013 reply fills the text view
 * and termsDetail. Agree passes languageCode and termsDetail to getStringResult and opens
 * UR2_1UserRegiMailAddressConfirmActivity, while Return opens UR2_2UserRegiAppEULAActivity again.
 * Both buttons finish this screen.
 */
package com.belvelia.snapbridge.cmruact.ui.registration;

import android.app.ActionBar;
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
import com.belvelia.snapbridge.cmruact.utils.BgServiceHelper;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public class UR2_3UserRegiPersonalInfoEULAActivity extends BaseActivity implements View.OnClickListener {

    private final String screenTag = "UR2_3UserRegiPersonal";

    private Button returnButton;

    private Button agreeButton;

    private TextView eulaInfoView;

    private ActionBar actionBar = null;

    private BgServiceHelper settingsManager;

    private ILSBackgroundService backgroundService = null;

    /**
     * The name and host of the latest 20013 reply joined with a dot. It stays null if Agree is
     * pressed before any reply arrives.
     */
    private String termsDetail;

    private String languageCode;

    private String countryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ur2_3_user_regi_personal_info_eula);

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
            // Other messages, and a 20013 reply without obj, are consumed with no change.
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
            // Return starts a new UR2_2UserRegiAppEULAActivity instead of going back, and
            // finishing here keeps this screen out of the back stack.
            Intent intent = new Intent(this, UR2_2UserRegiAppEULAActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.bt_agree:
            try {
                if(backgroundService != null){
                    // Skipped silently when the service is null or throws; the next screen opens
                    // regardless.
                    backgroundService.getStringResult(languageCode, termsDetail);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // The intent variable declared under bt_return is in scope here because all cases of a
            // switch share one block.
            intent = new Intent(this, UR2_1UserRegiMailAddressConfirmActivity.class);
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

        // Re-read on each resume; a Locale of en_US gives "en" and "US".
        languageCode = java.util.Locale.getDefault().getLanguage();
        countryCode = java.util.Locale.getDefault().getCountry();
        try {
            if(backgroundService != null){
                backgroundService.putStringSetting(languageCode, countryCode);
            }
        } catch (Exception e) {
            e.getMessage();
      }
    }
}
