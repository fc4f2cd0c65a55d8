/*
 * Base activity that receives notifications through a NotifyHandler and passes each one to
 * onServiceNotify. onStart creates and registers the handler if none exists, then lifts any
 * suspension. onStop suspends it with queuing off, so messages arriving while stopped are dropped,
 * and finish and onDestroy unregister and drop it. The handler can also queue messages while
 * suspended and deliver them in order on flushPending. The background service interface, copied
 * from the application object in onCreate, is used to send a firmware information request built
 * from app, locale and camera details.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.belvelia.snapbridge.cmruact.ui.background.BleDeviceHolder;
import com.belvelia.snapbridge.cmruact.ui.background.BleState;
import com.belvelia.snapbridge.cmruact.ui.background.CameraEntry;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class NkLBackgroundServiceNotifyActivity extends BaseActivity {



    private NotifyHandler notifyHandler = null;
    protected Boolean defaultEnabled = Boolean.TRUE;
    protected static final Boolean falseValue = Boolean.FALSE;
    protected ILSBackgroundService backgroundService = null;
    @Override
    protected final boolean isKeySupported(String key) {
        return super.isKeySupported(key);
    }
    /**
     * Returns TRUE only when Build.MANUFACTURER equals "unknown" exactly, case included.
     */
    protected static Boolean isUnknownManufacturer()
    {
        if (Build.MANUFACTURER.equals("unknown")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Called on the thread that created the handler for each delivered message, with its what,
     * arg1, arg2 and obj; subclasses override it to react, and the base version takes no action.
     */
    public void onServiceNotify(int msgNo, int param1, int param2, Object data)
    {

        new StringBuilder("class=").append(getClass().getSimpleName()).append(" onBackgroundServiceNotify: code = ")
                .append(msgNo).append(", result = ").append(param1).append(", result2 = ").append(param2);
    }

    /**
     * true queues messages while suspended and false drops them; either way the handler stays
     * suspended until resumeHandler. Does nothing when no handler exists.
     */
    protected final void setForegroundDispatch(boolean suspend)
    {
        if (notifyHandler != null) {
            notifyHandler.setSuspended(suspend);
        }
    }

    @Override
    public final int getConnectionState() {
        return super.getConnectionState();
    }

    @Override
    protected final void saveBoolSetting(String key, boolean value) {
        super.saveBoolSetting(key, value);
    }

    @Override
    public void finish() {

        // Unregisters the handler before finishing; the later call in onDestroy then does nothing
        // because the field is already null.
        proceedWithLocation();
        super.finish();
    }
    protected final Boolean postNfcTagEvent()
    {
        // TRUE while a handler is installed.
        return notifyHandler != null;
    }
    /**
     * Creates and registers a NotifyHandler when none exists; returns TRUE only when one was
     * created, FALSE when one was already present.
     */
    protected final Boolean hasLocationPermission() {
        Boolean result = Boolean.FALSE;
        if (notifyHandler == null) {
            result = Boolean.TRUE;
            notifyHandler = new NotifyHandler(this);
            setHandler(notifyHandler);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // backgroundService is copied from the application here, so sendFirmwareRequest depends on
        // onCreate having run.
        backgroundService = app.backgroundService;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        proceedWithLocation();
        notifyHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: the handler must exist before resumeHandler unsuspends it and flushes or
        // clears anything held while stopped.
        hasLocationPermission();
        resumeHandler();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Passing false means notifications arriving while stopped are discarded rather than
        // queued.
        setForegroundDispatch(false);
    }

    /**
     * Unregisters and drops the handler; returns TRUE only if one was removed.
     */
    protected final Boolean proceedWithLocation() {
        Boolean result = Boolean.FALSE;
        if (notifyHandler != null) {
            result = Boolean.TRUE;
            clearHandler(notifyHandler);
            notifyHandler = null;
        }
        return result;
    }

    @Override
    public final String getServiceString(final int pid) {
        return super.getServiceString(pid);
    }

    protected final void resumeHandler()
    {
        if (notifyHandler != null) {
            notifyHandler.flushPending();
        }
    }

    /**
     * Notification instance.
     */
    static final class  NotifyHandler extends Handler {
        private final WeakReference<Activity> activityRef;
        private boolean queueWhileSuspended;
        /**
         * Copies of messages held while suspended with queuing on, delivered oldest first.
         */
        private final Vector<Message> pendingMessages = new Vector<Message>();
        private boolean suspended;
        public NotifyHandler(final Activity activity) {
            super();
            this.activityRef = new WeakReference<Activity>(activity);
        }
        private void deliverMessage(final Message msg)
        {
            NkLBackgroundServiceNotifyActivity activity = (NkLBackgroundServiceNotifyActivity)activityRef.get();
            // If the activity is gone, the message is dropped.
            if (activity != null) {
                activity.onServiceNotify(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }

        public final void flushPending()
        {
            suspended = false;
            // Queued messages are delivered in arrival order; if queuing was off, the queue is
            // emptied unread.
            if (queueWhileSuspended) {
                queueWhileSuspended = false;
                while(pendingMessages.size() > 0) {
                    Message msg = pendingMessages.elementAt(0);
                    pendingMessages.removeElementAt(0);
                    this.deliverMessage(msg);
                }
            } else {
                pendingMessages.clear();
            }
        }

        public final void setSuspended(boolean suspend) {
            // Every call suspends; the argument only chooses between queueing and dropping.
            suspended = true;
            queueWhileSuspended = suspend;
        }

        @Override
        public final void handleMessage(final Message msg) {


            if (suspended) {
                if (queueWhileSuspended) {
                    // A copy is stored because the Looper recycles the original Message once
                    // handleMessage returns.
                    Message copy = new Message();
                    copy.copyFrom(msg);
                    pendingMessages.add(copy);
                }
            } else {
                this.deliverMessage(msg);
            }
        }
    }


    protected final boolean sendFirmwareRequest() {
        try {
            BleDeviceHolder req = new BleDeviceHolder();

            String TAG = "BKServiceNotifyActivity";
            PackageManager pm = this.getPackageManager();
            // The version name stays empty if the package lookup fails, and the request is still
            // sent.
            String appMain = "";
            try {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                appMain = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLog.logStackTrace(TAG,e);
            }
            Locale locale = Locale.getDefault();
            // locale.getLanguage() gives the language code alone (e.g. "en"), while toString()
            // also adds the country (e.g. "en_US").
            String language = Locale.getDefault().toString();

            BleState info = new BleState("SnapBridge360", appMain, locale.getLanguage(),
                    "Android", android.os.Build.VERSION.RELEASE, language);
            // Service labels 2 and 5 are used as the camera model and serial; the request is
            // abandoned with false when either is null or empty.
            String model = backgroundService.getLabel(2);
            if (model == null || model.length() == 0) {
                return false;
            }
            String serial = backgroundService.getLabel(5);
            if (serial == null || serial.length() == 0) {
                return false;
            }
            CameraEntry[] entry = {new CameraEntry(model, "",  serial, "")};
            req.info = info;
            req.entries = entry;
            new StringBuilder(" request Data = ").append(info.language).append("  ,  ").append(info.appName)
                    .append("  ,  ").append(info.appVersion).append("  ,  ").append(info.locale).append("  ,  ")
                    .append(info.osName).append("  ,  ").append(info.osVersion).append("  ,  ")
                    .append(entry[0].firmwareVersion).append("  ,  ").append(entry[0].productName);

            // The request goes to the service as a single-entry map keyed by the action name.
            Map call = new HashMap();
            call.put("act_NkLNISParameterGetLatestFirmwareInfo", req);
            backgroundService.putValues(call);

        } catch (RemoteException e) {
            // A RemoteException from the service is logged and reported as false.
            String TAG = "BKServiceNotifyActivity";
            ErrorLog.logStackTrace(TAG,e);
            return false;
        }

        return true;
    }

}
