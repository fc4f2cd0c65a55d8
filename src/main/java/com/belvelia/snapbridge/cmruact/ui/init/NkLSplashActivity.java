/*
 * Splash screen that shows the app version and then, on each resume, passes three gates in order:
 * storage permission (API 23 and up), the battery-optimization exemption, and finally starting and
 * binding the background service with notification extras. When that service connects,
 * LaunchNextScreenTask picks the next screen from an int preference and the launching intent's
 * extras. The two boolean flags are set by the permission and activity-result callbacks, so the
 * resume that follows moves on to the next gate even if the underlying check still fails.
 */
package com.belvelia.snapbridge.cmruact.ui.init;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.LSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

public class NkLSplashActivity extends BaseActivity {
    /**
     * Set by any non-empty permission result for request code 2; the grant values themselves are
     * not read. Once true, onResume skips the permission gate.
     */
    boolean permissionGranted = false;
    /**
     * Set by an activity result with request code 3. It lets onResume reach the service step even
     * when isBatteryOptimizationIgnored still returns false.
     */
    boolean galleryResultReceived = false;

    @Override
    public final boolean requiresBackgroundService() {
        return false;
    }

    private Handler handler38 = new Handler();

    /**
     * Shortens a version name to its first three dot-separated parts.
     */
    private static String forwardToService(String str) {
        // Package info may report a null versionName; this turns it into an empty string, so the
        // label reads "Ver.".
        if (str == null) {
            return "";
        }
        try {

            String[] arr = str.split("\\.", 0);

            if (arr.length <= 3) {
                return str;
            } else {

                return arr[0] + "." + arr[1] + "." + arr[2];
            }
        } catch (Exception e) {
            ErrorLog.logStackTrace("NkLSplashActivity", e);
        }
        return "";
    }

    /**
     * Reads this app's own versionName from the package manager; if the lookup fails it logs the
     * error and returns "".
     */
    private String postNfcTagEvent() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String appVersion = "";
        try {
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = info.versionName;
        } catch (NameNotFoundException e) {
            ErrorLog.logStackTrace("NkLSplashActivity", e);
        }
        return appVersion;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3: {
                galleryResultReceived = true;
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_splash);
        // The connection object is stored in an inherited field before onResume can bind with it;
        // nothing in this class binds before this assignment.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                NkLSplashActivity.this.handleServiceConnected(service);
                // run() is called directly on the callback thread rather than posted, so the next
                // screen starts as soon as the bind completes.
                new LaunchNextScreenTask().run();
            }

            @Override
            public void onServiceDisconnected(final ComponentName arg0) {
                NkLSplashActivity.this.handleServiceDisconnected(arg0);
            }
        };
        String ver = postNfcTagEvent();
        ver = forwardToService(ver);
        String out = String.format("Ver.%s", ver);
        TextView text = (TextView) findViewById(R.id.textView_version);
        text.setText(out);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // An interrupted request delivers empty arrays; the flag then stays false, so the next
            // onResume asks again.
            if ((permissions.length == 0) && (grantResults.length == 0)) {
                // No permissions granted.
            } else {
                this.permissionGranted = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runtime permission requests exist only from API 23. The request dialog pauses the
        // activity, and its result arrives before the next onResume re-enters here.
        if (!hasStoragePermission() && !permissionGranted) {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissionStorage = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
                if (!hasStoragePermission()) {
                    ActivityCompat.requestPermissions(NkLSplashActivity.this, permissionStorage, 2);
                }
            }
        } else {
            // Second gate. The request presumably leaves the screen, and the resume that follows
            // checks again or uses galleryResultReceived to pass.
            if (!isBatteryOptimizationIgnored() && !galleryResultReceived) {
                this.requestIgnoreBatteryOptimization();

            } else {
                // Final gate. The started service gets the notification icons, text and a
                // PendingIntent that opens the licence screen as a launcher-category task.
                app.registerActions();
                Intent intent = new Intent(app.getApplicationContext(), LSBackgroundService.class);
                Bundle bundle = new Bundle();

                Bitmap largeIcon = BitmapFactory.decodeResource(this.app.getResources(), R.drawable.mi_5);
                Bitmap smallIcon = BitmapFactory.decodeResource(this.app.getResources(), R.drawable.mi_6);
                bundle.putParcelable("notification_large_icon", largeIcon);
                bundle.putParcelable("notification_small_icon", smallIcon);
                bundle.putString("notification_msg", app.getApplicationContext().getString(R.string.AM_6140));
                bundle.putString("notification_title", app.getApplicationContext().getString(R.string.AM_6139));
                Intent privacyIntent = new Intent(app, NkLLicenceActivity.class);
                privacyIntent.removeCategory(Intent.CATEGORY_DEFAULT);
                privacyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(app, -1, privacyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putParcelable("notification_intent", pendingIntent);
                intent.putExtras(bundle);
                // Starting the service before binding keeps it running after this activity
                // unbinds. Binding then calls onServiceConnected, which moves on to the next
                // screen.
                app.startService(intent);
                Intent in = new Intent(getApplicationContext(), LSBackgroundService.class);
                bindService(in, serviceConnection, Context.BIND_AUTO_CREATE);

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is kept on only while the splash is visible, from onStart to onStop.
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    /**
     * Chooses and starts the next activity; it is run once the background service is bound.
     */
    final class LaunchNextScreenTask implements Runnable {
        LaunchNextScreenTask() {

        }

        @Override
        public final void run() {
            final Intent intent = NkLSplashActivity.this.getIntent();
            Intent newIntent = null;
            Boolean openGallery = false;
            String mac_address = null;
            if (intent != null) {
                mac_address = intent.getStringExtra("nkl_lunch_from_nfc_with_mac_address");
                openGallery = intent.getBooleanExtra("nkl_lunch_gallery_flag", false);
            }
            // A preference value of 0 leads to the gallery (if the launch intent asks for it) or
            // the connection screen; any other value leads to the connect-select screen.
            if (NkLSplashActivity.this.getIntPref("act_key_is_first_time_start") == 0) {
                if (openGallery) {
                    newIntent = new Intent(NkLSplashActivity.this, GalleryActivity.class);
                } else {
                    newIntent = new Intent(NkLSplashActivity.this, ConnectionTopActivity.class);
                }
            } else {
                newIntent = new Intent(NkLSplashActivity.this, NkLConnectSelectActivity.class);
            }
            // The NFC MAC address is forwarded only when the launching intent carried one, and
            // every target is marked as launched from the splash.
            if (mac_address != null) {
                newIntent.putExtra("nkl_lunch_from_nfc_with_mac_address", mac_address);
            }
            newIntent.putExtra("nkl_lunch_from_splash_flag", true);
            NkLSplashActivity.this.startActivity(newIntent);
        }
    }
}
