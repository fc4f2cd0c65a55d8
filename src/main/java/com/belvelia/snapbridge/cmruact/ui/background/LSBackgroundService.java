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
import android.os.ParcelUuid;
import android.os.StatFs;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CommandSender;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.SessionHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CommandEnvelope;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.ServiceActionReceiver;
import com.belvelia.snapbridge.cmruact.communication.device.identity.DeviceIdentity;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.nis.CommunicationListener;
import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
    /** The pictures taken by remote shooting (message 10006) that are still to be received. */
    private final ArrayList<ValueHolder> remoteImages = new ArrayList<>();
    /** The camera mode a screen asked for while the camera session was busy; -1 none. */
    private int cameraModeWanted = -1;
    Timer dailyTimer;
    DailyTimerTask dailyTask;
    BluetoothAdapter bluetoothAdapter;

    boolean autoConnect;
    boolean autoImportBlocked;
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
    private BluetoothPairingReceiver bondReceiver;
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
        bleManager = new CameraPairing(this, ServiceType.NKL_BLESERVICE);
        ptpManager = new TransferController(this, ServiceType.NKL_PTPSERVICE);
        nisManager = new DeviceCheckRequest(this, ServiceType.NKL_NISSERVICE);
        transferSession = cameraSession = new BackgroundCameraController(this);
        transferSession.messageHandlers = new ArrayList<>();
        transferSession.messageHandlers.add(handler);
        // the replies of the screens' direct commands (CameraController.sendCommand)
        transferSession.messageHandlers.add(com.ixsavo.liveview.CameraController.getInstance().internalHandler);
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
        // a stored camera is connected by itself again, as the screens ask once they have connected
        serviceBinder.setAutoMode(getStringPref("act_key_camera_name_characteristic") != null);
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
        // The camera's links go down with the service, and its camera session stops taking the
        // link's events.
        if (SessionHolder.cameraLink != null && SessionHolder.cameraLink.isConnected()) {
            transferSession.startListening();
        }
        bleManager.cameraLink.onStop();
        bleManager.cameraLink.disconnect();
        CommandSender commander = transferSession.ptpCommander;
        if (commander != null) {
            commander.dispatcher.sessions.remove(commander.dispatcher.findSession(commander.sessionId));
        }
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(alarmRelay);
        unregisterReceiver(bondReceiver);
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
        bondReceiver = new BluetoothPairingReceiver(this);
        registerReceiver(bondReceiver, BluetoothPairingReceiver.filter());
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
        // The session-open result also reaches the screens (a camera tile waits for it).
        if (ptpManager.onSyncWaitEvent(msg) && msg.what != 122) {
            return 0;
        }
        if (msg.what < 65536) {
            return cameraMessage(msg);
        }
        broadcastResult(msg);
        ResultHandler slot = MsgIdCodeTable.getSlot(MsgIdCodeTable.changeMsgId(msg.what), mainState.state);
        if (slot == null) {
            return 6;
        }
        return slot.handle(this, mainState, ptpState, msg, msg.obj);
    }

    /**
     * A message of the camera session (BackgroundCameraController.sendHandlerMessage): the PTP
     * worker's events it stands for, and the broadcast that hands its data to the screens.
     */
    private int cameraMessage(Message msg) {
        Integer result = Integer.valueOf(msg.arg1 == 1 ? 0 : 1);
        switch (msg.what) {
            case 121:
                // An image fetched and saved: the transfer result, then the saved record.
                postToHandler(262151, 0, 0, result);
                postToHandler(67371028, 0, 0, null);
                break;
            case 137:
                postToHandler(262153, 0, 0, result);
                break;
            case 138:
                postToHandler(262154, 0, 0, result);
                break;
            case 10001:
                remoteImages.clear();
                postToHandler(262161, 0, 0, null);
                break;
            case 10006:
                // A picture taken in camera mode 1 (remote shooting), tagged NKL_REMOTE by the
                // session: received when "Send to smartphone" is on.
                ValueHolder added = ((CommandEnvelope) msg.obj).header;
                if (1 == getIntPref("act_key_transfer_picture") && transferSession.imageMeta.containsKey(added.value)) {
                    remoteImages.add(added);
                }
                break;
            default:
                break;
        }
        nextCameraRequest();
        sendBroadcast(cameraIntent(msg));
        return 0;
    }

    /**
     * What waits for the camera session to be free: the camera mode asked for, then the pictures
     * of remote shooting, one at a time, at the size set for them.
     */
    private void nextCameraRequest() {
        if (cameraModeWanted >= 0 && transferSession.requestCameraMode(cameraModeWanted)) {
            cameraModeWanted = -1;
        }
        if (!remoteImages.isEmpty() && transferSession.requestGetImage(-1, remoteImages.get(0),
                getIntPref("act_key_remote_import_picture_size"), 3)) {
            remoteImages.remove(0);
        }
    }

    // 126-128, 132, 133: the folder list of requestObjectList (NkLDirectorySelectActivity): the folders,
    // each non-empty folder's handle and its info, in step.
    private static final int[] CAMERA_IDS = {10001, 10012, 10013, 131, 132, 134, 135, 122, 145, 146, 143, 127, 129, 130, 126, 128, 133};
    private static final String[] CAMERA_ACTIONS = {"act_service_notify_ptp_disconnect", "act_service_notify_store_removed",
            "act_service_notify_live_view_power_off", "act_service_notify_directory_handle_list_crear",
            "act_service_notify_directory_info_list_crear", "act_service_notify_object_handle_list_crear",
            "act_service_notify_thumbnail_list_crear", "act_service_res_open_session", "act_service_res_close_session",
            "act_service_res_disconnect", "act_service_notify_thumbnail_list_add", "act_service_notify_directory_info_list_add",
            "act_service_notify_object_handle_list_add", "act_service_notify_object_handle_list",
            "act_service_notify_directory_handle_list", "act_service_notify_not_empty_directory_handle_list_add",
            "act_service_notify_not_empty_directory_handle_list_crear"};

    /** The broadcast of a camera session message, its action chosen by id or by its data. */
    private static Intent cameraIntent(Message msg) {
        Object obj = msg.obj;
        String action = null;
        for (int i = 0; i < CAMERA_IDS.length; i++) {
            if (CAMERA_IDS[i] == msg.what) {
                action = CAMERA_ACTIONS[i];
            }
        }
        // 1001 answers a screen's direct command (act_service_res_ptp_data, SettingBaseActivity)
        boolean notice = msg.what >= 1000 && msg.what != 1001;
        if (action == null) {
            action = obj == null ? (notice ? "act_service_notify_no_data" : "act_service_res_no_data")
                    : obj instanceof Integer ? "act_service_notify_int_data"
                    : obj instanceof Boolean ? "act_service_notify_boolean_data"
                    : obj instanceof ArrayList ? "act_service_res_list_integer_data"
                    : notice ? "act_service_notify_ptp_data" : "act_service_res_ptp_data";
        }
        Intent intent = new Intent(action);
        intent.putExtra("act_service_key_message_id", msg.what);
        intent.putExtra("act_service_key_ret", msg.arg1);
        if (obj instanceof byte[]) {
            intent.putExtra("act_service_key_controller_data", new com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock((byte[]) obj));
        } else if (obj instanceof android.os.Parcelable) {
            intent.putExtra("act_service_key_controller_data", (android.os.Parcelable) obj);
        } else if (obj instanceof ArrayList) {
            ArrayList<?> list = (ArrayList<?>) obj;
            if (!list.isEmpty() && list.get(0) instanceof Integer) {
                intent.putIntegerArrayListExtra("act_service_key_controller_data", (ArrayList<Integer>) list);
            } else {
                intent.putParcelableArrayListExtra("act_service_key_controller_data", (ArrayList<android.os.Parcelable>) list);
            }
        } else if (obj instanceof Boolean) {
            intent.putExtra("act_service_key_controller_data", (Boolean) obj);
        } else if (obj != null) {
            intent.putExtra("act_service_key_controller_data", String.valueOf(obj));
        }
        return intent;
    }

    /**
     * Results the tables take in without telling the screens: the upload results and the end of
     * an automatic transfer.
     */
    private void broadcastResult(Message msg) {
        Intent intent;
        switch (msg.what) {
            case 33685505:
                intent = new Intent("act_service_res_nis_upload_image");
                intent.putExtra("act_service_key_message_id", 20010);
                break;
            case 33685506:
                intent = new Intent("act_service_res_nis_upload_cancel");
                intent.putExtra("act_service_key_message_id", 20011);
                break;
            case 33816579:
                intent = new Intent("act_service_notify_auto_transfer_all_comp");
                intent.putExtra("act_service_key_message_id", 20005);
                intent.putExtra("act_service_key_transfer_prog", ptpManager.autoTransferCounts);
                break;
            default:
                return;
        }
        intent.putExtra("act_service_key_ret", msg.arg1);
        sendBroadcast(intent);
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

    /** The state machine is in a request. */
    boolean isBusy() {
        return mainState.state != 0;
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

    /** The daily check: the latest firmware of the paired camera, asked as the screens ask it. */
    void sendRequestData() {
        String model = serviceBinder.getLabel(2);
        String firmware = serviceBinder.getLabel(5);
        if (model == null || firmware == null) {
            return;
        }
        BleDeviceHolder holder = new BleDeviceHolder();
        java.util.Locale locale = java.util.Locale.getDefault();
        holder.info = new BleState(getPackageName(), "", locale.getLanguage(), "Android", Build.VERSION.RELEASE, locale.toString());
        holder.entries = new CameraEntry[] {new CameraEntry(model, "", firmware, "")};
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
    public void onPresence(boolean success, int statusCode, boolean present, boolean activated) {
        CameraOptions options = new CameraOptions();
        options.enabled = success;
        options.level = statusCode;
        // visible: the address has an account (what the registration screens ask)
        options.locked = activated;
        options.visible = present;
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
    public void onClmPresence(boolean success, int statusCode, boolean present, boolean activated) {
        CameraSettings settings = new CameraSettings();
        settings.enabled = success;
        settings.level = statusCode;
        settings.locked = activated;
        settings.visible = present;
        postToHandler(android.R.id.secondaryProgress, 0, 0, settings);
    }

    /* ---------------- binder ---------------- */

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

        /** Starts the PTP side: the Wi-Fi helper and the PTP worker. */
        @Override
        public void startService() {
            request(262162, 0, null);
        }

        /** Clears the session's lists of the camera's folders, handles and object infos (BaseActivity.clearCameraCache). */
        @Override
        public void stopService() {
            transferSession.clearAllLists();
        }

        /** Ends the camera's PTP link on its route. */
        @Override
        public void disconnect() {
            request(262161, 0, null);
        }

        /** 0 none, 1 BLE, 2 BLE auto-connect running, 3 Wi-Fi PTP, 4 Bluetooth PTP. */
        @Override
        public int getConnectionState() {
            if (isMainStateConnected()) {
                return connectRoute == 2 ? 4 : 3;
            }
            if (bleManager.isCameraConnected()) {
                return 1;
            }
            return autoConnect ? 2 : 0;
        }

        @Override
        public int getBatteryLevel() {
            return bleManager.getLeastBatteryLevel();
        }

        /** 1 while a transfer is queued or running. */
        @Override
        public int getStatus() {
            return ptpManager.hasAutoTransfers() || ptpManager.takeEvent() ? 1 : 0;
        }

        @Override
        public boolean isOpen() {
            return BackgroundCameraController.sessionOpened;
        }

        @Override
        public int getRate() {
            return ptpManager.autoTransferCounts.thirdCount;
        }

        @Override
        public int getQuality() {
            return ptpManager.autoTransferCounts.firstCount;
        }

        @Override
        public int getChannel() {
            return ptpManager.autoTransferCounts.secondCount;
        }

        @Override
        public int getMaxCount() {
            return ptpManager.manualTransferCounts.thirdCount;
        }

        @Override
        public int getMinCount() {
            return ptpManager.manualTransferCounts.firstCount + ptpManager.manualTransferCounts.secondCount;
        }

        @Override
        public long getSupportedFeatures() {
            return getIntPref("act_key_camera_lss_feature");
        }

        /** 1 camera name, 2 model, 3 serial number, 5 firmware version, 8 camera name as read. */
        @Override
        public String getLabel(int code) {
            switch (code) {
                case 1:
                    return bleManager.loadConnectingDevName();
                case 2:
                    return bleManager.getCameraName();
                case 3:
                    return bleManager.getDeviceNameInfo();
                case 5:
                    return bleManager.deviceInfo == null ? null : bleManager.deviceInfo.value;
                case 8:
                    return getStringPref("act_key_camera_name_characteristic");
                default:
                    return null;
            }
        }

        @Override
        public String getDeviceName() {
            return bleManager.getDeviceName();
        }

        @Override
        public String getModel() {
            return bleManager.getDeviceNameInfo();
        }

        @Override
        public List<String> getCameraNames() {
            return new ArrayList<>(bleManager.getDeviceNames());
        }

        /** 0 when no camera is paired. */
        int getPairingState() {
            return bleManager.getClientId()[0] == 0 && getStringPref("act_key_camera_name_characteristic") == null ? 0 : 1;
        }

        int getAutoTransferSetting() {
            return getIntPref("act_key_auto_import_picture");
        }

        boolean isAutoImportBlocked() {
            return autoImportBlocked;
        }

        /**
         * A setting a screen has changed: its value as the service reads it (0 for a text setting).
         * Location sync turned on fetches a fix for a connected camera.
         */
        @Override
        public int getSettingCode(String key) {
            if ("act_key_sync_position_to_camera".equals(key)) {
                bleManager.fetchLocation();
            }
            try {
                return getIntPref(key);
            } catch (ClassCastException e) {
                return 0;
            }
        }

        @Override
        public void setFlag(String key, boolean value) {
            new PreferencesStore(LSBackgroundService.this, "act_admiral").edit().putBoolean(key, value).apply();
        }

        /** The last connection date of a camera, in the camera store. */
        @Override
        public void putLongSetting(String key, long value) {
            transferSession.saveDbEntry(key, new java.util.Date(value));
        }

        @Override
        public long getLongValue(String key) {
            return transferSession.getDbDate(key).getTime();
        }

        @Override
        public boolean hasKey(String key) {
            return new PreferencesStore(LSBackgroundService.this, "act_admiral").getBoolean(key);
        }

        /** A camera known to the authentication store. */
        @Override
        public boolean isKnown(String key) {
            return transferSession.hasDbEntry(key);
        }

        /** Records a camera (by name) in the camera store. */
        @Override
        public void getHash(String name) {
            transferSession.removeDbEntry(name);
        }

        /** Keeps the link up across screens, and holds automatic import back. */
        @Override
        public void setOptions(boolean retain, boolean blockImport) {
            connectRetain = retain;
            autoImportBlocked = blockImport;
        }

        /** Connects a known camera by itself whenever the link is down. */
        @Override
        public void setAutoMode(boolean retain) {
            autoConnect = retain;
            setPairingTimer(retain && !bleManager.isCameraConnected());
        }

        /** Disconnects the camera; level 1 is not a user's request. */
        @Override
        public void setLevel(int level) {
            request(65542, 0, Integer.valueOf(level));
        }

        /** Location may be read: fetch a fix for the camera. */
        @Override
        public void setDebugMode(boolean on) {
            if (on) {
                bleManager.fetchLocation();
            }
        }

        @Override
        public boolean setMuted(boolean muted) {
            return bleManager.isCameraConnected();
        }

        /* BLE requests */

        @Override
        public int getSignalStrength() {
            return request(65539, 0, Integer.valueOf(0));
        }

        @Override
        public int getFirmwareVersion() {
            return request(65540, 0, null);
        }

        @Override
        public int getProgress() {
            return request(65539, 0, Integer.valueOf(0));
        }

        /** Connects again the camera last connected by name (after its Bluetooth pairing). */
        @Override
        public int getTotal() {
            return request(65541, 0, bleManager.loadConnectingDevName());
        }

        @Override
        public int getStorageCount() {
            return request(65542, 0, null);
        }

        @Override
        public int getPowerState() {
            return request(65553, 0, null);
        }

        @Override
        public int getOffset(String address) {
            return request(65559, 0, address);
        }

        /** Connects the camera of this name. */
        @Override
        public int findId(String name) {
            return request(65541, 0, name);
        }

        @Override
        public void resetConnection() {
            connectRetryFlag = 0;
            retryConnectAbortFlag = false;
            bleDisconnectGui = false;
        }

        @Override
        public void clearCache() {
            bleManager.resetPairingState();
            cameraList.clear();
            pairedDeviceName = null;
        }

        @Override
        public int acquireHandle(ParcelUuid uuid) {
            return bleManager.cameraLink.registerNotification(uuid.getUuid());
        }

        @Override
        public boolean isSlotUsed(int handle) {
            return bleManager.cameraLink.unregisterNotification(handle);
        }

        /** Reads a characteristic; the value comes as a broadcast. */
        @Override
        public boolean isDeviceKnown(ParcelUuid uuid) {
            return request(69872, 0, uuid.getUuid()) == 20001;
        }

        @Override
        public boolean sendPacket(UuidDataPacket packet) {
            return request(69873, 0, packet) == 20001;
        }

        /* PTP requests */

        /** Resumes the PTP service after a stop (see getLimit). */
        @Override
        public int getConnectionStatus() {
            return request(262150, 0, null);
        }

        /** Stops the PTP service; the answer comes as act_service_res_stop_ptp_service. */
        @Override
        public int getLimit() {
            waitRoute = 1;
            return request(262149, 0, null);
        }

        /** Connects the camera over Wi-Fi; the answer comes as act_service_res_connect_wifi. */
        @Override
        public boolean isNetworkAvailable() {
            connectRetryFlag = 1;
            return request(262156, 0, null) == 20001;
        }

        /** Disconnects the camera's PTP link. */
        @Override
        public boolean isPaired() {
            return request(262161, 0, null) == 20001;
        }

        /** Connects the camera again on the Wi-Fi route. */
        @Override
        public boolean closeSession() {
            connectRetryFlag = 1;
            return request(262156, 0, null) == 20001;
        }

        /** Transfers the chosen images. */
        @Override
        public void requestTransfer(List<ValueHolder> images, int mode, boolean reserve) {
            request(262145, mode, new ArrayList<>(images));
        }

        @Override
        public void notifyCameraUpdated(Map values) {
            request(262147, 0, null);
        }

        @Override
        public void initializeSettings() {
            connectRoute = 1;
        }

        /** Connects the camera over Bluetooth. */
        @Override
        public void requestSmartphoneConnection() {
            isBusy();
        }

        @Override
        public void releaseLock() {
            transferStatus.busy = false;
        }

        @Override
        public void getWidth() {
            ptpManager.cancelCurrentTransfer();
        }

        /** Fetches one image of the camera (manual transfer screens). */
        @Override
        public boolean sendCommand(int command, ValueHolder info, int mode, int action) {
            return transferSession.requestGetImage(command, info, mode, action);
        }

        /** The small thumbnail of an image of the camera. */
        @Override
        public boolean addObject(ValueHolder info) {
            return transferSession.requestDirectoryThumbnail(info);
        }

        /** The large thumbnail of an image of the camera. */
        @Override
        public boolean removeObject(ValueHolder info) {
            return transferSession.requestLargeThumbnail(info);
        }

        @Override
        public boolean sendTransaction(Transaction transaction) {
            return transferSession.sendTransaction(transaction);
        }

        /** Camera mode 1 while remote shooting runs (the pictures taken come as message 10006), 0 after. */
        @Override
        public void setCameraMode(int mode) {
            cameraModeWanted = mode;
            nextCameraRequest();
        }

        /* camera capabilities: PTP operations and BLE features */

        /** The object info of the image at this index of the handle list; it comes as message 142. */
        @Override
        public boolean checkFlag(int command) {
            return transferSession.requestThumbnailInfo(command);
        }

        /** The thumbnail of the image at this index of the handle list; it comes as message 143. */
        @Override
        public boolean isRequestable(int operation) {
            return transferSession.requestThumbnailBody(operation);
        }

        @Override
        public boolean isSupportedMode(int command) {
            return transferSession.isOperationSupported(command);
        }

        /**
         * -1: lists the camera's folders of every storage with their infos, ending with message 105
         * (NkLDirectorySelectActivity); an operation: the open session offers it.
         */
        @Override
        public boolean isOperationAllowed(int operation) {
            return operation < 0 ? transferSession.requestObjectList(operation)
                    : BackgroundCameraController.sessionOpened && transferSession.isOperationSupported(operation);
        }

        /** A bit of the camera's BLE feature flags. */
        @Override
        public boolean isEnabledAt(int bit) {
            return (getSupportedFeatures() & (1L << (bit & 63))) != 0;
        }

        @Override
        public boolean isInRange(int featureId, int mode) {
            return (getSupportedFeatures() & (1L << (featureId & 63))) != 0 && isOperationAllowed(mode);
        }

        @Override
        public boolean isWithinLimit(int featureId, int mode) {
            return isInRange(featureId, mode);
        }

        @Override
        public boolean isValidPair(int capability, int featureId) {
            return isEnabledAt(capability) && isEnabledAt(featureId);
        }

        /* flags */

        /** A transfer is running. */
        @Override
        public boolean isActive() {
            return transferStatus.busy || ptpManager.takeEvent() || ptpManager.hasAutoTransfers();
        }

        /**
         * Connects the camera over Bluetooth (the Camera tab's settings tiles): true when the
         * request is taken; the answer comes as act_service_res_connect_bt and the session's 122.
         */
        @Override
        public boolean isBusy() {
            connectRetryFlag = 1;
            return request(262157, 0, null) == 20001;
        }

        /** Lists the handles of every image of the camera; the list ends with message 148. */
        @Override
        public boolean isCharging() {
            return transferSession.requestObjectHandles();
        }

        @Override
        public boolean isEnabled() {
            return transferSession.getAfMode();
        }

        /** The camera asks for a connection. */
        @Override
        public boolean isLocked() {
            return bleManager.pendingConnection;
        }

        /** Connected over Wi-Fi. */
        @Override
        public boolean isRecording() {
            return getConnectionState() == 3;
        }

        /** The storage takes images. */
        @Override
        public boolean isSuspended() {
            return !storageShortage;
        }

        /** A server request is running. */
        @Override
        public boolean isSupported() {
            return nisState.state != 0;
        }

        /** Time or position goes to the camera. */
        @Override
        public boolean isPermitted() {
            return 1 == getIntPref("act_key_sync_time_to_camera") || 1 == getIntPref("act_key_sync_position_to_camera");
        }

        @Override
        public boolean isPowerSaving() {
            return bleManager.isAlive() && ptpManager.isAlive() && nisManager.isAlive();
        }

        @Override
        public boolean isReady() {
            return BackgroundCameraController.sessionOpened;
        }

        @Override
        public boolean isVisible() {
            return bleManager.isCameraConnected();
        }

        @Override
        public boolean isTransferEnabled() {
            return 1 == getIntPref("act_key_auto_import_picture");
        }

        @Override
        public boolean isTransferring() {
            return getPairingState() != 0;
        }

        @Override
        public boolean isAuthenticated() {
            return bleManager.connectionActive;
        }

        /** A manual transfer is queued or running (the camera screens show its progress and refuse tiles). */
        @Override
        public boolean isFinished() {
            return ptpManager.takeEvent();
        }

        @Override
        public boolean isInitialized() {
            return bleManager.cameraStatus != null;
        }

        @Override
        public boolean isRunning() {
            return ptpManager.hasAutoTransfers();
        }

        /* server requests */

        /**
         * One server request, chosen by the key of its parameter, or the firmware list the screens
         * have marked read.
         */
        @Override
        public int putValues(Map values) {
            if (values == null) {
                return 20002;
            }
            if (values.containsKey("act_NkLNISServiceLatestFirmwareInfo")) {
                return saveFirmwareInfo(values.get("act_NkLNISServiceLatestFirmwareInfo")) ? 20001 : 20002;
            }
            String[] keys = {"NkLNisApiItemInfo", "act_NkLNISParameterSignUpClmUser",
                    "act_NkLNISParameterRegisterProduct", "act_NkLNISParameterGetLatestFirmwareInfo"};
            int[] ids = {131073, 131075, 131083, 131084};
            for (int i = 0; i < keys.length; i++) {
                if (values.containsKey(keys[i])) {
                    return request(ids[i], 0, values.get(keys[i]));
                }
            }
            return 20002;
        }

        @Override
        public int login(String email, String password) {
            TextTuple credentials = new TextTuple();
            credentials.key = email;
            credentials.value = password;
            return request(131082, 0, credentials);
        }

        @Override
        public int authenticateAccount(String accountId, String password) {
            TextTuple credentials = new TextTuple();
            credentials.key = accountId;
            credentials.value = password;
            return request(131086, 0, credentials);
        }

        /** Asks whether an account of this address exists. */
        @Override
        public int getIndex(String accountId) {
            return request(131087, 0, accountId);
        }

        /** Asks whether an image-store user of this address exists. */
        @Override
        public int getLength(String address) {
            return request(131080, 0, address);
        }

        /** The terms of service for this country and language. */
        @Override
        public void putStringSetting(String language, String country) {
            TextPair pair = new TextPair();
            pair.key = country;
            pair.value = language;
            request(131078, 0, pair);
        }

        /** Agrees to the terms of service of this version. */
        @Override
        public void getStringResult(String language, String detail) {
            StringPair pair = new StringPair();
            pair.key = language;
            pair.value = detail;
            request(131079, 0, pair);
        }

        /** The country list. */
        @Override
        public void getFormat() {
            request(131077, 0, null);
        }
    }

    /** Keeps the firmware list (with what was read) for the next check. */
    final boolean saveFirmwareInfo(Object info) {
        try {
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(openFileOutput("FirmWareData.txt", Context.MODE_PRIVATE));
            out.writeObject(info);
            out.close();
            return true;
        } catch (java.io.IOException e) {
            android.util.Log.getStackTraceString(e);
            return false;
        }
    }
}
