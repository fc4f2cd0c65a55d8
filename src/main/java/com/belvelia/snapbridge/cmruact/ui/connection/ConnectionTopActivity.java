/*
 * Drives the connection tab screen: it shows whether a camera is linked, its battery, import
 * activity and the on/off state of auto import, location sync and time sync, and routes taps to
 * the settings and pairing screens. refreshStatusViews is the hub: it reads connection state,
 * import status and transfer counts from the background service, caches them in fields and redraws
 * each view. Service notifications in onServiceNotify and two broadcast receivers trigger
 * refreshes. A delayed task started in onResume asks the service for a BLE read, and
 * BleReadReceiver keeps the first byte as the battery level. onCreate also turns an NFC tag launch
 * into a hand-off to the licence or splash screen, and a carried address is later passed to the
 * service once. onResume registers receivers and starts the task, and onPause cancels and
 * unregisters them, so the two must stay paired.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.NkLConnectCameraActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SlidingTabFragment;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.FirstPairingExtra;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.PairingCameraSelectActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.pairing.PairingHistory;
import com.belvelia.snapbridge.cmruact.ui.etc.EtcTopActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLConnectFinishActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLLicenceActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLSplashActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.views.ViewVisibilityUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConnectionTopActivity extends NkLConnectCameraActivity implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {
    /**
     * Static, so the last reading is shared by every instance and survives recreating the
     * activity. It starts at 0, which hides the percentage text and clears the battery icon until
     * BleReadReceiver stores a reading.
     */
    private static int batteryLevel = 0;
    /**
     * Address taken from an NFC launch intent or from the extra the splash or licence screen
     * passes back. It stays set until tryAcquireNfcGuard forwards it.
     */
    private String nfcMacAddress = null;
    private boolean showRegistrationGuide = false;
    /**
     * Registered only while a battery read is outstanding, and null otherwise. startCameraSearch,
     * onPause and BleReadReceiver itself unregister it and clear the field, so it is never
     * unregistered twice.
     */
    private BaseActivity.BleEventReceiver bleReadReceiver = null;
    private BaseActivity.BleEventReceiver externalUpdateReceiver = null;
    public AsyncTask<Void, Void, Void> backgroundTask;
    /**
     * Set at the end of each onResume from PairingHistory. When true, a successful connect
     * completion opens the finish screen.
     */
    private boolean pairingCompleted = false;
    private boolean activityPaused = false;
    /**
     * These three hold the values read by the latest refreshStatusViews: the connection state, the
     * service status used as import state, and the transfer level 0, 1 or 2, or -1.
     */
    private int connectionState;
    private int importState;
    private int importProgressLevel;
    /**
     * Upload queue used by uploadNextFile, which always takes the head entry.
     */
    private List<File> pendingFiles = new ArrayList<>();

    /**
     * Enables the auto import, location sync and time sync rows only while the connection state is
     * non-zero, and disables them at state 0. It is called after each connect attempt and on every
     * resume.
     */
    private void reqDisconnectCamera() {
        boolean __tmpCond0;
        __tmpCond0 = false;
        if (getConnectionState() != 0) {
             __tmpCond0 = true;
        } 
        ViewVisibilityUtil.setEnabled(this.findViewById(R.id.layout_autoImport), __tmpCond0);
        ViewVisibilityUtil.setEnabled(this.findViewById(R.id.layout_locationSync), __tmpCond0);
        ViewVisibilityUtil.setEnabled(this.findViewById(R.id.layout_timeSync), __tmpCond0);
    }
    
    /**
     * Starts the looping animation in the foreground image of the status view. updateStatusAnim
     * draws the state icon as the background of the same view, so both show at once.
     */
    private void reqBTPairing() {
        ImageView imageView_statusAnim;
        imageView_statusAnim = (ImageView) this.findViewById(R.id.imageView_statusAnim);
        if (imageView_statusAnim == null) {
             return;
        } 
        AnimationDrawable d = ((AnimationDrawable)imageView_statusAnim.getDrawable());
        // Only an empty image is loaded fresh. After reqReConnectCamera cleared it, the next call
        // loads import_anim again and sets it to loop instead of playing once.
        if (d == null) {
            imageView_statusAnim.setImageResource(R.drawable.import_anim);
            d = ((AnimationDrawable)imageView_statusAnim.getDrawable());
            d.setOneShot(false);
        } 
        d.start();
    }

    /**
     * Stops the import animation and removes it from the foreground. The background state icon is
     * left as it is.
     */
    private void reqReConnectCamera() {
        ImageView imageView_statusAnim = (ImageView) this.findViewById(R.id.imageView_statusAnim);
        if (imageView_statusAnim == null) {
            return;
        }
        AnimationDrawable d = ((AnimationDrawable)imageView_statusAnim.getDrawable());
        if (d != null) {
            d.stop();
            imageView_statusAnim.setImageDrawable(null);
        }
    }

    /**
     * Hides the Wi-Fi switch button. refreshStatusViews calls this at the end of every refresh, so
     * the button stays gone after each redraw.
     */
    private void reqReStartCameraConnectList() {
        Button button = (Button) this.findViewById(R.id.button_switchToWifi);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the non-cancelable "Wi-Fi for movies" notice only when isCapabilityFlagSet reports
     * true. Otherwise it does nothing.
     */
    private void reqDisconnectPTP() {
        if(isCapabilityFlagSet()) {
             this.reqStopPtpService();
        } 
    }
    
    @Override
    public final void onConnectCamera(Boolean result) {
        super.onConnectCamera(result);
        this.reqDisconnectCamera();
    }
    
    /**
     * Sends the head of pendingFiles to the service as one upload item and returns true when
     * putValues answers 20001. It returns false when there is no service, the queue is empty, the
     * call fails remotely, or the answer differs.
     */
    private Boolean uploadNextFile() {
        Boolean retValue = false;
        File file = null;
        if(backgroundService == null) {
             return retValue;
        } 
        try {
        if(this.pendingFiles.size() > 0) {
             file = (this.pendingFiles.get(0));
            // The file leaves the queue before the upload is requested. If putValues fails, that
            // file is not tried again, and the next 20010 success notice moves on to the following
            // entry.
            this.pendingFiles.remove(file);
            // The size is cast to int, and the last-modified time in milliseconds is passed as a
            // decimal string for both time fields.
            UploadItem mgr = new UploadItem(file, file.getName(), ((int)file.length()), Long.toString(file.lastModified()), Long.toString(file.lastModified()), false);
            Map map = new HashMap();
            map.put("NkLNisApiItemInfo", mgr);
            int ret;
            ret = this.backgroundService.putValues(map);
            // Any return code other than 20001 shows an OK-only dialog with a fixed message, and
            // the file stays dropped.
            if(ret != 20001) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("reqNisUploadImage呼び出しに失敗しました");
                builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
                DialogOrientationLock.showLockedDialog(builder, this);
            } 
            else {
                retValue = true;
            } 
        } 
        } catch (final RemoteException ex) {
            ErrorLog.logStackTrace("ConnectionTop", ex);
        } 
        return retValue;
    }
    
    /**
     * Runs a 3-second wait off the UI thread, then on the UI thread asks the service for a BLE
     * read when the connection state is 1. The answer arrives later as a broadcast handled by
     * BleReadReceiver. onResume and UpdateExternalDeviceReceiver start it, and onPause cancels it
     * through backgroundTask.
     */
    protected final void startCameraSearch() {
        this.backgroundTask = new AsyncTask<Void, Void, Void>() {
            private boolean cancelled = false;
            
            private Void doSleep() {
                try {
                    Thread.sleep(3000L);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Void doInBackground(Void... params) {
                return doSleep();
            }
            @Override
            protected void onPostExecute(Void result) {
                // Nothing is requested when the service is unbound, or when its state is anything
                // but 1. A RemoteException leaves os at 0, which also ends here.
                if(app.backgroundService == null) {
                     return;
                } 
                int os = 0;
                try {
                    os = app.backgroundService.getConnectionState();
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }
                if(!(os == 1)) {
                     return;
                } 
                // A repeated search, such as one from an external-device trigger, replaces the
                // earlier receiver. Unregistering it first keeps a single registration.
                if (bleReadReceiver != null) {
                    unregisterReceiver(bleReadReceiver);
                }
                bleReadReceiver = (new BleReadReceiver());
                IntentFilter intentFilter2 = new IntentFilter();
                intentFilter2.addAction("act_service_notify_ble_read_characteristics");
                registerReceiver(bleReadReceiver, intentFilter2);
                // suppressEvents stays true until BleReadReceiver gets data or onPause clears it.
                suppressEvents = true;
                try {
                    ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString("00002A19-3DD4-4255-8D62-6DC7B9BD5561"));
                    // cancelled is set by onCancelled, so a cancel that lands before this point
                    // skips the request even though the receiver is already registered.
                    if(cancelled == false) {
                         app.backgroundService.isDeviceKnown(parcelUuid);
                    } 
                }
                catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected void onCancelled() {
                cancelled = true;
            }
        };
        backgroundTask.execute();
    }
    
    private static void updateStatusBackground(ImageView imageView, int resource) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(resource);
    }
    
    /**
     * Shows the battery percentage and icon only for connection states 1, 3 and 4, and hides both
     * for all others. The refreshStatusViews flags arrive as isTutorialActive, which suppresses
     * the low-battery animation, and isNullActivity, which chooses a fresh query over the cached
     * level.
     */
    private void updateBatteryIcons(int state, boolean isTutorialActive, boolean isNullActivity) {
        int n;
        // Query the service only when requested, otherwise reuse the last received level
        if (isNullActivity) {
            // reqCloseSession returns -1 without a service or on a remote failure. Then the text
            // is hidden, and the icon is made visible but keeps whatever image it had, since no
            // range matches -1.
            n = reqCloseSession();
        } else {
            n = batteryLevel;
        }
        final TextView viewById = (TextView) this.findViewById(R.id.textView_battery);
        if (viewById != null) {
            if (state != 1 && state != 3 && state != 4) {
                viewById.setVisibility(View.INVISIBLE);
            } else if (n > 0) {
                viewById.setVisibility(View.VISIBLE);
                viewById.setText(n + "%");
            } else {
                viewById.setVisibility(View.INVISIBLE);
            }
        }
        final ImageView imageView = (ImageView) this.findViewById(R.id.imageView_battery);
        if (imageView != null) {
            if (state != 1 && state != 3 && state != 4) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = null;
                // Level 0 clears the image. Levels 1 to 10 loop no_battery_anim, but only when
                // isTutorialActive is false. With it true, the previous image remains.
                if (n == 0) {
                    imageView.setImageDrawable(null);
                } else if (0 < n && n <= 10) {
                    if (!isTutorialActive) {
                        imageView.setImageResource(R.drawable.no_battery_anim);
                        animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        animationDrawable.setOneShot(false);
                    }
                } else if (10 < n && n <= 20) {
                    imageView.setImageResource(R.drawable.t1_13);
                } else if (20 < n && n <= 40) {
                    imageView.setImageResource(R.drawable.t1_12);
                } else if (40 < n && n <= 60) {
                    imageView.setImageResource(R.drawable.t1_11);
                } else if (60 < n && n <= 80) {
                    imageView.setImageResource(R.drawable.t1_10);
                } else if (80 < n && n <= 100) {
                    imageView.setImageResource(R.drawable.t1_9);
                }
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
            }
        }
    }
    
    /**
     * n only chooses visibility: 0 hides the text. The text itself comes from getStatusText with a
     * fresh getConnectionState call and the given import state n2.
     */
    private void updateStatusText(final int n, final int n2) {
        final TextView viewById = (TextView) this.findViewById(R.id.textView_status);
        if (viewById != null) {
            if (n == 0) {
                viewById.setVisibility(View.GONE);
            } else {
                viewById.setVisibility(View.VISIBLE);
                viewById.setText(this.getStatusText(this.getConnectionState(), n2));
            }
        }
    }
    
    /**
     * Sets the state icon as the background of the status view: t1_5 for state 2, t1_6 for states
     * 1 and 3, and t1_7 for state 4. Any other state, including 0, hides the whole view, and with
     * it any running import animation.
     */
    private void updateStatusAnim(int n) {
        final ImageView imageView = (ImageView) this.findViewById(R.id.imageView_statusAnim);
        if (imageView != null) {
            switch (n) {
                default: {
                    imageView.setVisibility(View.GONE);
                    break;
                }
                case 2: {
                    updateStatusBackground(imageView, R.drawable.t1_5);
                    break;
                }
                case 1:
                case 3: {
                    updateStatusBackground(imageView, R.drawable.t1_6);
                    break;
                }
                case 4: {
                    updateStatusBackground(imageView, R.drawable.t1_7);
                    break;
                }
            }
        }
    }
    
    /**
     * The camera image shows only at connection state 0. updateConnectButton follows the same
     * rule, and updateNextIcon is its inverse.
     */
    private void updateCameraIcon(final int n) {
        final View viewById = this.findViewById(R.id.imageView_camera);
        if (viewById != null && viewById instanceof ImageView) {
            final ImageView imageView = (ImageView)viewById;
            if (n == 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
    
    private void updateNextIcon(final int n) {
        final View viewById = this.findViewById(R.id.imageView_next);
        if (viewById != null && viewById instanceof ImageView) {
            final ImageView imageView = (ImageView)viewById;
            if (n == 0) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void updateConnectButton(final int n) {
        final View viewById = this.findViewById(R.id.button_connect);
        if (viewById != null && viewById instanceof Button) {
            final Button button = (Button)viewById;
            if (n == 0) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * State 0 uses the disabled background, and any other state uses the normal one.
     */
    private void updateContentsBackground(final int n) {
        final View viewById = this.findViewById(R.id.RelativeLayout_connectionContents);
        if (viewById != null && viewById instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup)viewById;
            if (n == 0) {
                group.setBackgroundResource(R.drawable.t1_15_disable);
            } else {
                group.setBackgroundResource(R.drawable.t1_15);
            }
        }
    }

    /**
     * Level 1 from unregisterStateReceiver shows t1_17 and level 2 shows t1_18. Levels 0 and -1
     * clear the icon.
     */
    private void updateImportFilesIcon(final int n) {
        final ImageView imageView = (ImageView) this.findViewById(R.id.imageView_canImportFiles);
        if (imageView != null) {
            switch (n) {
                default: {
                    imageView.setImageDrawable(null);
                    break;
                }
                case 1: {
                    imageView.setImageResource(R.drawable.t1_17);
                    break;
                }
                case 2: {
                    imageView.setImageResource(R.drawable.t1_18);
                    break;
                }
            }
        }
    }
    
    /**
     * At any non-zero state the text is filled with getServiceString(2), the same value used as
     * the camera name for the Wi-Fi prompt and the finish screen.
     */
    private void updateCameraText(final int n) {
        final TextView textView = (TextView)this.findViewById(R.id.textView_camera);
        if (textView != null) {
            if (n == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(this.getServiceString(2));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any stored value above 0 reads as ON, while location and time sync in onResume read ON only
     * for exactly 1. Example: a stored 2 shows ON here but would show OFF for those two rows.
     */
    private void updateAutoImportItem() {
        String on = getString(R.string.IDS_COMMON_ON);
        String off = getString(R.string.IDS_COMMON_OFF);
        String s = getIntPref("act_key_auto_import_picture") <= 0 ? off : on;
        ViewGroup group = (ViewGroup) findViewById(R.id.layout_autoImport);
        ((ImageView) group.findViewById(R.id.imageView_icon)).setImageResource(R.drawable.t1_1);
        ((TextView) group.findViewById(R.id.textView_item1)).setText(getString(R.string.IDS_UI_T1_AUTO_TRANSPORT));
        ((TextView) group.findViewById(R.id.textView_item2)).setText(s);
    }

    /**
     * Redraws with both flags true, so a fresh battery query runs and the low-battery animation is
     * left out. Only a failed request adds the M_733 dialog.
     */
    @Override
    public final void completeRequest(final boolean b) {
        super.completeRequest(b);
        this.refreshStatusViews(true, true);
        if (!b) {
            final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder((Context)this);
            alertDialog$Builder.setMessage(R.string.M_733);
            alertDialog$Builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                }
            });
            DialogOrientationLock.showLockedDialog(alertDialog$Builder, this);
        }
    }

    @Override
    public final void onReconnectComplete(final boolean b) {
        super.onReconnectComplete(b);
        // Turns retention back on, which startConnectCamera turned off before connecting.
        setRetainConnection(true);
    }

    @Override
    public final void onConnectCameraCompletion(final Boolean result) {
        super.onConnectCameraCompletion(result);
        setRetainConnection(true);
        // A failed connect shows the pairing-failed dialog and clears both pairing flags through
        // resetPairing, then returns before the guide or finish screen.
        if (!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_ALERT_FAIL_PAIRING);
            builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            DialogOrientationLock.showLockedDialog(builder, this);
            resetPairing();
            return;
        }
        // The guide is shown once: the flag is cleared before the dialog opens, and its OK button
        // leads to reqDisconnectPTP. The finish screen below can still open in the same call.
        if (showRegistrationGuide) {
            showRegistrationGuide = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.IDS_ALERT_GUIDE_FOR_REGISTRATION);
            builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    ConnectionTopActivity.this.reqDisconnectPTP();
                }
            });
            DialogOrientationLock.showLockedDialog(builder, this);
        }
        if (pairingCompleted) {
            NkLConnectFinishActivity.launch(this, getServiceString(2));
        }
    }

    /**
     * After a failed pairing neither the registration guide nor the finish screen is due.
     */
    private void resetPairing() {
        showRegistrationGuide = false;
        pairingCompleted = false;
    }

    /**
     * Returns the transfer count worked out as getRate minus the sum of getQuality and getChannel,
     * read only while isOpen is true. Example: 12 - (7 + 2) = 3. Without a service, with it
     * closed, or on a RemoteException, the result is 0.
     */
    private int reqResumePtpService() {
        int n = 0;
        if (backgroundService != null) {
            try {
                if (backgroundService.isOpen()) {
                    n = backgroundService.getRate() - (backgroundService.getQuality() + backgroundService.getChannel());
                    new StringBuilder("getTransferCandidateCount getAutoTransferAllNum:").append(backgroundService.getRate());
                    new StringBuilder("getTransferCandidateCount getAutoTransferCompNum:").append(backgroundService.getQuality());
                    new StringBuilder("getTransferCandidateCount getAutoTransferFailedNum:").append(backgroundService.getChannel());
                }
            } catch (RemoteException ex) {
                ErrorLog.logStackTrace("ConnectionTop", ex);
            }
        }
        return n;
    }

    /**
     * Buckets the count from reqResumePtpService: 0 to 2 give 0, 3 to 9 give 1, and 10 or more
     * give 2. A negative count stays -1. Example: a count of 5 gives 1, which draws t1_17.
     */
    private int unregisterStateReceiver() {
        int n = -1;
        int n2 = this.reqResumePtpService();
        if (0 <= n2 && n2 < 3) {
            n = 0;
        } else if (3 <= n2 && n2 < 10) {
            n = 1;
        } else if (10 <= n2) {
            n = 2;
        }
        return n;
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, and its OK button only closes it.
     */
    private void reqStopPtpService() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.IDS_ALERT_WIFI_FOR_MOVIE);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        DialogOrientationLock.showLockedDialog(dialog, this);
    }

    /**
     * Battery level straight from the service, with -1 as the "unknown" value that
     * updateBatteryIcons hides.
     */
    private int reqCloseSession() {
        if (backgroundService != null) {
            try {
                return backgroundService.getBatteryLevel();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }

        return -1;
    }

    /**
     * Service status used as the import state: 0 stops the import animation, 1 and 2 pick the
     * image or video progress text, and -1 means no service or a remote failure.
     */
    private int reqConnectWiFi() {
        if (backgroundService != null) {
            try {
                return backgroundService.getStatus();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }

        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // During first pairing, the camera index is reset to getCurrentIndex on every resume.
        // onCreate sets it to 0.
        if (FirstPairingExtra.isFirstPairing(this)) {
            setCameraIndex(getCurrentIndex());
        }
        activityPaused = false;
        if (app.backgroundService != null) {
            try {
                // Any exception from these service calls is logged, and the refresh below still
                // runs on whatever the service returns.
                app.backgroundService.setOptions(false, false);
                app.backgroundService.getConnectionStatus();
            } catch (Exception e) {
                ErrorLog.logStackTrace("ConnectionTop", e);
            }
        }
        // Both flags true: a fresh battery query and no low-battery animation.
        this.refreshStatusViews(true, true);

        Button switchButton = (Button) findViewById(R.id.button_switchToWifi);
        if (switchButton != null) {
            // The listener is attached on every resume and replaces the previous one.
            // refreshStatusViews has already hidden the button by this point.
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String cameraName = ConnectionTopActivity.this.getServiceString(2);
                    // The Wi-Fi prompt appears only when a camera name is available. The switch
                    // itself starts only if the service accepts the stop of PTP.
                    if (cameraName != null && cameraName.length() != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionTopActivity.this);
                        builder.setMessage(ConnectionTopActivity.this.getString(R.string.IDS_ALERT_NEED_WIFI, cameraName) + "\n\n"
                                + ConnectionTopActivity.this.getString(R.string.IDS_ALERT_WIFI_FOR_MOVIE));
                        builder.setPositiveButton(R.string.IDS_COMMON_YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                ConnectionTopActivity.this.startChangingWiFi();
                            }
                        });
                        // No and cancel only close the prompt. Only Yes calls startChangingWiFi.
                        builder.setNegativeButton(R.string.IDS_COMMON_NO, null);
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                            }
                        });
                        DialogOrientationLock.showLockedDialog(builder, ConnectionTopActivity.this);
                    }
                }
            });
        }

        this.updateAutoImportItem();

        String on = getString(R.string.IDS_COMMON_ON);
        String off = getString(R.string.IDS_COMMON_OFF);
        // Location and time sync show ON only when the stored value is exactly 1.
        String locationText = getIntPref("act_key_sync_position_to_camera") != 1 ? off : on;
        ViewGroup locationGroup = (ViewGroup) findViewById(R.id.layout_locationSync);
        ((ImageView) locationGroup.findViewById(R.id.imageView_icon)).setImageResource(R.drawable.t1_2);
        ((TextView) locationGroup.findViewById(R.id.textView_item1)).setText(getString(R.string.I_4568));
        ((TextView) locationGroup.findViewById(R.id.textView_item2)).setText(locationText);

        String on2 = getString(R.string.IDS_COMMON_ON);
        String off2 = getString(R.string.IDS_COMMON_OFF);
        String timeText = getIntPref("act_key_sync_time_to_camera") != 1 ? off2 : on2;
        ViewGroup timeGroup = (ViewGroup) findViewById(R.id.layout_timeSync);
        ((ImageView) timeGroup.findViewById(R.id.imageView_icon)).setImageResource(R.drawable.t1_3);
        ((TextView) timeGroup.findViewById(R.id.textView_item1)).setText(getString(R.string.IDS_UI_T1_SYNC_TIME));
        ((TextView) timeGroup.findViewById(R.id.textView_item2)).setText(timeText);

        ((ViewGroup) findViewById(R.id.layout_autoImport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(ConnectionTopActivity.this, AutoImportActivity.class);
                ConnectionTopActivity.this.startActivity(intent);
            }
        });
        ((ViewGroup) findViewById(R.id.layout_locationSync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Whether the pref exists, not its value, decides the target: the terms screen
                // while the key is present, and the settings screen once it is gone.
                Intent intent = ConnectionTopActivity.this.hasPref("act_key_is_first_time_location_sync")
                        ? new Intent(ConnectionTopActivity.this, LocationTermsOfServiceActivity.class)
                        : new Intent(ConnectionTopActivity.this, LocationSyncSettingsActivity.class);
                ConnectionTopActivity.this.startActivity(intent);
            }
        });
        ((ViewGroup) findViewById(R.id.layout_timeSync)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(ConnectionTopActivity.this, TimeSyncSettingsActivity.class);
                ConnectionTopActivity.this.startActivity(intent);
            }
        });

        this.reqDisconnectCamera();
        setNfcEnabled(true);

        // The task is started on every resume, and onPause cancels it. Because it waits 3 seconds,
        // a pause within that time means no battery read is sent.
        this.startCameraSearch();

        // onPause unregisters this receiver and clears the field, so a fresh one is made and
        // registered on each resume, keeping a single registration.
        if (this.externalUpdateReceiver == null) {
            this.externalUpdateReceiver = (new UpdateExternalDeviceReceiver());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belvelia.snapbridge.sb360170.UpdateExternalDeviceTriger");
        this.registerReceiver(this.externalUpdateReceiver, intentFilter);

        bleState.isPending = false;
        bleState.isRunning = true;

        // Read on every resume, so the finish screen after a connect depends on the pairing
        // history at the last resume.
        this.pairingCompleted = PairingHistory.isLastPairingDateEmpty(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isBluetoothEnabled()) {
            requestBluetoothEnable(null);
        }

        // A carried address is forwarded now. Only without one is location permission requested,
        // and only when a camera name is stored.
        if (this.nfcMacAddress != null) {
            this.tryAcquireNfcGuard();
        } else if (hasNfcCameraName()) {
            requestLocationPermission(null);
        }

        updateGalleryBadge();
    }

    @Override
    public final Boolean startConnectCamera() {
        // Connection retention is turned off while connecting. onReconnectComplete and
        // onConnectCameraCompletion turn it back on.
        setRetainConnection(false);

        return super.startConnectCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // backgroundTask is set by startCameraSearch in onResume. cancel(true) also interrupts the
        // 3-second sleep, whose exception is caught and printed.
        this.backgroundTask.cancel(true);
        setNfcEnabled(false);

        // Clearing the field and suppressEvents here matches what BleReadReceiver does after a
        // reading, so an unanswered read leaves no receiver behind.
        if (this.bleReadReceiver != null) {
            this.unregisterReceiver(this.bleReadReceiver);
            this.bleReadReceiver = null;
            this.suppressEvents = false;
        }

        if (this.externalUpdateReceiver != null) {
            this.unregisterReceiver(this.externalUpdateReceiver);
            this.externalUpdateReceiver = null;
        }

        bleState.isRunning = false;
    }

    /**
     * A tag start with an address hands over to the licence or splash screen below, so the splash
     * is not opened for the missing service first.
     */
    @Override
    protected boolean requiresBackgroundService() {
        return !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) || this.nfcMacAddress == null;
    }

    /**
     * An NFC launch that carries an address only hands over to the licence or splash screen and
     * finishes. Every other launch, including a tag with no readable address, builds this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Boolean processed = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {

                if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                    this.nfcMacAddress = readNfcAddress(intent);

                    // With no readable address, onNFCCameraNameCompletion is told of the failure,
                    // and since processed stays false the normal screen setup below still runs.
                    if (this.nfcMacAddress == null) {
                        this.onNFCCameraNameCompletion(Boolean.FALSE, null);
                    } else {
                        super.onCreate(savedInstanceState);

                        // Resets the first-start flag to 0 before the hand-off.
                        putIntPref("act_key_is_first_time_start", 0);
                        Intent startIntent;

                        if (!hasPref("key_licence_agreed")) {
                            // Licence agreement screen
                            startIntent = new Intent(getApplicationContext(), NkLLicenceActivity.class);
                        } else {
                            // Splash screen
                            startIntent = new Intent(getApplicationContext(), NkLSplashActivity.class);
                        }

                        if (this.nfcMacAddress != null) {
                            startIntent.putExtra("nkl_lunch_from_nfc_with_mac_address", this.nfcMacAddress);
                        }
                        // NEW_TASK with CLEAR_TOP starts the next screen from the application
                        // context and clears activities above an existing copy of it.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startIntent);
                        finish();

                        // processed makes onCreate return without the screen setup, because this
                        // instance has already called finish.
                        processed = true;
                    }
                }
            } else {
                // The address extra is read only when the intent has no action at all. Launches
                // with any other action leave nfcMacAddress null.
                this.nfcMacAddress = intent.getStringExtra("nkl_lunch_from_nfc_with_mac_address");
            }
        }
        if (processed == true) {
            return;
        }

        // The tab margins, the targets for tabs 2, 3 and 4, backToHome and lastServiceId are all
        // set before super.onCreate runs.
        storeMarginValues(R.drawable.tab_1a, R.drawable.tab_2b, R.drawable.tab_3b, R.drawable.tab_4b);
        setNavActivity(2, GalleryActivity.class);

        setNavActivity(3, CameraTopActivity.class);

        setNavActivity(4, EtcTopActivity.class);
        backToHome = true;
        lastServiceId = R.layout.activity_connection_top;

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_connection_top);

        // A first-pairing launch opens the finish screen straight away with the camera name from
        // getServiceString(2).
        if (FirstPairingExtra.isFirstPairing(this)) {
            NkLConnectFinishActivity.launch(this, getServiceString(2));
        }
        this.setCameraIndex(0);
        searchEnabled = Boolean.FALSE;
        setTitle(R.string.IDS_UI_T_TITLE_CONNECT);
        // The cached values start at 0 until the first refreshStatusViews in onResume overwrites
        // them.
        this.connectionState = 0;
        this.importState = 0;
        this.importProgressLevel = 0;

        ((ViewGroup)this.findViewById(R.id.RelativeLayout_connectionContents)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Connection settings open only once a camera name is stored. Taps before pairing
                // do nothing.
                if (hasNfcCameraName()) {
                    ConnectionTopActivity.this.startActivityForResult(new Intent((Context)ConnectionTopActivity.this, ConnectionSettingsActivity.class), 2);
                }
            }
        });

        final View viewById2 = this.findViewById(R.id.button_connect);
        if (viewById2 != null && viewById2 instanceof Button) {
            ((Button)viewById2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Intent intent = new Intent((Context)ConnectionTopActivity.this, PairingCameraSelectActivity.class);
                    intent.putExtra("PairingCalledActivity", ConnectionTopActivity.class.getSimpleName());
                    // Both this request and the settings one use request code 2, so
                    // onActivityResult treats returns from either screen alike.
                    ConnectionTopActivity.this.startActivityForResult(intent, 2);
                    ConnectionTopActivity.this.overridePendingTransition(R.anim.act_vertical_open_anim, R.anim.act_vertical_enter_anim);
                }
            });
        }
        ((Button)this.findViewById(R.id.button_testUpload)).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * For request code 2, a pending registration guide on a connected camera becomes the Wi-Fi
     * notice and is cleared. Any pending NFC address is then forwarded for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2 && showRegistrationGuide && this.getConnectionState() != 0) {
            this.reqDisconnectPTP();
            this.showRegistrationGuide = false;
        }
        tryAcquireNfcGuard();
    }

    // Hands a MAC address received via NFC over once, then clears it
    private void tryAcquireNfcGuard() {
        // Because the field is cleared after the first hand-off, the later calls from onStart,
        // onActivityResult and the dialog callbacks do nothing.
        if (this.nfcMacAddress != null) {
            this.forwardToService(this.nfcMacAddress);
            this.nfcMacAddress = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.tryAcquireNfcGuard();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.tryAcquireNfcGuard();
    }

    @Override
    public final boolean waitForBleHandle() {
        if(app.backgroundService != null){
            int status;
            try {
                status = app.backgroundService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed state query counts as state 0, so no handle is requested.
                status = 0;
            }
            if (status == 1 || status == 3 || status == 4) {
                try {
                    ParcelUuid uuid = new ParcelUuid(UUID.fromString("00002081-3DD4-4255-8D62-6DC7B9BD5561"));
                    // Retry up to five times until a handle is obtained
                    boolean result = false;
                    int count = 0;
                    while (!result) {
                        bleHandle = app.backgroundService.acquireHandle(uuid);
                        if (bleHandle != -1) {
                            result = true;
                            return true;
                        } else {
                            count++;
                            if (count <= 5) {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                return false;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The tab strip is rebuilt as a new fragment on each configuration change.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        final FragmentTransaction llc1 = this.getSupportFragmentManager().beginTransaction();

        SlidingTabFragment llc2 = new SlidingTabFragment();
        llc1.replace(R.id.tab_container, llc2);

        llc1.commitAllowingStateLoss();
    }

    @Override
    public final void onServiceNotify(final int n, final int n2, final int n3, final Object o) {
        super.onServiceNotify(n, n2, n3, o);
        switch (n) {
            default: {
                break;
            }
            // After the general refresh, the import animation is stopped and the import icon
            // cleared, whatever the service reported. The status text is then set with import
            // state 0, which is empty for connection states other than 0 and 2.
            case 10001: {
                this.refreshStatusViews(false, true);
                this.reqReConnectCamera();
                this.updateImportFilesIcon(0);
                this.updateStatusText(this.getConnectionState(), 0);
                break;
            }
            // Each successful upload notice (n2 == 0) starts the next queued file. A notice on an
            // empty queue shows a completion message, and a non-zero n2 shows an error message
            // followed by the object's text. Either message first closes the progress dialog.
            case 20010: {
                String s = null;
                if (n2 == 0) {
                    if (this.pendingFiles.size() > 0) {
                        this.uploadNextFile();
                    } else {
                        s = "Uploadが完了しました";
                    }
                } else {
                    s = "Uploadでエラーが発生しました" + String.valueOf(o);
                }
                if (s != null) {
                    this.dismissProgressDialog();
                    final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder((Context)this);
                    alertDialog$Builder.setMessage((CharSequence)s);
                    alertDialog$Builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                        }
                    });
                    DialogOrientationLock.showLockedDialog(alertDialog$Builder, this);
                }
                break;
            }
            case 20006:
            case 20034: {
                this.refreshStatusViews(false, true);
                this.updateGalleryBadge();
                break;
            }
            case 20027: {
                this.refreshStatusViews(false, true);
                break;
            }
            case 20032: {
                this.refreshStatusViews(false, true);
                break;
            }
            case 20033: {
                this.refreshStatusViews(false, true);
                break;
            }
            case 20035: {
                this.refreshStatusViews(false, true);
                this.updateGalleryBadge();
                break;
            }
            case 20046: {
                this.refreshStatusViews(false, true);
                break;
            }
            case 20047: {
                // Unlike the other codes, this one refreshes with both flags true, so it queries
                // the battery and leaves out the low-battery animation.
                this.refreshStatusViews(true, true);
                break;
            }
            case 20063: {
                this.refreshStatusViews(false, true);
                break;
            }
            case 20030:
            // These two codes only redraw the auto-import row.
            case 20064: {
                this.updateAutoImportItem();
                break;
            }
        }
    }

    /**
     * b goes to updateBatteryIcons as isTutorialActive and b2 as isNullActivity. The three service
     * reads are cached first, because the view updates below depend on them.
     */
    private void refreshStatusViews(final boolean b, final boolean b2) {
        this.connectionState = this.getConnectionState();
        this.importState = this.reqConnectWiFi();
        this.importProgressLevel = this.unregisterStateReceiver();
        this.updateStatusAnim(this.connectionState);
        this.updateNextIcon(this.connectionState);
        // Only import state 0 stops the animation. Any other value starts it, including -1 when
        // the service is missing.
        if (this.importState == 0) {
            this.reqReConnectCamera();
        } else {
            this.reqBTPairing();
        }
        this.updateImportFilesIcon(this.importProgressLevel);
        this.updateBatteryIcons(this.connectionState, b, b2);
        this.updateCameraText(this.connectionState);
        this.updateStatusText(this.connectionState, this.importState);
        this.updateCameraIcon(this.connectionState);
        this.updateConnectButton(this.connectionState);
        this.updateContentsBackground(this.connectionState);
        this.reqReStartCameraConnectList();
    }

    /**
     * Connection state 0 and any unknown import state give I_5129, and state 2 gives the not-BLE
     * text. For the other states the import state picks an empty string (0), image progress (1) or
     * video progress (2).
     */
    private String getStatusText(final int n, final int n2) {
        String s;
        if (n == 0) {
            s = this.getString(R.string.I_5129);
        } else if (n == 2) {
            s = this.getString(R.string.IDS_UI_T1_NOT_BLE);
        } else {
            switch (n2) {
                default: {
                    s = this.getString(R.string.I_5129);
                    break;
                }
                case 0: {
                    s = "";
                    break;
                }
                case 1: {
                    s = this.getString(R.string.IDS_UI_T1_IMPORT_IMG_PROGRESS);
                    break;
                }
                case 2: {
                    s = this.getString(R.string.IDS_UI_T1_IMPORT_VID_PROGRESS);
                    break;
                }
            }
        }
        return s;
    }

    /**
     * Restarts the battery search whenever the external-device trigger broadcast arrives.
     * Registered in onResume and unregistered in onPause.
     */
    public final class UpdateExternalDeviceReceiver extends BaseActivity.BleEventReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.belvelia.snapbridge.sb360170.UpdateExternalDeviceTriger")) {
                ConnectionTopActivity.this.startCameraSearch();
            }
        }
    }

    /**
     * Takes one battery reading per search: it stores the value, redraws without a new service
     * query, then unregisters itself and clears suppressEvents.
     */
    public final class BleReadReceiver extends BaseActivity.BleEventReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            String action = intent.getAction();
            if (action.equals("act_service_notify_ble_read_characteristics")) {
                UuidDataPacket packet = (UuidDataPacket) intent.getParcelableExtra("act_service_key_ble_read_characteristics");
                if (packet != null) {
                    byte[] data = packet.data;
                    if (data != null) {
                        // First byte of the characteristic holds the battery level
                        ConnectionTopActivity.batteryLevel = data[0];
                        // Both flags false: the cached level just stored is used instead of a
                        // fresh query, and the low-battery animation is allowed.
                        ConnectionTopActivity.this.refreshStatusViews(false, false);
                        if (ConnectionTopActivity.this.bleReadReceiver != null) {
                            ConnectionTopActivity.this.unregisterReceiver(ConnectionTopActivity.this.bleReadReceiver);
                        }
                        ConnectionTopActivity.this.bleReadReceiver = null;
                        ConnectionTopActivity.this.suppressEvents = false;
                    }
                }
            }
        }
    }
}
