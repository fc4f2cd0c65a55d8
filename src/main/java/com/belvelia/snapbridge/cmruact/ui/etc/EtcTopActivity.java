/*
 * Builds the settings top screen, which has six rows, and sends the user to a target screen when a
 * row is tapped. onCreate walks the three parallel arrays below by index, gives each row its title
 * and icon, and binds a click listener to the IntentProvider at the same index of items. Taps on
 * the user account, news and help rows first ask the background service for the battery level, and
 * the target is only opened if that check passes. onResume refreshes the connection options, the
 * credit row's ON/OFF text, the credit rows' visibility and the news badge. TopHandler refreshes
 * the gallery badge when messages arrive.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SlidingTabFragment;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.views.ViewVisibilityUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.ref.WeakReference;

/**
 * 設定画面
 */
public class EtcTopActivity extends BaseActivity {

    /**
     * 各項目のレイアウトID
     */
    private static final int[] layoutIds = {
        R.id.layout_itemCredit,
        R.id.layout_itemUserAccount,
        R.id.layout_itemNews,
        R.id.layout_itemNikonApp,
        R.id.layout_itemHelp,
        R.id.layout_itemInfoSettings
    };

    /**
     * 各項目のアイコン
     */
    private static final int[] iconIds = {
        R.drawable.s11_,
        R.drawable.s1_2,
        R.drawable.s1_3,
        R.drawable.s1_4,
        R.drawable.icon_help_icon,
        R.drawable.s1_6
    };

    /**
     * 各項目のテキスト
     */
    private static final int[] titleIds = {
        R.string.I_4617,
        R.string.IDS_UI_S1_SIGN_UP_AND_CNANGE,
        R.string.IDS_UI_S1_INFOMATION_FROM_NIKON,
        R.string.IDS_UI_S1_NIKON_APP,
        R.string.AI_6000,
        R.string.IDS_UI_S1_INFOMATION_AND_SETTING
    };

    /**
     * Stays null until the end of onCreate. onStart runs after onCreate, so setHandler receives
     * the created instance.
     */
    private TopHandler handler33 = null;
    /**
     * Has one slot per entry of layoutIds and is indexed the same way. If a row is added, all four
     * arrays must grow together, or the loop in onCreate reads past the end of the shorter arrays.
     */
    private IntentProvider[] items = new IntentProvider[6];

    @Override
    public void onStart() {
        super.onStart();
        setHandler(handler33);

        //ギャラリー項目にバッジを付ける
        updateGalleryBadge();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * お知らせ項目に件数のバッジを表示する。
     * @param count 件数
     */
    private void updateBadge2(final int count) {
        // The row is looked up by ID on every call, so this can run before or after the views are
        // set up. A missing row or badge view makes the call do nothing.
        ViewGroup item = (ViewGroup) findViewById(R.id.layout_itemNews);
        if (item != null) {
            TextView badge = (TextView) item.findViewById(R.id.textView_badge);
            if (badge != null) {
                // The badge background is chosen by the number of digits in the count: 7 gives "7"
                // and s1_7, 12 gives s1_8, and 150 gives s1_9. A count of zero or less hides the
                // badge with INVISIBLE, which keeps the space it takes in the layout.
                if (count > 0) {
                    badge.setVisibility(View.VISIBLE);
                    String countStr = String.valueOf(count);
                    badge.setText(countStr);
                    switch (countStr.length()) {
                    case 1:
                        badge.setBackgroundResource(R.drawable.s1_7);
                        break;
                    case 2:
                        badge.setBackgroundResource(R.drawable.s1_8);
                        break;
                    default:
                        badge.setBackgroundResource(R.drawable.s1_9);
                        break;
                    }
                } else {
                    badge.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void postNfcTagEvent() {
        // The news badge shows the value of countPendingFirmware(), not a count passed in by the
        // caller.
        updateBadge2(countPendingFirmware());
    }

    @Override
    public final void updateBadge(final int count) {
        super.updateBadge(count);
        // The count passed in goes only to the base class. The news badge is recomputed from
        // countPendingFirmware(), so both paths show the same number.
        updateBadge2(countPendingFirmware());
    }

    @Override
    public void onConfigurationChanged(final Configuration pConfiguration) {
        super.onConfigurationChanged(pConfiguration);
        android.support.v4.app.FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        // A new tab fragment replaces the old one, so the tabs are laid out again for the new
        // configuration. commitAllowingStateLoss lets the commit go ahead even after the
        // activity's state has been saved.
        transaction.replace(R.id.tab_container, new SlidingTabFragment());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The tab margins, the navigation targets, backToHome and lastServiceId are all set before
        // super.onCreate(), so the values are already in place while the base class's onCreate
        // runs.
        storeMarginValues(
                R.drawable.tab_1b,
                R.drawable.tab_2b,
                R.drawable.tab_3b,
                R.drawable.tab_4a);
        setNavActivity(1, ConnectionTopActivity.class);
        setNavActivity(2, GalleryActivity.class);
        setNavActivity(3, CameraTopActivity.class);

        backToHome = true;
        lastServiceId = R.layout.activity_etc_top;
        super.onCreate(savedInstanceState);
        setCameraIndex(3);

        setContentView(R.layout.activity_etc_top);
        //ActionBarの設定
        setTitle(R.string.I_4616);

        // Filled in layoutIds order: credit, user account, news, Nikon app, help, info settings.
        // Index 4 opens a URI in whatever app handles ACTION_VIEW; the rest start activities in
        // this app. The user account row signs up in the app, on the terms screen that returns here.
        items[0] = new ActivityIntentProvider(this, NkLCreditAddActivity.class);
        items[1] = new ActivityIntentProvider(this, NkLUsePolicyActivity.class);
        items[2] = new ActivityIntentProvider(this, NkLInformationActivity.class);
        items[3] = new ActivityIntentProvider(this, NkLNikonAppActivity.class);
        items[4] = new UriIntentProvider(Uri.parse(getString(R.string.IDS_ONLINEHELP_URL)));
        items[5] = new ActivityIntentProvider(this, NkLInfoSettingsActivity.class);

        //各項目のレイアウト設定
        for (int i = 0; i < layoutIds.length; i++) {
            final int layoutId = layoutIds[i];
            ViewGroup item = (ViewGroup) findViewById(layoutId);
            if (item != null) {
                //テキスト設定
                TextView title = (TextView) item.findViewById(R.id.textView_item1);
                if (title != null) {
                    title.setText(getString(titleIds[i]));
                }

                //アイコン設定
                ImageView icon = (ImageView) item.findViewById(R.id.imageView_icon);
                if (icon != null) {
                    icon.setImageResource(iconIds[i]);
                }

                //ニュース更新確認
                if (i == 2) {
                    // Index 2 is the news row. The badge is updated here once the row's views
                    // exist.
                    postNfcTagEvent();
                }

                //クリックリスナー設定
                final EtcTopActivity.IntentProvider provider = items[i];
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Boolean isEnable = true;
                        ILSBackgroundService cs = app.backgroundService;
                        //バッテリ残量が不足の場合は、ダイアログ表示
                        if(layoutId == R.id.layout_itemUserAccount || layoutId == R.id.layout_itemNews || layoutId == R.id.layout_itemHelp) {
                            // If the background service is null, the check is skipped and isEnable
                            // stays true, so the row still launches.
                            if (cs != null) {
                                int batteryLevel = 0;
                                try {
                                    batteryLevel = cs.getBatteryLevel();
                                } catch (RemoteException re) {
                                    // If the level can't be read, the launch is blocked without
                                    // any dialog.
                                    isEnable = false; // Can't get battery level from camera.
                                    ErrorLog.logStackTrace("EtcTop", re);
                                }
                                // Only a level of exactly 4 shows the alert and blocks the launch.
                                // Any other value lets the launch go ahead.
                                if (isEnable && batteryLevel == 4) {
                                    isEnable = false;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EtcTopActivity.this);
                                    builder.setMessage(R.string.IDS_ALERT_CANT_OPERATE);
                                    // The OK listener is empty, so pressing OK only closes the
                                    // dialog.
                                    builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                        }
                                    });
                                    DialogOrientationLock.showLockedDialog(builder, EtcTopActivity.this);
                                }
                            }
                        }

                        if(isEnable) {
                            if (provider != null) {
                                // A fresh Intent is built on each tap.
                                startActivity(provider.createIntent());
                            }
                        }
                    }
                });
            }
        }

        handler33 = new TopHandler(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null background service leads to a NullPointerException, which is caught here along
        // with any RemoteException. In both cases the error is logged and the rest of onResume
        // still runs.
        if (isWifiOn()) {
            try {
                ILSBackgroundService cs = app.backgroundService;
                cs.setOptions(false, false);
                cs.getConnectionStatus();
            } catch (Exception e) {
                ErrorLog.logStackTrace("EtcTop", e);
            }
        }

        this.showDisconnectDialog = false;

        //クレジットテロップ
        ViewGroup item = (ViewGroup) findViewById(R.id.layout_itemCredit);
        if (item != null) {
            TextView value = (TextView) item.findViewById(R.id.textView_item2);
            if (value != null) {
                // Any nonzero value of the pref shows ON, and zero shows OFF. NkLCreditAddActivity
                // writes this pref, so returning from that screen updates the text.
                int sValue = getIntPref("modules_creditstamp_add_credit");
                boolean isEnabled = sValue != 0;
                int rsrcId = isEnabled ? R.string.IDS_COMMON_ON : R.string.IDS_COMMON_OFF;
                String text = getString(rsrcId);
                value.setText(text);
            }
        }

        //KEYマッシャンAPPでは禁止
        String serviceName360 = "KeyMission 360";
        String serviceName = getServiceString(2);
        // The credit row and its description are hidden when the service name at index 2 equals
        // the literal above, and shown otherwise.
        boolean isEnable = !serviceName360.equals(serviceName);
        ViewVisibilityUtil.setVisible(findViewById(R.id.layout_itemCredit), isEnable);
        ViewVisibilityUtil.setVisible(findViewById(R.id.layout_itemCreditDescription), isEnable);

        //ニュース更新確認
        postNfcTagEvent();

        bleState.isRunning = false;
    }

    /**
     * Lets the click listener start a screen without knowing whether the target is an activity in
     * this app or a URI.
     */
    static interface IntentProvider {
        Intent createIntent();
    }

    static final class UriIntentProvider implements IntentProvider {
        UriIntentProvider(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Intent createIntent() {
            // An implicit VIEW intent, so the system chooses the app that opens the URI.
            return new Intent(Intent.ACTION_VIEW, uri);
        }

        private final Uri uri;
    }

    static final class ActivityIntentProvider implements IntentProvider {
        ActivityIntentProvider(Context c, Class cls) {
            context = c;
            targetClass = cls;
        }

        @Override
        public Intent createIntent() {
            // An explicit intent for the given class, built from the context passed to the
            // constructor, which here is the activity itself.
            return new Intent(context, targetClass);
        }

        private final Context context;
        private final Class targetClass;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating anything, so the menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity only through a WeakReference, so a message still queued does not keep a
     * finished activity reachable. If the activity is gone, the message is dropped.
     */
    static final class TopHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public TopHandler(final Activity act) {
            this.activityRef = new WeakReference<Activity>(act);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The cast requires that the activity passed to the constructor is an EtcTopActivity.
            EtcTopActivity act = (EtcTopActivity) activityRef.get();
            if (act != null) {
                switch (msg.what) {
                    // Only these two message codes refresh the gallery badge. All other codes are
                    // ignored.
                    case 20034:
                    case 20035:
                        act.updateGalleryBadge();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
