/*
 * Lists other apps as tappable rows and, after the user confirms in a dialog, either starts the
 * chosen app or opens its store page. onCreate pairs each row view with a label and a package name
 * from three parallel arrays at the same index, and wires a click listener that builds the
 * confirmation dialog. The dialog's OK handler checks for a launch intent and hands the package to
 * forwardToService when one exists, or to formatAddress when it does not. The activity result is
 * set by the button pressed, and the action bar's up arrow finishes the screen.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Esc畫面：その他のニコンアプリ画面
 */
public class NkLNikonAppActivity extends BaseActivity {

    /**
     * ラベルのIDの配列.
     */
    private static final int[] labelIds = {
            R.string.IDS_UI_S32_NIS,
            R.string.IDS_UI_S32_MANUAL_VIEWER,
    };

    /**
     * パッケージ名の配列.
     */
    private static final String[] packageNames = {
            "com.mypicturetown.gadget.mypt",
            "jp.co.belvelia.manualviewer2",
    };

    /**
     * 項目のビューIDの配列.
     */
    private static final int[] itemIds = {
            R.id.layout_itemNikonImageSpace,
            R.id.layout_itemManualViewer,
    };

    /**
     * タグ.
     */
    private final String tag = "NikonAppActivity";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.activity_nikon_app);

        // アプリのレイアウトを作成する
        for (int i = 0; i < itemIds.length; ++i) {
            // Rows are matched to labels and packages by index i, so the three arrays must stay in
            // the same order. itemIds sets the loop count, so labelIds and packageNames need at
            // least as many entries. A row missing from the layout is skipped and gets no
            // listener.
            ViewGroup layout = (ViewGroup) findViewById(itemIds[i]);
            if (layout != null) {
                TextView labelView = (TextView) layout.findViewById(R.id.text1);
                if (labelView != null) {
                    labelView.setText(getString(labelIds[i]));
                }

                // Copied into final locals so the anonymous listeners capture this row's values
                // rather than the loop index.
                final String packageName = packageNames[i];
                final String label = getString(labelIds[i]);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(NkLNikonAppActivity.this);
                        ad.setTitle(R.string.IDS_ALERT_LAUNCH_APP);
                        // The row label is substituted into the format string, so the message
                        // names the app that was tapped.
                        ad.setMessage(String.format(getString(R.string.IDS_UI_S32_DIALOG_LAUNCH_APP), label));

                        // OK button
                        ad.setNegativeButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is set before the app or store is opened. Nothing
                                // here finishes the activity.
                                setResult(Activity.RESULT_OK);
                                Boolean updateStatus = false;
                                PackageManager pkgMgr = getPackageManager();
                                // A launch intent means the package is installed and startable.
                                // Without one, the store page is opened instead. forwardToService
                                // repeats this same lookup before starting the app.
                                Intent intent = pkgMgr.getLaunchIntentForPackage(packageName);
                                if (null != intent) {
                                    updateStatus = true;
                                }
                                if (updateStatus) {
                                    forwardToService(packageName);
                                } else {
                                    formatAddress(packageName);
                                }
                            }
                        });

                        // Cancel button
                        ad.setPositiveButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(Activity.RESULT_CANCELED);
                            }
                        });
                        DialogOrientationLock.showLockedDialog(ad, NkLNikonAppActivity.this);
                    }
                });
            }
        }

        // アクションバー設定
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected answers as android.R.id.home by
            // finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showDisconnectDialog = false;
    }

    // ニコンアプリの起動を行う
    public final boolean forwardToService(final String pkgName) {
        Boolean rtn = false;
        PackageManager pkgMgr = getPackageManager();
        Intent intent = pkgMgr.getLaunchIntentForPackage(pkgName);
        // With no launch intent this returns true without starting anything.
        if (null == intent) {
            return true;
        }

        // Any exception from startActivity is logged under tag and becomes a false return instead
        // of propagating.
        try {
            startActivity(intent);
            rtn = true;
        }
        catch( Exception e ) {
            ErrorLog.logStackTrace(tag, e);
        }
        return rtn;
    }

    // Googleプレイでアプリのページを開く
    public final boolean formatAddress(final String pkgName) {
        final String       GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
        final String       MARKET_URL      = "market://details?id=";

        try {
            // Tries the store app's market scheme first. If no activity handles it, the code falls
            // back to the web page for the same package id, which a browser can open. The method
            // returns false only when both attempts throw ActivityNotFoundException; other
            // exceptions are not caught here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + pkgName));    // Googleプレイを起動する
            startActivity(intent);
        }
        catch (ActivityNotFoundException e1) {
            ErrorLog.logStackTrace(tag, e1);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URL + pkgName));    // ブラウザでGoogleプレイを開く
                startActivity(intent);
            }
            catch (ActivityNotFoundException e2) {
                ErrorLog.logStackTrace(tag, e2);
                return false;
            }
        }
        return true;
    }
}
