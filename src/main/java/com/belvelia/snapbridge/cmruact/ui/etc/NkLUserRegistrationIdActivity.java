/*
 * Collects an email address as a registration step and moves on to the password step once the
 * background service accepts it. The send item checks the text against the platform email pattern,
 * passes a matching address to the service via getIndex, stores it as the account ID and shows a
 * progress dialog; service notifications then drive the flow by index. Index 20060 either reports
 * an already registered address, continues with getLength, or shows an error; index 20015 opens
 * the password activity with the shared registration bundle and account. Error dialogs from
 * showErrorForCode leave through confirmExit except in the wrong-email case.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.CameraOptions;
import com.belvelia.snapbridge.cmruact.ui.background.CameraSettings;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

public class NkLUserRegistrationIdActivity extends NkLBackgroundServiceNotifyActivity {
    /**
     * Account being filled in: taken from the intent or created empty, given the address on send
     * and passed on to the password step.
     */
    private AccountSettings account;
    private EditText mailAddressField;
    /**
     * Bundle carried between registration steps; it is read for nkl_key_is_first_open and extended
     * with nkl_key_is_nis_available before the next step.
     */
    private Bundle registrationBundle;

    private void showMessageDialog(String message, final boolean exitAfter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // exitAfter chooses whether OK also leaves the screen through confirmExit; with
                // false the user stays to edit the address.
                if (exitAfter) {
                    NkLUserRegistrationIdActivity.this.confirmExit();
                }
            }
        });
        DialogOrientationLock.showLockedDialog(builder, this);
    }

    /**
     * Maps an error code to a message: 4097 gives the wrong-email text and keeps the screen open,
     * 4098 joins the already-registered and finish-registration texts, and any other code,
     * including the 0 passed on local failures, gives the server-disconnect text; every code but
     * 4097 exits after OK.
     */
    private void showErrorForCode(int code) {
        String message;
        if (code == 4097) {
            message = getString(R.string.IDS_ALERT_WRONG_EMAIL);
        } else if (code == 4098) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.IDS_ALERT_ID_REGISTERED));
            sb.append(getString(R.string.IDS_ALERT_FINISH_REGISTRATION));
            message = sb.toString();
        } else {
            message = getString(R.string.IDS_ALERT_DISCONNECT_SERVER);
        }
        showMessageDialog(message, code != 4097);
    }

    /**
     * True only when the service is non-null and getIndex returns 20001 for the address; a null
     * service or a RemoteException gives false.
     */
    private boolean forwardToService(String address) {
        ILSBackgroundService service = this.backgroundService;
        boolean result = false;
        if (service != null) {
            try {
                if (this.backgroundService.getIndex(address) == 20001) {
                    result = true;
                }
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * Same shape as forwardToService but calls getLength; used after a 20060 notification reports
     * the address as not visible.
     */
    private boolean formatAddress(String address) {
        ILSBackgroundService service = this.backgroundService;
        boolean result = false;
        if (service != null) {
            try {
                if (this.backgroundService.getLength(address) == 20001) {
                    result = true;
                }
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * On a first open the user sees an information dialog and the activity finishes on OK;
     * otherwise it finishes at once.
     */
    private void confirmExit() {
        if (this.registrationBundle.getBoolean("nkl_key_is_first_open")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_ALERT_INFORMATION_REGISTER);
            builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    NkLUserRegistrationIdActivity.this.finish();
                }
            });
            DialogOrientationLock.showLockedDialog(builder, this);
            return;
        }
        finish();
    }

    @Override
    public final void onServiceNotify(int index, int code, int value, Object obj) {
        super.onServiceNotify(index, code, value, obj);
        if (index == 20015) {
            CameraOptions cameraOptions = (CameraOptions) obj;
            // Success needs code 0, a non-null result and enabled true; on failure value carries
            // the error code handed to showErrorForCode.
            boolean succeeded = (code == 0 && cameraOptions != null && cameraOptions.enabled);
            if (!succeeded) {
                dismissProgressDialog();
                showErrorForCode(value);
                return;
            }
            dismissProgressDialog();
            // finish runs before the next activity starts; the bundle is changed in place, so the
            // password step receives nkl_key_is_nis_available copied from visible.
            finish();
            Intent intent = new Intent(this, NkLUserRegistrationPasswordActivity.class);
            this.registrationBundle.putBoolean("nkl_key_is_nis_available", cameraOptions.visible);
            intent.putExtra("nkl_key_registration_bundle", this.registrationBundle);
            intent.putExtra("nkl_key_account", this.account);
            startActivity(intent);
        } else if (index == 20060) {
            CameraSettings cameraSettings = (CameraSettings) obj;
            boolean succeeded = (code == 0 && cameraSettings != null && cameraSettings.enabled);
            if (!succeeded) {
                dismissProgressDialog();
                showErrorForCode(value);
                return;
            }
            // A visible result is reported as an already registered address, and OK leaves the
            // screen through confirmExit.
            if (cameraSettings.visible) {
                dismissProgressDialog();
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.IDS_ALERT_ID_REGISTERED));
                sb.append(getString(R.string.IDS_ALERT_FINISH_REGISTRATION));
                showMessageDialog(sb.toString(), true);
            } else {
                CharSequence text = this.mailAddressField.getText();
                // When getLength succeeds the progress dialog stays up; only a failure dismisses
                // it and shows the server-disconnect message through code 0.
                if (!formatAddress(text == null ? null : text.toString())) {
                    dismissProgressDialog();
                    showErrorForCode(0);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_user_registration_id);
        TextView textView = (TextView) findViewById(R.id.textView_registerMail);
        String label = textView.getText().toString();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(label);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(underlineSpan, 0, label.length(), spannable.getSpanFlags(underlineSpan));
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        Intent intent = getIntent();
        if (intent != null) {
            this.registrationBundle = intent.getBundleExtra("nkl_key_registration_bundle");
            this.account = (AccountSettings) intent.getSerializableExtra("nkl_key_account");
            // A missing account extra is replaced by a new AccountSettings so send has an object
            // to store the address in.
            if (this.account == null) {
                this.account = new AccountSettings();
            }
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.mailAddressField = (EditText) findViewById(R.id.editText_mailAddress);
        InputFilter[] filters = new InputFilter[1];
        // Accepts printable ASCII only and caps the field at 64 characters
        InputFilter inputFilter = new InputFilter() {
            @Override
            public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted text must lie between space and tilde; one other character,
                // such as an accented letter, rejects the insertion by returning an empty string.
                // A deletion has an empty source, fails the match and returns empty, which still
                // leaves it a deletion.
                if (source.toString().matches("[ -~]+$")) {
                    // keep is the room left once the replaced range is removed: with 60 characters
                    // in the field, none replaced and 6 typed, keep is 4, so only the first 4 go
                    // in; no room gives empty, and enough room returns null to accept the source
                    // unchanged.
                    int keep = 64 - (dest.length() - (dend - dstart));
                    if (keep <= 0) {
                        return "";
                    }
                    if (keep >= end - start) {
                        return null;
                    }
                    return source.subSequence(start, start + keep);
                }
                return "";
            }
        };
        filters[0] = inputFilter;
        this.mailAddressField.setFilters(filters);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nkl_user_registration_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_common_send) {
            CharSequence text = this.mailAddressField.getText();
            boolean isValidAddress = false;
            if (text != null) {
                // An empty field does not match the email pattern and shows the wrong-email
                // dialog.
                if (text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    isValidAddress = true;
                }
            }
            if (!isValidAddress) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.IDS_ALERT_WRONG_EMAIL);
                builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // OK sets result code -1, the value of Activity.RESULT_OK, but keeps the
                        // screen open for editing.
                        NkLUserRegistrationIdActivity.this.setResult(-1);
                    }
                });
                DialogOrientationLock.showLockedDialog(builder, this);
            } else {
                String address = text.toString();
                // The address is stored in the account and the progress dialog shown only after
                // the service accepts it; a refusal shows the server-disconnect message and leaves
                // through confirmExit.
                if (forwardToService(address)) {
                    this.account.accountId = address;
                    super.showTitledProgressDialog(-1, true);
                } else {
                    showErrorForCode(0);
                }
            }
            return true;
        } else if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Up navigation goes through confirmExit so a first open shows the information dialog
            // before finishing.
            confirmExit();
            return true;
        }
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
        // Keep-screen-on is set only between onStart and onStop.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }
}
