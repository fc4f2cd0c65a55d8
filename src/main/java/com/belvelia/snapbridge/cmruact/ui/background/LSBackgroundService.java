package com.belvelia.snapbridge.cmruact.ui.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.ServiceActionReceiver;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.nis.CommunicationListener;
import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The background service: owns the BLE, PTP and NIS worker threads and the state machine that
 * joins them. Every request, reply and notification goes through the one Handler as a Message;
 * MsgIdCodeTable picks its handler by the main state.
 */
public class LSBackgroundService extends Service implements CommunicationListener, ServiceActionReceiver.ServiceEventListener {
    /** BLE worker (camera link and pairing). */
    CameraPairing bleManager;
    /** PTP worker (transfers). */
    TransferController ptpManager;
    /** NIS worker (server requests). */
    DeviceCheckRequest nisManager;
    /** The camera session; the same object under both names. */
    BackgroundCameraController transferSession;
    BackgroundCameraController cameraSession;
    /** The server facade. */
    NisResponseHandler nisClient;
    NkLWiFiHelperService wifiHelperService;
    Intent wifiServiceIntent;
    final ServiceBinder serviceBinder = new ServiceBinder();
    final com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings transferStatus =
            new com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings();

    /** Column of MsgIdCodeTable. */
    final ServiceState mainState = new ServiceState();
    /** Column of ResponseTable (server). */
    final ServiceState nisState = new ServiceState();
    /** Column of EventTable2 (PTP). */
    final ServiceState ptpState = new ServiceState();
    /** Column of EventCodeTable (BLE). */
    final ServiceState transferState = new ServiceState();

    List<String> cameraList = new ArrayList<>();
    Timer dailyTimer;
    DailyTimerTask dailyTask;
    BluetoothAdapter bluetoothAdapter;

    boolean autoConnect;
    boolean autoScanDone;
    boolean autoTransferListWait;
    boolean backgroundNotifyEnabled = true;
    boolean bleDisconnectGui;
    boolean cameraReady;
    boolean connectRetain;
    boolean connecting;
    boolean discoveryFinished;
    boolean importRunning;
    boolean noPendingImages;
    boolean pairingPending;
    boolean pending65543;
    boolean pending65544;
    boolean pending65545;
    boolean pendingRefresh;
    boolean retryConnectAbortFlag;
    boolean storageShortage;
    boolean transferPending;
    /** Hours between "auto transfer still running" alarms. */
    int alarmIntervalHours = 1;
    int batteryLevel = 100;
    int cameraCount;
    int cameraCountBackup;
    /** 0 none, 1 a connect retry asked by the screens, 2 a reconnect. */
    int connectRetryFlag;
    /** 1 Wi-Fi, 2 Bluetooth. */
    int connectRoute = 1;
    int timerPassCount;
    int waitRoute;
    String pairedDeviceName;

    /** Timeouts of the BLE auto-connect, as BLE notifications. */
    private static final long PAIRING_INTERVAL_MS = 30000L;
    private static final long NOTIFICATION_TIMEOUT_MS = 60000L;
    private static final long CONNECT_WAIT_MS = 30000L;
    private static final long AUTO_TRANSFER_INTERVAL_MS = 60000L;
    private static final long BT_PAIRING_TIMEOUT_MS = 60000L;
    private static final long TIME_SYNC_INTERVAL_MS = 3600000L;

    private Handler handler;
    private final ArrayList<ILSBackgroundServiceCallback> callbacks = new ArrayList<>();
    private ServiceActionReceiver wifiReceiver;
    private BroadcastReceiver alarmRelay;
    private final ServiceConnection wifiConnection = new WifiConnection();
    private Bundle notificationExtras;
    private final Runnable pairingTimer = new Poster(65555);
    private final Runnable notificationTimer = new Poster(65556);
    private final Runnable connectWaitTimer = new Poster(65540);
    private final Runnable autoTransferTimer = new Poster(65545);
    private final Runnable btPairingTimer = new Poster(65540);
    private final Runnable timeSyncTimer = new Poster(65544);

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ServiceHandler(Looper.getMainLooper());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        autoConnect = getIntPref("act_key_auto_connect") != 0;
        bleManager = new CameraPairing(this, ServiceType.NKL_BLESERVICE);
        ptpManager = new TransferController(this, ServiceType.NKL_PTPSERVICE);
        nisManager = new DeviceCheckRequest(this, ServiceType.NKL_NISSERVICE);
        transferSession = cameraSession = new BackgroundCameraController(this);
        transferSession.messageHandlers = new ArrayList<>();
        transferSession.messageHandlers.add(handler);
        nisClient = new NisResponseHandler(this, this);
        wifiServiceIntent = new Intent(this, NkLWiFiHelperService.class);
        registerReceivers();
        bleManager.takeEvent();
        bleManager.start();
        ptpManager.start();
        nisManager.start();
        // The BLE worker answers requests from column 1 on; the PTP worker leaves column 0 once
        // its Wi-Fi helper is up, and the NIS worker works from column 0.
        bleManager.activate();
        postToHandler(262162, 0, 0, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            notificationExtras = intent.getExtras();
            startForeground(1, buildNotification(notificationExtras.getString("notification_msg")));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onDestroy() {
        setPairingTimer(false);
        setNotificationTimer(false);
        setConnectWaitTimer(false);
        setAutoTransferTimer(false);
        setBtPairingTimer(false);
        setTimeSyncTimer(false);
        if (dailyTimer != null) {
            dailyTimer.cancel();
            dailyTimer = null;
        }
        bleManager.shutdown();
        ptpManager.shutdown();
        nisManager.shutdown();
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(alarmRelay);
        unbindWifiService();
        super.onDestroy();
    }

    private void registerReceivers() {
        wifiReceiver = new ServiceActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        ServiceActionReceiver.registerActions(filter);
        registerReceiver(wifiReceiver, filter);
        // The auto-transfer alarm carries the action the application listens for as an extra.
        alarmRelay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("BroadcastType");
                if (type != null) {
                    Intent relay = new Intent(type);
                    relay.putExtra("act_service_key_transfer_comp_file", ptpManager.autoTransferCounts.firstCount);
                    sendBroadcast(relay);
                }
            }
        };
        registerReceiver(alarmRelay, new IntentFilter("act_service_action_message"));
    }

    /**
     * The Handler of the state machine. A worker blocked in waitSyncEvent gets its event first;
     * every other message goes to the MsgIdCodeTable handler of the main state.
     */
    final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
        }
    }

    /**
     * Runs one message through the tables and returns the handler's code: 0 done, 1 to 3
     * refused, 5 ignored, 6 no handler.
     */
    final int dispatch(Message msg) {
        if (ptpManager.onSyncWaitEvent(msg)) {
            return 0;
        }
        if (msg.what < 65536) {
            msg.what = cameraMessageId(msg.what);
        }
        ResultHandler slot = MsgIdCodeTable.getSlot(MsgIdCodeTable.changeMsgId(msg.what), mainState.state);
        if (slot == null) {
            return 6;
        }
        return slot.handle(this, mainState, ptpState, msg, msg.obj);
    }

    /**
     * The camera session's messages (BackgroundCameraController.sendHandlerMessage) as the PTP
     * replies and notifications of the tables; those without one go to no handler.
     */
    private static int cameraMessageId(int what) {
        switch (what) {
            case 10001:
                return 262161;
            case 10012:
                return 262161;
            default:
                return what;
        }
    }

    /** Posts a message to the service Handler. */
    public void postToHandler(int what, int arg1, int arg2, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * Runs a request on the Handler's thread and maps its code: 20001 accepted, 20002 refused.
     */
    final int request(final int what, final int arg1, final Object obj) {
        final Message msg = Message.obtain(null, what, arg1, 0, obj);
        if (Looper.myLooper() == handler.getLooper()) {
            return dispatch(msg) == 0 ? 20001 : 20002;
        }
        final int[] result = {20002};
        final Object lock = new Object();
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        result[0] = dispatch(msg) == 0 ? 20001 : 20002;
                        lock.notify();
                    }
                }
            });
            try {
                lock.wait(10000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return result[0];
    }

    /* ---------------- states and settings ---------------- */

    /** 0 means OK, as the result arguments use it. */
    static int boolToInt(boolean ok) {
        return ok ? 0 : 1;
    }

    static int convertPtpState(boolean ok) {
        return boolToInt(ok);
    }

    /** Free space of the app's storage in MB. */
    static long getAvailableStorageMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / 1048576L;
    }

    int getIntPref(String key) {
        return new PreferencesStore(this, "act_admiral").getInt(key, 0);
    }

    void setIntPref(String key, int value) {
        new PreferencesStore(this, "act_admiral").edit().putInt(key, value).apply();
    }

    void putSetting(String key, int value) {
        setIntPref(key, value);
    }

    String getStringPref(String key) {
        return new PreferencesStore(this, "act_admiral").getString(key, null);
    }

    /** True while a screen of the app is bound to the service. */
    boolean isAppForeground() {
        synchronized (callbacks) {
            return !callbacks.isEmpty();
        }
    }

    boolean isActivityAlive() {
        return isAppForeground();
    }

    /** A PTP connection (Wi-Fi or Bluetooth) is up or being set up. */
    boolean isMainStateConnected() {
        return mainState.state == 7 || mainState.state == 9 || mainState.state == 10
                || transferSession.sessionOpened;
    }

    boolean isCameraBusy() {
        return transferSession.sessionOpened;
    }

    boolean isCameraPaired() {
        return bleManager.isCameraConnected() && 1 == getIntPref("act_key_auto_import_picture");
    }

    /** Enough battery in the camera and enough storage here for a transfer. */
    boolean hasBatteryAndStorage() {
        return bleManager.getLeastBatteryLevel() > 5 && getAvailableStorageMb() >= 100;
    }

    boolean isTransferAllowed() {
        return !storageShortage && 1 == getIntPref("act_key_auto_import_picture");
    }

    boolean isWifiConnecting() {
        return mainState.state == 9 || mainState.state == 10;
    }

    boolean isNetworkOkForUpload() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    boolean shouldAutoUpload() {
        return 1 == getIntPref("act_key_auto_upload_picture") && isNetworkOkForUpload();
    }

    /** Back to no camera request: counters and flags of the last connection. */
    void resetCameraState() {
        cameraReady = false;
        autoTransferListWait = false;
        noPendingImages = false;
        transferStatus.busy = false;
    }

    /** The transfer held back while several cameras were listed. */
    void runPendingTransfer() {
        postToHandler(262147, 0, 0, null);
    }

    void disableAutoUpload() {
        setIntPref("act_key_auto_upload_picture", 0);
    }

    /** The daily check: the latest firmware of the paired camera. */
    void sendRequestData() {
        String model = bleManager.getCameraName();
        String serial = getStringPref("act_key_camera_serial_number");
        if (model == null || serial == null) {
            return;
        }
        BleDeviceHolder holder = new BleDeviceHolder();
        holder.info = new BleState(getPackageName(), "", "", "Android", Build.VERSION.RELEASE, "");
        holder.entries = new CameraEntry[] {new CameraEntry(model, "", serial, "")};
        postToHandler(131084, 0, 0, holder);
    }

    void sendBatteryLevel(Message msg) {
        batteryLevel = bleManager.getLeastBatteryLevel();
        Intent intent = new Intent("act_service_notify_camera_battery");
        intent.putExtra("act_service_key_message_id", 20035);
        intent.putExtra("act_service_key_battery_level", batteryLevel);
        intent.putExtra("act_service_key_ret", msg.arg1);
        sendBroadcast(intent);
        if (batteryLevel <= 5) {
            Intent low = new Intent("act_service_notify_camera_battery_low");
            low.putExtra("act_service_key_message_id", 20036);
            sendBroadcast(low);
        }
    }

    /* ---------------- timers ---------------- */

    /** Posts a BLE notification id when its timer runs out. */
    private final class Poster implements Runnable {
        private final int what;

        Poster(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            postToHandler(what, 0, 0, null);
        }
    }

    private void setTimer(Runnable timer, Boolean start, long delay) {
        handler.removeCallbacks(timer);
        if (start) {
            handler.postDelayed(timer, delay);
        }
    }

    /** The next auto-connect scan. */
    void setPairingTimer(Boolean start) {
        setTimer(pairingTimer, start, PAIRING_INTERVAL_MS);
    }

    /** The end of an auto-connect scan. */
    void setNotificationTimer(Boolean start) {
        setTimer(notificationTimer, start, NOTIFICATION_TIMEOUT_MS);
    }

    /** The end of the wait for a known camera in the pairing loop. */
    void setConnectWaitTimer(Boolean start) {
        setTimer(connectWaitTimer, start, CONNECT_WAIT_MS);
    }

    /** The camera's storage-state read while automatic transfer is on. */
    void setAutoTransferTimer(Boolean start) {
        setTimer(autoTransferTimer, start, AUTO_TRANSFER_INTERVAL_MS);
    }

    void setBtPairingTimer(Boolean start) {
        setTimer(btPairingTimer, start, BT_PAIRING_TIMEOUT_MS);
    }

    void setTimeSyncTimer(boolean start) {
        setTimer(timeSyncTimer, start, TIME_SYNC_INTERVAL_MS);
    }

    /** Once a day: the data request of a paired camera. */
    final class DailyTimerTask extends TimerTask {
        @Override
        public void run() {
            sendRequestData();
        }
    }

    /* ---------------- notifications ---------------- */

    private Notification buildNotification(String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("act_service", "service", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "act_service");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).setContentText(text);
        if (notificationExtras != null) {
            builder.setContentTitle(notificationExtras.getString("notification_title"));
            builder.setLargeIcon((Bitmap) notificationExtras.getParcelable("notification_large_icon"));
            builder.setContentIntent((PendingIntent) notificationExtras.getParcelable("notification_intent"));
        }
        return builder.build();
    }

    /** Tells the user about a service event while no screen is up: a system notification. */
    void showNotification(String action, Object obj) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(notificationExtras == null ? null : notificationExtras.getString("notification_msg"));
        notification.extras.putString("act_service_key_action", action);
        nm.notify(action, 2, notification);
    }

    void notifyActivity(String action, Object obj) {
        showNotification(action, obj);
    }

    void cancelTransferNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel("act_service_notify_now_auto_transfer", 2);
        nm.cancel("act_service_notify_now_manual_transfer", 2);
    }

    /* ---------------- connect routes ---------------- */

    /** Opens the camera's network by BLE, then its PTP link on the route chosen. */
    void reqPtpConnectRoute(ServiceState state) {
        postToHandler(65546, 0, 0, Integer.valueOf(0));
        state.state = 9;
    }

    /** Takes the PTP link of the route down: Wi-Fi disconnect or Bluetooth release. */
    void reqPtpConnectRouteAlt(ServiceState state) {
        postToHandler(connectRoute == 2 ? 262159 : 262158, 0, 0, Integer.valueOf(0));
        state.state = 12;
    }

    /* ---------------- Wi-Fi helper ---------------- */

    private final class WifiConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            wifiHelperService = ((NkLWiFiHelperService.NkLServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            wifiHelperService = null;
        }
    }

    boolean bindWifiService() {
        return bindService(wifiServiceIntent, wifiConnection, Context.BIND_AUTO_CREATE);
    }

    boolean unbindWifiService() {
        if (wifiHelperService == null) {
            return false;
        }
        unbindService(wifiConnection);
        wifiHelperService = null;
        return true;
    }

    private void postHelperResult(int what, Intent intent) {
        postToHandler(what, intent.getAction().endsWith("SUCCESS") ? 0 : 1, 0, null);
    }

    @Override
    public void onServiceStarted(Intent intent) {
        postHelperResult(262400, intent);
    }

    @Override
    public void onServiceStopped(Intent intent) {
    }

    @Override
    public void onServiceBound(Intent intent) {
        postHelperResult(262401, intent);
    }

    @Override
    public void onServiceUnbound(Intent intent) {
        postHelperResult(262403, intent);
    }

    @Override
    public void onServiceError(Intent intent) {
    }

    @Override
    public void onDeviceEnabled(Intent intent) {
    }

    @Override
    public void onDeviceDisabled(Intent intent) {
    }

    @Override
    public void onDeviceOpened(Intent intent) {
        postHelperResult(262404, intent);
    }

    @Override
    public void onDeviceClosed(Intent intent) {
    }

    @Override
    public void onDeviceConnected(Intent intent) {
        postHelperResult(262405, intent);
    }

    @Override
    public void onDeviceDisconnected(Intent intent) {
        postHelperResult(262402, intent);
    }

    @Override
    public void onDeviceError(Intent intent) {
    }

    @Override
    public void onDeviceInfo(Intent intent) {
    }

    @Override
    public void onWlanEnabled(Intent intent) {
    }

    @Override
    public void onWlanDisabled(Intent intent) {
    }

    @Override
    public void onWlanConnected(Intent intent) {
    }

    @Override
    public void onWlanDisconnected(Intent intent) {
    }

    /* ---------------- server results: the NIS worker's replies ---------------- */

    @Override
    public void onAuthError(boolean success, NisResponseHandler.ErrorCode errorCode) {
        TransferRequest result = new TransferRequest();
        result.active = success;
        result.listener = errorCode;
        postToHandler(android.R.id.checkbox, 0, 0, result);
    }

    private StateInfo stateInfo(boolean success, int statusCode, int value) {
        StateInfo info = new StateInfo();
        info.connected = success;
        info.height = statusCode;
        info.width = value;
        return info;
    }

    @Override
    public void onSignUp(boolean success, int statusCode, int i) {
        postToHandler(android.R.id.edit, 0, 0, stateInfo(success, statusCode, i));
    }

    @Override
    public void onMaster(boolean success, int statusCode, String[] telephoneNumbers, String[] masterLabels, String[] clmMasterIds) {
        DeviceList list = new DeviceList();
        list.active = success;
        list.count = telephoneNumbers == null ? 0 : telephoneNumbers.length;
        list.names = masterLabels;
        list.ids = clmMasterIds;
        list.types = telephoneNumbers;
        postToHandler(android.R.id.hint, 0, 0, list);
    }

    @Override
    public void onTermsResult(boolean success, int statusCode, String s1, String s2, String s3, String s4, String s5) {
        ProfileInfo info = new ProfileInfo();
        info.active = success;
        info.timeout = statusCode;
        info.name = s1;
        info.host = s2;
        info.user = s3;
        info.password = s4;
        info.path = s5;
        postToHandler(android.R.id.icon, 0, 0, info);
    }

    @Override
    public void onTermsAgree(boolean success, int statusCode, int i) {
        postToHandler(android.R.id.icon1, 0, 0, stateInfo(success, statusCode, i));
    }

    @Override
    public void onPresence(boolean success, int statusCode, boolean retry, boolean clmPresence) {
        CameraOptions options = new CameraOptions();
        options.enabled = success;
        options.level = statusCode;
        options.locked = retry;
        options.visible = clmPresence;
        postToHandler(android.R.id.icon2, 0, 0, options);
    }

    private TransferState signInResult(boolean success, int statusCode) {
        TransferState state = new TransferState();
        state.receiving = success;
        state.chunkIndex = statusCode;
        return state;
    }

    @Override
    public void onLogIn(boolean success, int statusCode, boolean resultSucceeded, String clmMData, String clmAData, int clmIdStatus, DeviceIdentity[] deviceIdentityArr) {
        TransferState state = signInResult(success, statusCode);
        state.completed = resultSucceeded;
        state.fileName = clmMData;
        state.filePath = clmAData;
        state.fileSize = clmIdStatus;
        postToHandler(android.R.id.list, 0, 0, state);
    }

    @Override
    public void onNisSignIn(boolean success, int statusCode, int i) {
        TransferState state = signInResult(success, statusCode);
        state.fileSize = i;
        postToHandler(android.R.id.list, 0, 0, state);
    }

    @Override
    public void onProductsNew(boolean success, int statusCode, int i) {
        StatusFlag flag = new StatusFlag(success, statusCode);
        flag.count = i;
        postToHandler(android.R.id.message, 0, 0, flag);
    }

    @Override
    public void onFirmwareInfo(boolean success, FirmwareInfo[] firmwareInfoArr) {
        ResponseBundle bundle = new ResponseBundle(success, firmwareInfoArr);
        bundle.count = firmwareInfoArr == null ? 0 : firmwareInfoArr.length;
        postToHandler(android.R.id.primary, 0, 0, bundle);
    }

    @Override
    public void onCheckPassword(boolean success, int statusCode) {
        postToHandler(android.R.id.selectedIcon, 0, 0, stateInfo(success, statusCode, 0));
    }

    @Override
    public void onClmPresence(boolean success, int statusCode, boolean retry, boolean clmPresence) {
        CameraSettings settings = new CameraSettings();
        settings.enabled = success;
        settings.level = statusCode;
        settings.locked = retry;
        settings.visible = clmPresence;
        postToHandler(android.R.id.secondaryProgress, 0, 0, settings);
    }

    /* ---------------- binder ---------------- */

    /** Calls the callbacks registered by the screens. */
    final void notifyCallbacks(int code) {
        synchronized (callbacks) {
            for (ILSBackgroundServiceCallback callback : callbacks) {
                try {
                    callback.onCode(code);
                } catch (android.os.RemoteException e) {
                    android.util.Log.getStackTraceString(e);
                }
            }
        }
    }

    /** The binder the screens use (ILSBackgroundService); each request posts its message id. */
    final class ServiceBinder extends ILSBackgroundService.Stub {
        @Override
        public void registerCallback(ILSBackgroundServiceCallback callback) {
            synchronized (callbacks) {
                if (callback != null && !callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        @Override
        public void unregisterCallback(ILSBackgroundServiceCallback callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }
    }
}
