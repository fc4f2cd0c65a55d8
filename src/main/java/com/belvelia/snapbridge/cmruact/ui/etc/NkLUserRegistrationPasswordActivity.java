/*
 * Collects and checks the account password during user registration, in one of two modes chosen by
 * the boolean "nkl_key_is_nis_available" in the registration bundle from the launching intent.
 * Without it, the user types the password twice (at least 8 characters), and it is stored in the
 * account before the product screen opens at once. With it, a single password (at least 4
 * characters) is checked through the background service's authenticateAccount. On a result of
 * 20001, a progress dialog waits for service notification 20059, and onServiceNotify then opens
 * the product screen or shows an alert chosen from the result code. The same bundle and account
 * object are passed on to NkLUserRegistrationProductActivity.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.AccountSettings;
import com.belvelia.snapbridge.cmruact.ui.common.NkLBackgroundServiceNotifyActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class NkLUserRegistrationPasswordActivity
		extends NkLBackgroundServiceNotifyActivity
{

	static CharsetEncoder asciiEncoder =
			Charset.forName("US-ASCII").newEncoder();

	/**
	 * Registration state read from the launching intent; onCreate finishes the activity when it is
	 * absent, so later methods read it without a null check.
	 */
	private Bundle registrationBundle;
	/**
	 * Account carried between registration screens; its userName is overwritten with the entered
	 * password before it is forwarded.
	 */
	private AccountSettings account;

	/**
	 * Shrinks the view's current hint to 80% size by wrapping it in a RelativeSizeSpan over its
	 * whole length; it must run after any setHint call, because a later setHint replaces the
	 * spanned text.
	 */
	private static void applySmallHint (TextView textView) {
		CharSequence hint = textView.getHint();
		SpannableString span = new SpannableString(hint);
		span.setSpan(new RelativeSizeSpan(0.8f), 0, hint.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setHint(span);
	}

	/**
	 * Leaves the registration flow: on a first open an information alert is shown and the activity
	 * finishes only when OK is pressed; otherwise it finishes at once.
	 */
	private void exitRegistration () {
		if (isFirstOpen()) {
			AlertDialog.Builder alertDialogBuilder =
					new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(R.string.IDS_ALERT_INFORMATION_REGISTER)
					.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			DialogOrientationLock.showLockedDialog(alertDialogBuilder, this);
		} else {
			finish();
		}
	}

	/**
	 * Maps a result code to an alert: 4099 or 4116 give the wrong-password text, 4609 joins the
	 * registered and finish-registration texts, and anything else gives the server-disconnect
	 * text, including the 0 passed after a failed authentication.
	 */
	private void showResultDialog (int result) {
		String msg;

		// 4099, 4116: パスワード誤り / 4609: 登録済み
		if (result == 4099 ||
				result == 4116) {

			msg = getString(R.string.IDS_ALERT_WRONG_PASSWORD2);

		} else if (result == 4609) {

			msg = getString(R.string.IDS_ALERT_ID_REGISTERED) +
						getString(R.string.IDS_ALERT_FINISH_REGISTRATION);

		} else {

			msg = getString(R.string.IDS_ALERT_DISCONNECT_SERVER);
		}

		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg)
				.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// For the wrong-password codes, OK only closes the alert so the user can
						// type again; every other code leaves through exitRegistration, which may
						// show one more alert on a first open.
						if (result != 4099 &&
								result != 4116) {
							exitRegistration();
						}
					}
				});

		DialogOrientationLock.showLockedDialog(alertDialogBuilder, this);
	}

	private void openProductActivity () {
		// The current screen is finished before the product screen starts, so going back from
		// there does not return to this password page.
		finish();

		Intent intent = new Intent(this, NkLUserRegistrationProductActivity.class);
		intent.putExtra("nkl_key_registration_bundle", registrationBundle);
		intent.putExtra("nkl_key_account", account);
		startActivity(intent);
	}

	private Boolean isNisAvailable () {
		// Bundle.getBoolean yields false when the key is missing, so an absent flag selects the
		// two-field confirm-password mode.
		return registrationBundle.getBoolean("nkl_key_is_nis_available");
	}

	private Boolean isFirstOpen () {
		return registrationBundle.getBoolean("nkl_key_is_first_open");
	}

	@Override
	public final void onServiceNotify (int notifyType, int category, int what, Object value) {
		super.onServiceNotify(notifyType, category, what, value);

		// Only notification type 20059 is handled; the progress dialog is dismissed first, then
		// category 0 continues to the product screen and any other category reports the code in
		// what through showResultDialog.
		if (notifyType == 20059) {
			dismissProgressDialog();

			if (category == 0) {
				openProductActivity();
			} else {
				showResultDialog(what);
			}
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nkl_user_registration_password);

		Intent intent = getIntent();
		if (intent != null) {
			registrationBundle = intent.getBundleExtra("nkl_key_registration_bundle");
			account = (com.belvelia.snapbridge.cmruact.ui.common.AccountSettings)intent.getSerializableExtra("nkl_key_account");
		}

		// Without a registration bundle there is nothing to configure, so the activity closes
		// before any view is touched; the return keeps the rest of onCreate from dereferencing it.
		if (registrationBundle == null) {
			finish();
			return;
		}

		final Boolean isNisAvailable = isNisAvailable();

		final TextView textViewSetPassword = (TextView)findViewById(R.id.textView_userRegistrationSetPassword);
		final TextView textViewRequestPassword = (TextView)findViewById(R.id.textView_userRegistrationRequestPassword);
		final TextView textViewForgetPassword = (TextView)findViewById(R.id.textView_userRegistrationForgotPassword);
		EditText editTextConfirmPassword = (EditText)findViewById(R.id.editText_userRegistrationConfirmPassword);
		EditText editTextPassword = (EditText)findViewById(R.id.editText_userRegistrationPassword);

		InputFilter[] filterArray = {
			new InputFilter() {
				// Accepts input only when the whole source text is printable ASCII from space to
				// tilde, and caps the field at 15 characters. Example: with 12 characters in the
				// field and nothing selected, nMaxLen is 15 - 12 = 3, so pasting "abcde" keeps
				// "abc". An empty source, as passed on deletion, fails the pattern and returns "",
				// which leaves the deletion as it is.
				public final CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
					if (src.toString().matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+$")) {
						int nMaxLen = 15 - (dest.length() - (dend - dstart));   // 入力可能な最大文字数は 15
						if (nMaxLen <= 0) {
							return "";   // 許可なし
						} else if (nMaxLen >= (end - start)) {
							return null;     // 全部許可
						} else {
							return src.subSequence(start, start + nMaxLen); // 一部許可
						}
					} else {
						return "";   // 許可されていない文字を含む場合は許可しない
					}
				}
			}
		};
		// The same filter instance serves both fields; it keeps no state of its own between calls.
		editTextConfirmPassword.setFilters(filterArray);
		editTextPassword.setFilters(filterArray);

		// NIS mode retitles the screen, swaps both label texts and hides the confirm field; the
		// other mode hides the forgot-password link and sets a different password hint.
		if (isNisAvailable) {
			setTitle(R.string.IDS_UI_UR32_TITLE);
			textViewSetPassword.setText(R.string.IDS_UI_UR32_NIS_PASSWORD);
			textViewRequestPassword.setText(R.string.IDS_UI_UR32_CONFIRM_NIS_PASSWORD);
			editTextConfirmPassword.setVisibility(View.GONE);
		} else {
			textViewForgetPassword.setVisibility(View.GONE);
			editTextPassword.setHint(R.string.IDS_UI_UR31_PASSWORD_DESC2);
		}

		// The label is read back after the branch above may have replaced its text, so the
		// underline covers the final wording.
		String txtSetPass = textViewSetPassword.getText().toString();
		Spannable spanSetPass = Spannable.Factory.getInstance().newSpannable(txtSetPass);
		UnderlineSpan spanUline = new UnderlineSpan();
		spanSetPass.setSpan(spanUline, 0, txtSetPass.length(), spanSetPass.getSpanFlags(spanUline));
		textViewSetPassword.setText(spanSetPass, TextView.BufferType.SPANNABLE);

		// Hints are shrunk only after the mode-specific setHint above; the confirm field is
		// skipped in NIS mode because it is hidden.
		applySmallHint((EditText)findViewById(R.id.editText_userRegistrationPassword));
		if (!isNisAvailable) {
			applySmallHint((EditText)findViewById(R.id.editText_userRegistrationConfirmPassword));
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_nkl_user_registration_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_common_next) {
			EditText passwordEditText = (EditText)findViewById(R.id.editText_userRegistrationPassword);

			String password = passwordEditText.getText().toString();
			// Without NIS, the password needs at least 8 characters and must equal the confirm
			// field; with NIS, 4 characters are enough and there is no confirm field. In either
			// mode a comma or apostrophe anywhere rejects it with that mode's error text, and the
			// user stays on the page.
			int minimumPasswordLength = (!isNisAvailable()) ? 8 : 4;
			int passwordErrorMessageID = (!isNisAvailable()) ?
						R.string.IDS_ALERT_WRONG_PASSWORD3 : R.string.IDS_ALERT_WRONG_PASSWORD1;

			Boolean result = true;

			if (!isNisAvailable()) {
				EditText confirmPasswordEditText = (EditText)findViewById(R.id.editText_userRegistrationConfirmPassword);
				String confirmPassword = confirmPasswordEditText.getText().toString();
				result = password.equals(confirmPassword);
			}

			if (!result || password.length() < minimumPasswordLength || password.indexOf(',') != -1 || password.indexOf('\'') != -1) {
				AlertDialog.Builder alertDialogBuilder =
						new AlertDialog.Builder(this);
				alertDialogBuilder.setMessage(passwordErrorMessageID)
						.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								// 再入力処理
							}
						});

				DialogOrientationLock.showLockedDialog(alertDialogBuilder, this);

			} else {
				if (isNisAvailable()) {
					Boolean failed = false;

					// Only a result of 20001 sets the flag named failed, which here leads to the
					// progress dialog that waits for notification 20059. A null service, any other
					// result or a RemoteException falls to showResultDialog(0), the
					// server-disconnect alert.
					try {
						// 20001: 認証成功
						if (backgroundService != null && backgroundService.authenticateAccount(account.accountId, password) == 20001) {
							account.userName = password;
							failed = true;
						}
					} catch (RemoteException e) {
						ErrorLog.logStackTrace("NkLUserRegistrationPass", e);
					}

					if (failed) {
						super.showTitledProgressDialog(-1, true);
					} else {
						showResultDialog(0);
					}

				} else {
					// Without NIS no server check happens here; the password is stored and the
					// product screen opens at once.
					account.userName = password;
					openProductActivity();
				}
			}

			return true;

		} else if (id == android.R.id.home) {
			// The up button goes through the same exit path, including the first-open alert.
			exitRegistration();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume () {
		super.onResume();

		// Clears the inherited showDisconnectDialog flag each time the screen returns to the
		// foreground.
		showDisconnectDialog = false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Keeps the screen on while the activity is visible; onStop turns it off again, so the two
		// calls stay paired.
		setKeepScreenOn(true);
	}

	@Override
	public void onStop() {
		super.onStop();

		setKeepScreenOn(false);
	}

	// TextViewのクリック処理
	public void textViewForgetPassword_onClick(View v) {

		// コールバック関数の実装

		/** タップ時処理  */
		// (1)WEB画面の表示
		Intent intent;

		// A fixed password-reminder page is opened with ACTION_VIEW in whatever app handles web
		// links; startActivity throws ActivityNotFoundException if no app does.
		Uri uri;

		// 引数のURIを表すUriをインスタンス化
		uri = Uri.parse("https://www.photo-portal.example/conf/reminder/public/ForgetPassword.do");

		// Intentインスタンスを作成
		intent = new Intent(Intent.ACTION_VIEW, uri);

		// アクティビティの起動
		startActivity(intent);
	}

}
