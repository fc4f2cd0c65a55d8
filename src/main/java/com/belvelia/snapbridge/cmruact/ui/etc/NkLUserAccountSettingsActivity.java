/*
 * Shows the account settings screen only once an account is confirmed. onCreate reads the stored
 * account through an adapter over the activity's string preferences. With no account ID it opens a
 * registration web page and finishes; otherwise it asks the background service about that ID and
 * shows a closing error dialog unless the answer is 20001. A later service notification with index
 * 20060 decides the rest: failure shows the same error, a not-visible result goes to the
 * registration page, and otherwise the layout is inflated and both item rows are labelled and
 * wired to onClick, which opens a web page.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.CameraSettings;
import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

public class NkLUserAccountSettingsActivity extends NkLBackgroundServiceNotifyActivity
        implements View.OnClickListener {

    private Boolean isFirstOpen = false;
    /**
     * Lets AccountSettings.loadFrom reach this activity's string preferences through getStringPref
     * and putStringPref.
     */
    private AccountSettings.PreferenceStore accountListener = new AccountSettings.PreferenceStore() {
        @Override
        public final String getString(String key) {
            return NkLUserAccountSettingsActivity.this.getStringPref(key);
        }

        @Override
        public final void putString(String key, String value) {
            NkLUserAccountSettingsActivity.this.putStringPref(key, value);
        }
    };
    /**
     * Parallel to itemTitleIds: entry i of each names a row and its title, so both arrays must
     * keep the same length and order.
     */
    private static final int[] itemIds = {
            R.id.layoutItem_userRegistrationSetting_signUpInfo,
            R.id.layoutItem_userRegistrationSetting_deleteUser
    };
    private static final int[] itemTitleIds = {
            R.string.IDS_UI_UR1_CONFIRM_SIGN_UP_INFO,
            R.string.IDS_UI_UR1_DELETE_USER
    };

    /**
     * Both the OK button and dismissal finish the activity, so any way out of this dialog closes
     * the screen.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.IDS_ALERT_DISCONNECT_SERVER);
        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                NkLUserAccountSettingsActivity.this.finish();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                NkLUserAccountSettingsActivity.this.finish();
            }
        });
        DialogOrientationLock.showLockedDialog(builder, this);
    }

    /**
     * Opens the registration page in whatever app handles a VIEW intent for it, then finishes this
     * activity so returning from the browser does not land here.
     */
    private void openRegistrationPage() {
        startActivity(
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://registration.example/myp/registration/snb360170")));
        finish();
    }

    @Override
    public final void onServiceNotify(int index, int code, int value, Object obj) {
        super.onServiceNotify(index, code, value, obj);
        // Only notifications with index 20060 are handled here; the superclass still sees every
        // notification first.
        if (index != 20060) {
            return;
        }
        CameraSettings cameraSettings = (CameraSettings) obj;
        // Anything but code 0 with an enabled result, for example code 0 with enabled false, ends
        // in the server error dialog and so in finish.
        if (!(code == 0 && cameraSettings.enabled)) {
            showServerErrorDialog();
            return;
        }
        // Enabled but not visible sends the user to the registration page instead of the settings
        // list.
        if (!cameraSettings.visible) {
            openRegistrationPage();
            return;
        }
        // This class sets its layout only here, so the settings rows exist only after a successful
        // 20060 notification.
        setContentView(R.layout.activity_user_account_settings);
        int i = 0;
        while (true) {
            int[] ids = itemIds;
            if (i < ids.length) {
                // A row missing from the layout is skipped; a row without text1 still gets the
                // click listener.
                ViewGroup viewGroup = (ViewGroup) findViewById(ids[i]);
                if (viewGroup != null) {
                    TextView textView = (TextView) viewGroup.findViewById(R.id.text1);
                    if (textView != null) {
                        textView.setText(getString(itemTitleIds[i]));
                    }
                    viewGroup.setOnClickListener(this);
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Uri uri;
        int viewId = view.getId();
        // Both rows open the same URL; any other view id leaves uri null and nothing is started.
        if (viewId == R.id.layoutItem_userRegistrationSetting_signUpInfo || viewId == R.id.layoutItem_userRegistrationSetting_deleteUser) {
            uri = Uri.parse("https://registration.example");
        } else {
            uri = null;
        }
        if (uri != null) {
            startActivity(new Intent("android.intent.action.VIEW", uri));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountSettings accountSettings = new AccountSettings();
        accountSettings.loadFrom(this.accountListener);
        String accountId = accountSettings.accountId;
        this.isFirstOpen = Boolean.valueOf(getIntent().getBooleanExtra("nkl_key_is_first_open", false));
        // With a null or empty stored account ID the registration page opens and the rest of
        // onCreate is skipped.
        if (accountId == null || accountId.equals("")) {
            openRegistrationPage();
            return;
        }
        hasLocationPermission();
        // Stays false when the service is null, when the call throws RemoteException, or when
        // getIndex returns anything but 20001; each of these shows the error dialog, which
        // finishes the activity once closed.
        Boolean isRequested = Boolean.valueOf(false);
        if (this.backgroundService != null) {
            try {
                if (this.backgroundService.getIndex(accountId) == 20001) {
                    isRequested = Boolean.valueOf(true);
                }
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        if (!isRequested.booleanValue()) {
            showServerErrorDialog();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nkl_user_registration_start, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The send item is consumed without any action; home finishes the activity and other items
        // go to the superclass.
        if (itemId == R.id.menu_common_send) {
            return true;
        }
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the inherited showDisconnectDialog flag on every resume.
        this.showDisconnectDialog = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        resumeHandler();
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keep-screen-on is set only between onStart and onStop; onStop also calls
        // setForegroundDispatch with true.
        setForegroundDispatch(true);
        setKeepScreenOn(false);
    }
}
