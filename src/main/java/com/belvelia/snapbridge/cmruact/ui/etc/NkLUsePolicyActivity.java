/*
 * Shows a two-step agreement flow in a WebView: first a page about use of user information, then a
 * registration terms page, before handing off to NkLUserRegistrationIdActivity. isRegistrationMode
 * picks the step, and updateContents redraws the title, heading, agree text and loaded URL from
 * it. The agree and back buttons either flip that flag or leave the screen. onCreate also sends
 * the device locale's language and country to the background service. onServiceNotify then loads
 * the returned HTML and records licenceVersion, which the final agree passes on. The screen is
 * kept on while the activity is visible.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ProfileInfo;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.util.Locale;

/**
 * Esc画面：利用規約画面
 */
public class NkLUsePolicyActivity extends NkLBackgroundServiceNotifyActivity {

    private TextView titleView;

    private WebView policyWebView;

    private Button prevButton;

    private Button agreeButton;

    /**
     * Null until a 20013 notification arrives. It then holds name and host joined by a dot, so
     * name "2" and host "1" give "2.1".
     */
    String licenceVersion;

    private String policyHtml;

    /**
     * false shows the first step, and true shows the registration terms.
     */
    Boolean isRegistrationMode = false;

    /**
     * Read from the nkl_key_is_first_open extra in onCreate and forwarded in the registration
     * bundle.
     */
    Boolean isFirstOpen;

    /**
     * アンダーラインを引く
     */
    private void underlineTitle() {
        String title = titleView.getText().toString();
        Spannable u = Spannable.Factory.getInstance().newSpannable(title);
        UnderlineSpan us = new UnderlineSpan();
        // The span covers the whole string. getSpanFlags on a span not yet attached returns 0, so
        // no special flags are applied.
        u.setSpan(us, 0, title.length(), u.getSpanFlags(us));
        titleView.setText(u, TextView.BufferType.SPANNABLE);
    }

    /**
     * 内容を変更する
     */
    final void updateContents() {
        // Defaults to the first step's URL and is replaced only in registration mode.
        String url = getString(R.string.clmpii_url);

        int title;
        int aboutContents;
        int agreeText;

        if ( isRegistrationMode ) {
            title = R.string.IDS_UI_UR22_TITLE;
            aboutContents = R.string.IDS_UI_UR22_ABOUT_USER_REGISTRATION;
            agreeText = R.string.I_4738;
            url = getString(R.string.clmeula_url);
        } else {
            title = R.string.IDS_UI_UR23_TITLE;
            aboutContents = R.string.IDS_UI_UR23_ABOUT_USE_OF_USER_INFO;
            agreeText = R.string.I_4729;
        }

        setTitle(title);
        titleView.setText(aboutContents);
        // Runs after setText, because setting the resource string replaces the underlined text
        // with plain text.
        underlineTitle();
        agreeButton.setText(agreeText);
        // Every call reloads this URL, so switching steps replaces any HTML that onServiceNotify
        // had loaded.
        policyWebView.loadUrl(url);
    }

    @Override
    public final void onServiceNotify(int serviceType, int event, int result, Object param) {
        super.onServiceNotify(serviceType, event, result, param);
        switch (serviceType) {
            case 20013:
                // The param is cast to ProfileInfo only for this service type. A null param
                // changes nothing.
                final ProfileInfo profileInfo = (ProfileInfo) param;
                if (profileInfo != null) {
                    agreeButton.setEnabled(true);
                    this.policyHtml = profileInfo.path;
                    this.licenceVersion = profileInfo.name + "." + profileInfo.host;
                    // path holds the HTML markup itself, since it is passed to loadData as page
                    // content.
                    policyWebView.loadData(policyHtml, "text/html; charset=utf-8", "utf-8");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_policy);

        this.titleView = (TextView) findViewById(R.id.textView_userPolicyTitle);
        this.policyWebView = (WebView) findViewById(R.id.webView_userPolicyContents);
        this.prevButton = (Button) findViewById(R.id.button_licencePrev);
        this.agreeButton = (Button) findViewById(R.id.button_licenceAgree);

        // 戻るボタン
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In registration mode, back returns to the first step. On the first step, a
                // first-open run must confirm through a dialog whose OK finishes the screen. Other
                // runs finish and open EtcTopActivity.
                if (isRegistrationMode) {
                    isRegistrationMode = false;
                    updateContents();
                } else if (isFirstOpen) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NkLUsePolicyActivity.this);
                    builder.setMessage(R.string.IDS_ALERT_INFORMATION_REGISTER);

                    builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {

                            finish();
                        }
                    });

                    DialogOrientationLock.showLockedDialog(builder, NkLUsePolicyActivity.this);
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), EtcTopActivity.class));
                }
            }
        });

        // 同意ボタン
        this.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second agree finishes this screen and starts registration with a bundle
                // carrying isFirstOpen and licenceVersion. licenceVersion is still null if no
                // notification has arrived.
                if (isRegistrationMode) {
                    finish();

                    Bundle saveBundle = new Bundle();
                    Intent intent = new Intent(NkLUsePolicyActivity.this, NkLUserRegistrationIdActivity.class);

                    saveBundle.putBoolean("nkl_key_is_first_open", isFirstOpen);
                    saveBundle.putString("nkl_key_licence_version", licenceVersion);
                    intent.putExtra("nkl_key_registration_bundle", saveBundle);

                    startActivity(intent);
                } else {
                    // The first agree only switches steps.
                    isRegistrationMode = true;
                    updateContents();
                }
            }
        });

        // アンダーライン処理
        underlineTitle();

        // オンボードからか下かをチェック
        Intent intent = getIntent();
        if (intent != null) {
            // Read in onCreate, before any back or agree press, since both handlers consult it.
            this.isFirstOpen = intent.getBooleanExtra("nkl_key_is_first_open", false);
        }

        // アクションバー設定
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // 内容を変更
        updateContents();

        // The terms for this phone's language and country; the reply (20013) replaces the page.
        try {
            // Skipped when no service is available, in which case the page keeps the resource URL.
            if (backgroundService != null) {
                backgroundService.putStringSetting(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
            }
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("NkLUsePolicy", e);
        }

        // Enabled here whether or not the service has replied.
        this.agreeButton.setEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset after super.onResume, so the base class's own onResume still sees the previous
        // value.
        showDisconnectDialog = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the screen stays on only while the activity is visible.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // No items are handled here. With the up arrow disabled in onCreate, every selection goes
        // to the superclass.
        switch (item.getItemId()) {
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
