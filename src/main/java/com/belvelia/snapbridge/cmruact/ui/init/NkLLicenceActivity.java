/*
 * Gates the app behind licence agreement and can also show the licence read-only. Opened normally,
 * it closes at once if its task already holds more than one activity. It goes straight on to
 * NkLSplashActivity when agreement was stored before; otherwise it shows the licence page in a
 * WebView with agree and back buttons. Agreeing stores the flag and continues the same way, and
 * once agreement is known the screen finishes on its next pause. With the LicenceViewOnly extra,
 * the task check and the jump are skipped, both buttons are hidden and the action bar offers up
 * navigation.
 */
package com.belvelia.snapbridge.cmruact.ui.init;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class NkLLicenceActivity extends BaseActivity implements View.OnClickListener 
{
    private boolean licenceAgreed = false;
    private boolean viewOnly = false;
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra means the normal, agreeing mode.
            viewOnly = intent.getBooleanExtra("LicenceViewOnly", false);
        }

        super.onCreate(savedInstanceState);

        if (!viewOnly) {
            final boolean isTask;
            // From API 23 the count comes from the first of this app's tasks, and below that from
            // the deprecated getRunningTasks(1); numActivities above 1 means another activity
            // already sits in that task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final List<ActivityManager.AppTask> taskList = ((ActivityManager) getSystemService( 
                        ACTIVITY_SERVICE)).getAppTasks();
                if (taskList.size() > 0) {
                    final ActivityManager.RecentTaskInfo info = taskList.get(0).getTaskInfo();
                    isTask = (info != null && info.numActivities > 1) ? true : false;
                }
                else {
                    isTask = false;
                }
            }
            else {
                @SuppressWarnings("deprecation")
                final List<ActivityManager.RunningTaskInfo> taskList = 
                    ((ActivityManager)getSystemService(ACTIVITY_SERVICE) ).getRunningTasks(1);
                if (taskList.size() > 0 && taskList.get(0).numActivities > 1) {
                    isTask = true;
                }
                else {
                    isTask = false;
                }
            }

            // すでに画面遷移されている場合は、これ以上処理しない
            if (isTask) {
                finish();
                return;
            }
        }

        // Only the key's presence is checked, not its stored value.
        licenceAgreed = hasPref("key_licence_agreed");

        // ライセンスに同意済みの場合は遷移
        if (licenceAgreed && !viewOnly) {
            postNfcTagEvent();
        } else {
            if (viewOnly) {
                // The theme is applied before setContentView so the inflated layout uses it.
                setTheme(R.style.licenceTitleBar);
            }
            setContentView(R.layout.activity_nkl_licence);

            findViewById(R.id.button_licenceAgree).setOnClickListener(this);
            findViewById(R.id.button_licencePrev).setOnClickListener(this);

            final WebView webView = (WebView)findViewById( R.id.webview_license);
            webView.setWebViewClient(new LicenceWebViewClient());            
            // The page address comes from the eula_url string resource.
            webView.loadUrl(getString(R.string.eula_url));

            if (viewOnly) {
                setTitle(R.string.IDS_UI_S23_ABOUT_APP);
                final ActionBar bar = getActionBar();
                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(true);
                }
                final Button agreeButon = (Button) findViewById(R.id.button_licenceAgree);
                final Button cancelButon = (Button) findViewById(R.id.button_licencePrev);
                if (agreeButon != null) {
                    agreeButon.setVisibility(View.GONE);
                }                
                if (cancelButon != null) {
                    cancelButon.setVisibility(View.GONE);
                }                
            }
        }
    }
    
    /**
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The up arrow, enabled only in view-only mode, closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // ライセンス同意済みの場合は終了する
        if (licenceAgreed) {
            // licenceAgreed is also true in view-only mode when agreement was stored earlier, so
            // that screen closes on pause as well.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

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

    private void postNfcTagEvent() {
        // 画面遷移のIntentを作成
        final Intent intent = new Intent(this, NkLSplashActivity.class);

        // 起動時のIntent情報をコピー
        final Intent prevIntent = getIntent();

        if (prevIntent != null) {
            // Only this one extra is copied to the splash intent, and only when it is present.
            final String nklLunchMacAddessKey = "nkl_lunch_from_nfc_with_mac_address";

            final String deviceAddress = prevIntent.getStringExtra(nklLunchMacAddessKey);
            if (deviceAddress != null) {
                intent.putExtra(nklLunchMacAddessKey, deviceAddress);
            }
        }
        // This screen is not finished here; it finishes in onPause, because licenceAgreed is
        // already true at both callers.
        startActivity(intent);
    }
    
    final class LicenceWebViewClient extends WebViewClient {
        private String currentUrl;
        private String username;
        private String password;
        /**
         * Starts true and is set false only after credentials are supplied to an auth request;
         * both error callbacks set it back to true.
         */
        boolean hasError = true;
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
        }

        /**
         * This overload serves API 23 and later, and the deprecated one below serves earlier
         * versions; both only record the error.
         */
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, 
                                    final WebResourceError error) {
            super.onReceivedError(view, request, error);
            hasError = true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, 
                                    final String failingUrl) {
            hasError = true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, 
                                              final String host, final String realm) {
            try {
                final URL current = new URL(currentUrl);
                final URL protectionSpace =
                    new URL(current.getProtocol() + "://" + host);
                boolean isSame = false;
                // The auth host must match the current page's host, and the current URL must have
                // no explicit port or the same one. protectionSpace is built without a port, so
                // its getPort() is -1, and a current URL with port 8443 fails the check.
                if (current.getHost().equals(protectionSpace.getHost())) {
                    if (current.getPort() == -1 || current.getPort() == protectionSpace.getPort()) {
                        isSame = true;
                    }
                }
                if (isSame) {
                    handler.proceed(username, password);
                    hasError = false;
                }
            } catch (final MalformedURLException mue) {
                ErrorLog.logStackTrace("LicenceActivity", mue);
            }
        }
    }

	@Override
	public void onClick(View view) {
		
        if (view.getId() == R.id.button_licenceAgree) {
            // The flag is set before continuing so that the onPause following the splash launch
            // finishes this screen.
            licenceAgreed = true;
            // EULAの同意
            putBoolPref("key_licence_agreed", true);
            postNfcTagEvent();
        } else if (view.getId() == R.id.button_licencePrev) {
            finish();
        }       		
	}

    /**
     * Reports that this screen needs no background service.
     */
    @Override
    public final boolean requiresBackgroundService() {
        return false;
    }   
}
