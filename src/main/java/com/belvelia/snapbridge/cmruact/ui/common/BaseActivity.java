package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavo.liveview.CameraController;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.background.LSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.background.ModelInfo;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.NkLCreditAddActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryGroup;
import com.belvelia.snapbridge.cmruact.ui.init.NkLLicenceActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLSplashActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.ProgressDialog2;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.cmruact.utils.BleReadDelayController;
import com.belvelia.snapbridge.cmruact.utils.BleReadDelayTask;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.PermissionUtils;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.cmruact.utils.codec.PtpCommandThread;
import com.belvelia.snapbridge.sb360170.R;

import java.io.ObjectInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BaseActivity extends FragmentActivity implements GestureDetector.OnGestureListener {
    private static final int EX_NFC_GET_ADDR_MASK = 12;
    private static final String EX_NFC_GET_ADDR_STR = "\u0002enaddress==";
    private static int activityCount;
    public static ValueHolder lastCameraInfo;
    public static boolean isForeground;
    private static final Map<Integer, Integer> errorMessageIds;
    private static final Map<Integer, Boolean> errorFlags;
    private static final int[] errorCodes;
    public List<GalleryGroup> galleryItems;
    public HashSet<Object> selectedItems;
    protected ArrayList<TransferSettings> transferSettings;
    protected PreferencesStore preferences;
    protected PreferencesStore.Editor prefsEditor;
    private int nextActivityNum;
    private ComponentName componentName;
    public int lastServiceId;
    public LSApplication app = null;
    private ProgressDialog progressDialog = null;
    private ProgressDialog2 loadingDialog = null;
    int[] marginValues = new int[4];
    private Class[] activityClasses = new Class[4];
    int tabCount = 4;
    protected int currentRequest = 0;
    private GestureDetector gestureDetector = null;
    protected boolean gestureEnabled = true;
    protected int viewMode = 0;
    protected boolean backToHome = false;
    protected SessionHelper sessionHelper = null;
    private Handler handler = null;
    protected int swipeDirection = 0;
    protected NfcAdapter nfcAdapter = null;
    private boolean nfcReadEnabled = false;
    public boolean showDisconnectDialog = true;
    public boolean returnToHome = false;
    private ScreenStateReceiver screenReceiver = null;
    private boolean connectionOk = true;
    public boolean reconnecting = false;
    public boolean dialogShown = false;
    public Timer timer = null;
    public TimerTask timerTask = null;
    private boolean serviceBound = false;
    private ActivityCallback foregroundListener = new ActivityCallback() {
        @Override
        public final void onOpen() {
            if (BaseActivity.this.handler != null) {
                BaseActivity.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        BaseActivity.this.onBleEvent();
                    }
                });
            }
        }

        @Override
        public final void onClose() {
            if (BaseActivity.this.handler != null) {
                BaseActivity.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
        }
    };
    String nfcAddress = null;
    public BleEventReceiver bleReceiver = null;
    public PtpCommandThread cameraSession = null;
    public BleReadDelayController bleState = null;
    public int bleHandle = -1;
    public boolean suppressEvents = false;
    protected boolean pairingRequested = false;
    boolean pairingFound = false;
    Context baseContext = null;
    private boolean dialogPending = false;
    private final Queue<ActionRequest> pendingRequests = new ArrayDeque<>();
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            BaseActivity.this.handleServiceConnected(binder);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            BaseActivity.this.handleServiceDisconnected(name);
        }
    };

    static {
        HashMap<Integer, Integer> messageIds = new HashMap<>();
        messageIds.put(Integer.MIN_VALUE, R.string.M_853);
        messageIds.put(1073741824, R.string.M_854);
        messageIds.put(256, R.string.M_851);
        messageIds.put(536870912, R.string.M_863);
        messageIds.put(134217728, R.string.M_855);
        messageIds.put(67108864, R.string.M_857);
        messageIds.put(33554432, R.string.M_852);
        messageIds.put(1048576, R.string.M_860);
        messageIds.put(268435456, R.string.M_868);
        messageIds.put(524288, R.string.M_856);
        messageIds.put(262144, R.string.M_865);
        messageIds.put(32768, R.string.M_868);
        errorMessageIds = Collections.unmodifiableMap(messageIds);
        HashMap<Integer, Boolean> flags = new HashMap<>();
        flags.put(Integer.MIN_VALUE, false);
        flags.put(1073741824, false);
        flags.put(256, false);
        flags.put(536870912, false);
        flags.put(134217728, false);
        flags.put(67108864, true);
        flags.put(33554432, false);
        flags.put(1048576, false);
        flags.put(268435456, false);
        flags.put(524288, false);
        flags.put(262144, false);
        flags.put(32768, false);
        errorFlags = Collections.unmodifiableMap(flags);
        errorCodes = new int[]{67108864, Integer.MIN_VALUE, 1073741824, 256, 134217728, 33554432, 1048576, 536870912, 268435456,
                524288, 262144, 32768};
    }

    final class ActionRequest {
        public int requestCode;
        public ResultCallback callback;

        public ActionRequest(int pCode, ResultCallback pCallback) {
            this.requestCode = pCode;
            this.callback = pCallback;
        }
    }

    final class ScreenStateReceiver extends BroadcastReceiver {
        private ScreenStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Without a bound service (disconnected, or the screen finishing because it was not
            // running) there is nothing to tell.
            if (("android.intent.action.SCREEN_OFF".equals(intent.getAction()) || "android.intent.action.USER_PRESENT".equals(intent.getAction()))
                    && BaseActivity.this.app.backgroundService != null) {
                try {
                    BaseActivity.this.app.backgroundService.setOptions(false, false);
                    BaseActivity.this.app.backgroundService.getConnectionStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BleEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            boolean startTimer = false;
            AlertDialog.Builder builder;
            switch (intent.getAction()) {
                case "act_service_res_bt_pairing": {
                    final BaseActivity activity = BaseActivity.this;
                    activity.pairingRequested = true;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (activity.bleHandle != -1) {
                                try {
                                    activity.app.backgroundService.isSlotUsed(activity.bleHandle);
                                } catch (RemoteException e2) {
                                    e2.printStackTrace();
                                }
                                activity.bleHandle = -1;
                            }
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            int code;
                            if (activity.app.backgroundService != null) {
                                try {
                                    code = activity.app.backgroundService.getConnectionState();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    code = 0;
                                }
                                if (code == 1 || code == 3 || code == 4) {
                                    try {
                                        activity.pairingRequested = false;
                                        ParcelUuid BLE_SERVICE_UUID = new ParcelUuid(UUID.fromString("00002081-3DD4-4255-8D62-6DC7B9BD5561"));
                                        activity.app.backgroundService.isDeviceKnown(BLE_SERVICE_UUID);
                                    } catch (RemoteException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                        // On the pool: its six seconds of waiting would hold back the tasks queued
                        // behind it, such as the server request of the firmware check that pairing
                        // starts; until that request ends, the service refuses other ones.
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
                case "act_service_notify_camera_connect": {
                    SharedPreferences pref = BaseActivity.this.app.getApplicationContext().getSharedPreferences("devInfoPref", 0);
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.clear();
                    prefEditor.commit();
                    if (BaseActivity.this.cameraSession != null) {
                        BaseActivity.this.cameraSession.connected = false;
                    } else {
                        PtpCommandThread.reset();
                    }
                    BaseActivity.this.bleHandle = -1;
                    if (!BaseActivity.this.waitForBleHandle()) {
                        return;
                    }
                    return;
                }
                case "act_service_notify_camera_disconnect":
                    if (BaseActivity.this.bleHandle != -1) {
                        try {
                            BaseActivity.this.app.backgroundService.isSlotUsed(BaseActivity.this.bleHandle);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                        BaseActivity.this.bleHandle = -1;
                        return;
                    }
                    return;
                case "act_service_notify_ptp_disconnect":
                    if (!(BaseActivity.this.reconnecting || BaseActivity.this.dialogShown)) {
                        if (BaseActivity.this.bleHandle != -1) {
                            final Thread deleteTask = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        BaseActivity.this.app.backgroundService.isSlotUsed(BaseActivity.this.bleHandle);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            deleteTask.start();
                            try {
                                deleteTask.join(1000L);
                            } catch (InterruptedException e2) {
                            }
                            if (deleteTask.isAlive()) {
                                int code = BaseActivity.this.getConnectionState();
                                if (code == 1 || code == 3 || code == 4) {
                                    BaseActivity.this.app.resetConnection(true);
                                }
                            }
                            BaseActivity.this.bleHandle = -1;
                        }
                        if (BaseActivity.this.showDisconnectDialog) {
                            builder = new AlertDialog.Builder(context);
                            builder.setMessage(R.string.M_825);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (BaseActivity.this.returnToHome) {
                                        BaseActivity.this.startCameraTop(BaseActivity.this.getApplicationContext());
                                        return;
                                    }
                                    Intent i = new Intent(BaseActivity.this.getApplicationContext(), ConnectionTopActivity.class);
                                    i.setFlags(67108864);
                                    BaseActivity.this.startActivity(i);
                                }
                            });
                            DialogOrientationLock.showLockedDialog(builder, BaseActivity.this);
                            return;
                        } else if (BaseActivity.this.returnToHome) {
                            BaseActivity.this.startCameraTop(BaseActivity.this.getApplicationContext());
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                case "act_service_notify_ble_read_characteristics":
                    if (BaseActivity.this.suppressEvents) {
                        return;
                    }
                    BaseActivity.this.connectionOk = true;
                    UuidDataPacket packet = (UuidDataPacket) intent.getParcelableExtra("act_service_key_ble_read_characteristics");
                    if (packet != null) {
                        byte[] src = packet.data;
                        if (src != null) {
                            ByteBuffer flagBuffer = ByteBuffer.wrap(src);
                            flagBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            // bit 23 of the status word asks for an external device update
                            boolean flag = (flagBuffer.getInt() & 0x800000) != 0;
                            if (flag) {
                                Intent softUpdate = new Intent("com.belvelia.snapbridge.sb360170.UpdateExternalDeviceTriger");
                                BaseActivity.this.sendBroadcast(softUpdate);
                            }
                            int errorCode = parseErrorCode(src);
                            if (!BaseActivity.this.bleState.isPaused) {
                                if ((BaseActivity.this.bleState.isReady || BaseActivity.this.bleState.isCanceled) && errorCode == R.string.M_868) {
                                    errorCode = 0;
                                }
                                if (BaseActivity.this.bleState.isRunning) {
                                    if (errorCode == R.string.M_856 || errorCode == R.string.M_863 || errorCode == R.string.M_865) {
                                        BaseActivity.this.connectionOk = false;
                                    }
                                } else if (BaseActivity.this.bleState.isReady) {
                                    if (errorCode == R.string.M_863) {
                                        BaseActivity.this.connectionOk = false;
                                    }
                                } else if (BaseActivity.this.bleState.isEnabled) {
                                    if (errorCode == R.string.M_857) {
                                        BaseActivity.this.connectionOk = false;
                                    }
                                } else if (BaseActivity.this.bleState.isCanceled) {
                                    if (errorCode == R.string.M_857) {
                                        BaseActivity.this.connectionOk = false;
                                    }
                                } else if (errorCode == R.string.M_857) {
                                    errorCode = 0;
                                }
                            } else if (errorCode == R.string.M_856 || errorCode == R.string.M_863 || errorCode == R.string.M_865 || errorCode == R.string.M_855) {
                                BaseActivity.this.connectionOk = false;
                            }
                            if (errorCode == R.string.M_868) {
                                BaseActivity.this.dialogShown = true;
                            }
                            if (errorCode != 0) {
                                builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false);
                                builder.setMessage(errorCode);
                                if (BaseActivity.this.connectionOk && BaseActivity.this.bleState.isReady && errorCode != R.string.M_865) {
                                    BaseActivity.this.sendPtpCommand(0);
                                }
                                if (errorCode == R.string.M_851 || errorCode == R.string.M_853 || errorCode == R.string.M_854) {
                                    BaseActivity.this.reconnecting = true;
                                    try {
                                        BaseActivity.this.app.backgroundService.isPaired();
                                    } catch (RemoteException e22) {
                                        e22.printStackTrace();
                                    }
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                                    builder2.setCancelable(false);
                                    builder2.setMessage(R.string.M_733);
                                    builder2.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BaseActivity.this.reconnecting = false;
                                            if (BaseActivity.this.connectionOk) {
                                                Intent i;
                                                if (BaseActivity.this.bleHandle == -1) {
                                                    BaseActivity.this.waitForBleHandle();
                                                }
                                                if (BaseActivity.this.bleState.isBusy) {
                                                    i = new Intent(BaseActivity.this.getApplicationContext(), CameraTopActivity.class);
                                                    i.setFlags(67108864);
                                                    BaseActivity.this.startActivity(i);
                                                    return;
                                                }
                                                i = new Intent(BaseActivity.this.getApplicationContext(), ConnectionTopActivity.class);
                                                i.setFlags(67108864);
                                                BaseActivity.this.startActivity(i);
                                            }
                                        }
                                    });
                                    DialogOrientationLock.showLockedDialog(builder2, BaseActivity.this);
                                    builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BaseActivity.this.onCameraEvent(BaseActivity.this.app.startCount);
                                        }
                                    });
                                    DialogOrientationLock.showLockedDialog(builder, BaseActivity.this);
                                    return;
                                } else if (errorCode == R.string.M_865) {
                                    builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i;
                                            BaseActivity.this.onCameraEvent(BaseActivity.this.app.startCount);
                                            if (BaseActivity.this.bleHandle == -1) {
                                                BaseActivity.this.waitForBleHandle();
                                            }
                                            if (BaseActivity.this.connectionOk) {
                                                if (BaseActivity.this.bleState.isReady) {
                                                    BaseActivity.this.sendPtpCommand(0);
                                                }
                                                if (BaseActivity.this.bleState.isBusy) {
                                                    i = new Intent(BaseActivity.this.getApplicationContext(), CameraTopActivity.class);
                                                    i.setFlags(67108864);
                                                    BaseActivity.this.startActivity(i);
                                                    return;
                                                }
                                                i = new Intent(BaseActivity.this.getApplicationContext(), ConnectionTopActivity.class);
                                                i.setFlags(67108864);
                                                BaseActivity.this.startActivity(i);
                                            }
                                        }
                                    });
                                    DialogOrientationLock.showLockedDialog(builder, BaseActivity.this);
                                    return;
                                } else {
                                    builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i;
                                            BaseActivity.this.onCameraEvent(BaseActivity.this.app.startCount);
                                            if (BaseActivity.this.bleHandle == -1) {
                                                BaseActivity.this.waitForBleHandle();
                                            }
                                            if (BaseActivity.this.connectionOk) {
                                                if (BaseActivity.this.bleState.isBusy) {
                                                    i = new Intent(BaseActivity.this.getApplicationContext(), CameraTopActivity.class);
                                                    i.setFlags(67108864);
                                                    BaseActivity.this.startActivity(i);
                                                    return;
                                                }
                                                i = new Intent(BaseActivity.this.getApplicationContext(), ConnectionTopActivity.class);
                                                i.setFlags(67108864);
                                                BaseActivity.this.startActivity(i);
                                            }
                                        }
                                    });
                                    DialogOrientationLock.showLockedDialog(builder, BaseActivity.this);
                                    return;
                                }
                            } else if (BaseActivity.this.bleHandle != -1 || BaseActivity.this.waitForBleHandle()) {
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    return;
                case "act_service_notify_characteristic_notification":
                    if (!BaseActivity.this.isUnsupportedModel() && BaseActivity.this.componentName.getClassName().equals("com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity")) {
                        BleReadDelayController instance = BaseActivity.this.bleState;
                        LSApplication lSApplication = BaseActivity.this.app;
                        if (instance.delayTimer == null) {
                            instance.application = lSApplication;
                            instance.delayTask = new BleReadDelayTask(instance);
                            instance.delayTimer = new Timer();
                            instance.delayTimer.schedule(instance.delayTask, 3000L);
                        }
                        return;
                    } else if (BaseActivity.this.bleHandle != -1) {
                        try {
                            startTimer = BaseActivity.this.app.backgroundService.isSlotUsed(BaseActivity.this.bleHandle);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (startTimer) {
                        BaseActivity.this.bleHandle = -1;
                        BaseActivity.this.checkBleStatus();
                        return;
                    }
                    return;
                case "act_ble_read_delay":
                    if (BaseActivity.this.bleHandle != -1) {
                        try {
                            startTimer = BaseActivity.this.app.backgroundService.isSlotUsed(BaseActivity.this.bleHandle);
                        } catch (RemoteException e22) {
                            e22.printStackTrace();
                        }
                    }
                    if (startTimer) {
                        BaseActivity.this.bleHandle = -1;
                        BaseActivity.this.checkBleStatus();
                        return;
                    }
                    return;
                case "android.intent.action.ACTION_SHUTDOWN":
                    BaseActivity.this.onDestroy();
                    return;
                default:
                    return;
            }
        }

        protected final int parseErrorCode(byte[] data) {
            int i;
            int startCount = 0;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int result = buffer.getInt();
            if (result != 0) {
                for (i = 0; i < BaseActivity.errorCodes.length; i++) {
                    if ((BaseActivity.errorCodes[i] & result) != 0) {
                        startCount = BaseActivity.errorMessageIds.get(BaseActivity.errorCodes[i]);
                        break;
                    }
                }
                if (startCount == 0) {
                    BaseActivity.this.app.startCount = startCount;
                    i = startCount;
                } else {
                    BaseActivity.this.app.startCount = BaseActivity.errorCodes[i] & result;
                    if (BaseActivity.this.bleState.isBusy || BaseActivity.errorFlags.get(BaseActivity.errorCodes[i] & result)) {
                        i = startCount;
                    } else {
                        i = 0;
                    }
                }
            } else {
                BaseActivity.this.app.startCount = 0;
                i = 0;
            }
            return i;
        }
    }

    final class NfcTagCallback implements NfcAdapter.ReaderCallback {
        private NfcTagCallback() {
        }

        @Override
        public final void onTagDiscovered(Tag tag) {
            if (BaseActivity.this.nfcReadEnabled) {
                Ndef ndef = Ndef.get(tag);
                if (ndef != null) {
                    NdefMessage message = ndef.getCachedNdefMessage();
                    if (message == null) {
                        return;
                    }
                    for (NdefRecord record : message.getRecords()) {
                        String curr = new String(record.getPayload());
                        if (curr.startsWith(BaseActivity.EX_NFC_GET_ADDR_STR)) {
                            BaseActivity.this.nfcAddress = BaseActivity.formatAddress(curr.substring(EX_NFC_GET_ADDR_MASK));
                            BaseActivity.this.postNfcTagEvent();
                            return;
                        }
                    }
                }
            }
        }
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    protected void onBleCommand(int command) {
    }

    protected static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void postNfcTagEvent() {
        Message message = Message.obtain();
        message.what = 201;
        message.obj = null;
        Handler h = this.handler;
        if (h != null) {
            h.sendMessage(message);
        }
    }

    public final boolean hasStoragePermission() {
        return PermissionUtils.hasPermissions(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private boolean hasLocationPermission() {
        return PermissionUtils.hasPermissions(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
    }

    private void proceedWithLocation() {
        if (isLocationEnabled()) {
            completeRequest(true);
        } else {
            launchCommonDialog(1005);
        }
    }

    private void completeRequest(boolean success) {
        if (this.dialogPending) {
            this.dialogPending = false;
            ActionRequest request = this.pendingRequests.poll();
            if (!(request == null || request.callback == null)) {
                if (success) {
                    request.callback.onSuccess();
                } else {
                    request.callback.onFailure();
                }
            }
            processNextRequest();
        }
    }

    private void processNextRequest() {
        if (!this.dialogPending) {
            ActionRequest request = this.pendingRequests.peek();
            if (request != null) {
                this.dialogPending = true;
                switch (request.requestCode) {
                    case 1:
                        if (hasLocationPermission()) {
                            proceedWithLocation();
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InductionDialogStyle);
                        final int originalOrientation = getRequestedOrientation();
                        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseActivity.this.setRequestedOrientation(originalOrientation);
                                if (Build.VERSION.SDK_INT < 23) {
                                    return;
                                }
                                PreferenceStore pref = new PreferenceStore(BaseActivity.this.baseContext);
                                boolean dialogShowed = pref.prefs.getBoolean("key_location_permission_dialog_showed_flag", true);
                                if (!BaseActivity.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") && !dialogShowed) {
                                    // the permission was denied for good: point the user to the settings
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(BaseActivity.this);
                                        final int settingsOrientation = BaseActivity.this.getRequestedOrientation();
                                        settingsBuilder.setMessage(R.string.AM_6137);
                                        settingsBuilder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        settingsBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                BaseActivity.this.setRequestedOrientation(settingsOrientation);
                                                BaseActivity.this.completeRequest(false);
                                            }
                                        });
                                        BaseActivity.this.setRequestedOrientation(14);
                                        settingsBuilder.create().show();
                                    }
                                    return;
                                }
                                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                                pref.editor.putBoolean("key_location_permission_dialog_showed_flag", false);
                                pref.editor.commit();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                BaseActivity.this.setRequestedOrientation(originalOrientation);
                                BaseActivity.this.completeRequest(false);
                            }
                        });
                        if (Build.VERSION.SDK_INT < 29) {
                            builder.setView(R.layout.dialogimage);
                        } else {
                            builder.setView(R.layout.dialogimage_q);
                        }
                        setRequestedOrientation(1);
                        builder.create().show();
                        return;
                    case 4:
                        if (isBluetoothEnabled()) {
                            completeRequest(true);
                            return;
                        }
                        setLandscapeLock(true);
                        startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), request.requestCode);
                        return;
                    default:
                        this.dialogPending = false;
                        return;
                }
            }
        }
    }

    public static int getFileKind(String fileName) {
        String ext = null;
        String mimeType = null;
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex > 0) {
            ext = fileName.substring(lastIndex + 1);
        }
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        if (ext != null) {
            mimeType = singleton.getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
        }
        if (mimeType == null || mimeType.startsWith("image") || !mimeType.startsWith("video")) {
            return 1;
        }
        return 3;
    }

    private void enqueueRequest(int requestCode, ResultCallback callback) {
        if (this.app.backgroundService != null) {
            for (ActionRequest pending : this.pendingRequests) {
                if (pending.requestCode == requestCode) {
                    return;
                }
            }
            this.pendingRequests.add(new ActionRequest(requestCode, callback));
        }
    }

    protected static String readNfcAddress(Intent intent) {
        String address = null;
        Parcelable[] nfcMessages = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        if (nfcMessages != null) {
            for (Parcelable nfcMessage : nfcMessages) {
                for (NdefRecord r : ((NdefMessage) nfcMessage).getRecords()) {
                    String curr = new String(r.getPayload());
                    if (curr.startsWith(EX_NFC_GET_ADDR_STR)) {
                        address = curr.substring(EX_NFC_GET_ADDR_MASK);
                        break;
                    }
                }
                if (address != null) {
                    break;
                }
            }
        }
        return formatAddress(address);
    }

    private static String formatAddress(String addr) {
        if (addr == null) {
            return null;
        }
        int len = addr.length();
        String result = "";
        int i = 0;
        while (i + 2 < len) {
            result = result + addr.substring(i, i + 2) + ":";
            i += 2;
        }
        if (i < len) {
            return result + addr.substring(i);
        }
        return result.substring(0, result.length() - 1);
    }

    private boolean setForegroundDispatch(boolean enable) {
        if (this.nfcAdapter == null) {
            return false;
        }
        if (enable) {
            Intent intent = new Intent(this, getClass());
            intent.addFlags(536870912);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            IntentFilter intentFilter = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
            try {
                intentFilter.addDataType("application/com.belvelia.snapbridge");
                this.nfcAdapter.enableForegroundDispatch(this, pendingIntent, new IntentFilter[]{intentFilter}, null);
            } catch (Exception ex) {
                ErrorLog.logStackTrace("BaseActivity", ex);
                return false;
            }
            return true;
        }
        this.nfcAdapter.disableForegroundDispatch(this);
        return true;
    }

    public final void setLandscapeLock(boolean enable) {
        setRequestedOrientation(enable ? 14 : -1);
    }

    protected boolean isKeySupported(String key) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isKnown(key);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected static ViewGroup.MarginLayoutParams adjustHmdLayout(Resources res, ImageView image) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        if (res.getConfiguration().orientation == 2) {
            params.rightMargin = res.getDimensionPixelSize(R.dimen.hmd_landscape_right_margin);
            params.topMargin = res.getDimensionPixelSize(R.dimen.hmd_landscape_top_margin);
        } else {
            params.rightMargin = res.getDimensionPixelSize(R.dimen.hmd_portrait_right_margin);
            params.topMargin = res.getDimensionPixelSize(R.dimen.hmd_portrait_top_margin);
        }
        return params;
    }

    protected static ViewGroup.MarginLayoutParams adjustResetButtonLayout(Resources res, ImageView image) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        if (res.getConfiguration().orientation == 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = res.getDimensionPixelSize(R.dimen.view_reset_landscape_right_margin);
            params.bottomMargin = res.getDimensionPixelSize(R.dimen.view_reset_landscape_bottom_margin);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = res.getDimensionPixelSize(R.dimen.view_reset_portrait_right_margin);
            params.bottomMargin = 0;
        }
        return params;
    }

    protected final void setupActionBarTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            if (actionBar.getCustomView() != null) {
                actionBar.setCustomView(null);
            }
            View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title, (ViewGroup) findViewById(R.id.layout_root));
            View titleView = customView.findViewById(R.id.custom_title);
            if (titleView instanceof TextView) {
                String title = "";
                try {
                    title = getResources().getString(R.string.AM_6040);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                ((TextView) titleView).setText(title);
            }
            actionBar.setDisplayOptions(16, 16);
            actionBar.setCustomView(customView);
        }
    }

    protected final void clearHandler(Handler h) {
        this.app.removeHandler(h);
    }

    public final void requestLocationPermission(ResultCallback callback) {
        enqueueRequest(1, callback);
        processNextRequest();
    }

    public final boolean hasPendingRequests() {
        return !this.pendingRequests.isEmpty();
    }

    protected final void storeMarginValues(int left, int top, int right, int bottom) {
        this.marginValues[0] = left;
        this.marginValues[1] = top;
        this.marginValues[2] = right;
        this.marginValues[3] = bottom;
    }

    protected final void setNavActivity(int index, Class activity) {
        this.activityClasses[index - 1] = activity;
    }

    public final void launchDialogActivity(int requestCode, String cmuid) {
        if (this.app != null) {
            this.app.disableNotify();
        }
        this.currentRequest = requestCode;
        new ErrorDialog(this, requestCode, cmuid);
    }

    protected final void requestBluetoothEnable(ResultCallback callback) {
        enqueueRequest(4, callback);
        processNextRequest();
    }

    public final boolean isMediaReady() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isSuspended();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final int getIntPrefOr(String key, int dValue) {
        return this.preferences.getInt(key, dValue);
    }

    protected final void setCameraIndex(int index) {
        this.app.retryCount = index;
    }

    protected final boolean isWifiOn() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isRecording();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected boolean isCameraCommandOk(String key) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.hasKey(key);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final int getIntPref(String key) {
        return this.preferences.getInt(key, 0);
    }

    protected final boolean isLiveViewOn() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isCharging();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isRecordingActive() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isLocked();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isUnsupportedModel() {
        String model = getServiceString(2);
        if (model == null || model.contains("360")) {
            return false;
        }
        return true;
    }

    protected void saveBoolSetting(String key, boolean value) {
        if (this.app.backgroundService != null) {
            try {
                this.app.backgroundService.setFlag(key, value);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    protected final boolean isAutoFocusOn() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isEnabled();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final void putBoolPref(String key, boolean value) {
        this.prefsEditor.putBoolean(key, value);
        this.prefsEditor.apply();
        forwardToService(key);
    }

    public final void putIntPref(String key, int value) {
        this.prefsEditor.putInt(key, value);
        this.prefsEditor.apply();
        forwardToService(key);
    }

    protected final boolean isBleConnected() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isVisible();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean setNfcEnabled(boolean enable) {
        this.nfcReadEnabled = enable;
        setForegroundDispatch(enable);
        if (enable) {
            this.nfcAddress = null;
        }
        return true;
    }

    public final String getStringPref(String key) {
        return this.preferences.getString(key, null);
    }

    protected final String getStringPrefOrNull(String key) {
        return this.preferences.getString(key, null);
    }

    public final void putStringPref(String key, String value) {
        this.prefsEditor.putString(key, value);
        this.prefsEditor.apply();
        forwardToService(key);
    }

    private void forwardToService(String key) {
        if (this.app.backgroundService != null) {
            try {
                this.app.backgroundService.getSettingCode(key);
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("BaseActivity", e);
            }
        }
    }

    protected final int getCurrentIndex() {
        return this.app.retryCount;
    }

    public void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog2(this);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public final void showProgressDialog() {
        if (this.progressDialog == null) {
            showTitledProgressDialog(-1, false);
        } else {
            this.progressDialog.show();
        }
    }

    public final boolean isPairingDone() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isTransferring();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
            releaseApp();
        }
    }

    public void setDateSetting(String key, Date value) {
        if (this.app.backgroundService != null) {
            try {
                this.app.backgroundService.putLongSetting(key, value.getTime());
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    protected final boolean isCapabilityFlagSet() {
        boolean flagSet = false;
        if (this.app.backgroundService != null) {
            try {
                if (0L != (this.app.backgroundService.getSupportedFeatures() & Long.parseLong("0000000000010000", 2))) {
                    flagSet = true;
                }
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("BaseActivity", e);
            }
        }
        return flagSet;
    }

    protected final boolean isFeatureEnabled(int capability, int featureId) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isValidPair(capability, featureId);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isCameraFeatureSupported(int featureId, int mode) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isWithinLimit(featureId, mode);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean isFeatureAvailable(int featureId, int mode) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isInRange(featureId, mode);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean isServiceReady() {
        boolean isReady;
        try {
            isReady = this.app.backgroundService.isPowerSaving();
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("BaseActivity", e);
            isReady = false;
        }
        return isReady;
    }

    public final void setKeepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    public final String getDeviceName() {
        String deviceName;
        try {
            deviceName = this.app.backgroundService.getDeviceName();
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("BaseActivity", e);
            deviceName = null;
        }
        return deviceName;
    }

    public final boolean isRemoteReady() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isPaired();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected boolean requiresBackgroundService() {
        return true;
    }

    protected void onPostStart() {
    }

    public final boolean isSessionActive() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isNetworkAvailable();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isCameraBusy() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isBusy();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isCameraActive() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isActive();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean isTransferEnabled() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isTransferEnabled();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final void updateGalleryBadge() {
        TextView textView = (TextView) findViewById(R.id.actionbar_gallery_badge_Id);
        if (textView != null) {
            int i;
            if (getIntPrefOr("act_key_transfer_all_comp", 0) == 0) {
                i = 0;
            } else {
                i = 1;
            }
            if (i != 0) {
                if (getIntPrefOr("act_key_gallery_badge_count", 0) > 0) {
                    textView.setVisibility(0);
                } else {
                    textView.setVisibility(4);
                }
            }
        }
    }

    public String getServiceString(int code) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.getLabel(code);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return null;
    }

    public final boolean isGpsEnabled() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isEnabledAt(68);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean startCameraCommand(int cmd) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.checkFlag(cmd);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean isBatteryOptimizationIgnored() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        PowerManager pm = getSystemService(PowerManager.class);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    protected final void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= 23 && !isBatteryOptimizationIgnored()) {
            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 3);
        }
    }

    public void setCameraName(String name) {
        if (this.app.backgroundService != null) {
            try {
                this.app.backgroundService.getHash(name);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    public void launchCommonDialog(int requestCode) {
        if (this.app != null) {
            this.app.disableNotify();
        }
        this.currentRequest = requestCode;
        new ErrorDialog(this, requestCode);
    }

    protected final boolean isCameraOnline() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isOperationAllowed(-1);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected Date getDateSetting(String key) {
        if (this.app.backgroundService != null) {
            try {
                return new Date(this.app.backgroundService.getLongValue(key));
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return null;
    }

    public final boolean isUpdating() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isSupported();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean isSyncing() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isPermitted();
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final String getSerialNumber() {
        String model;
        try {
            model = this.app.backgroundService.getModel();
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("BaseActivity", e);
            model = null;
        }
        return model;
    }

    public final boolean hasPref(String key) {
        return this.preferences.getBoolean(key);
    }

    protected void onSetupComplete() {
    }

    /**
     * Rebuilds the tab strip; the tab screens override it.
     */
    protected void refreshTabs() {
    }

    /**
     * Hook for the OK button of a message dialog (ErrorDialog); subclasses switch on currentRequest.
     */
    protected void onReady() {
    }

    protected final int countPendingFirmware() {
        int pendingCount = 0;
        try {
            ObjectInputStream in = new ObjectInputStream(openFileInput("FirmWareData.txt"));
            ModelInfo[] modelInfos = (ModelInfo[]) in.readObject();
            in.close();
            for (ModelInfo modelInfo : modelInfos) {
                if (!(modelInfo == null || modelInfo.online)) {
                    pendingCount++;
                }
            }
        } catch (Exception e) {
            ErrorLog.logStackTrace("BaseActivity", e);
        }
        return pendingCount;
    }

    public final boolean sendCameraCommand(int command, ValueHolder info, int mode, int action) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.sendCommand(command, info, mode, action);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean addObject(ValueHolder info) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.addObject(info);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean removeObject(ValueHolder info) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.removeObject(info);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final void showTitledProgress(int title, int message) {
        if (this.progressDialog == null) {
            this.progressDialog = Build.VERSION.SDK_INT >= 21 ? new ProgressDialog(this, android.R.style.Theme_Material_Dialog_Alert) : new ProgressDialog(this);
            StringBuilder sb = new StringBuilder();
            if (title != -1) {
                sb.append(getString(title));
            }
            if (!(title == -1 || message == -1)) {
                sb.append(System.getProperty("line.separator"));
            }
            if (message != -1) {
                sb.append(getString(message));
            }
            this.progressDialog.setMessage(sb.toString());
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        if (this.app != null) {
            this.app.disableNotify();
        }
        DialogOrientationLock.lockDialog(this.progressDialog, this);
        this.progressDialog.show();
    }

    public final void showTitledProgressDialog(int title, boolean cancelable) {
        if (this.progressDialog == null) {
            this.progressDialog = Build.VERSION.SDK_INT >= 21 ? new ProgressDialog(this, android.R.style.Theme_Material_Dialog_Alert) : new ProgressDialog(this);
            if (title != -1) {
                this.progressDialog.setTitle(title);
            }
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setCancelable(cancelable);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        if (this.app != null) {
            this.app.disableNotify();
        }
        DialogOrientationLock.lockDialog(this.progressDialog, this);
        this.progressDialog.show();
    }

    public final void handleServiceDisconnected(ComponentName name) {
        if (this.app.backgroundService != null) {
            try {
                this.app.backgroundService.unregisterCallback(this.app.serviceCallback);
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("BaseActivity", e);
            }
        }
        this.app.backgroundService = null;
        // restart the app from the licence screen
        Intent intent = new Intent(getApplicationContext(), NkLLicenceActivity.class);
        intent.removeCategory("android.intent.category.DEFAULT");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setFlags(268435456);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 268435456);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService("alarm");
        if (alarmManager != null) {
            alarmManager.set(1, System.currentTimeMillis(), pendingIntent);
        }
    }

    public final void handleServiceConnected(IBinder binder) {
        if (this.app.backgroundService == null) {
            this.app.backgroundService = ILSBackgroundService.Stub.asInterface(binder);
            try {
                this.app.backgroundService.registerCallback(this.app.serviceCallback);
            } catch (RemoteException e) {
                ErrorLog.logStackTrace("BaseActivity", e);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        int width;
        if (arg0 == null || arg1 == null || !this.gestureEnabled) {
            return false;
        }
        width = getWindow().getDecorView().getWidth();
        if (((double) (arg1.getX() - arg0.getX())) > ((double) width) * 0.7d || arg1.getX() - arg0.getX() > 800.0f) {
            if (this.marginValues[0] != 0 && this.app.retryCount > 0) {
                LSApplication lSApplication = this.app;
                int i = lSApplication.retryCount - 1;
                lSApplication.retryCount = i;
                openActivityAt(i);
            }
            this.swipeDirection = 4;
            return false;
        } else if (((double) (arg1.getX() - arg0.getX())) < ((double) (-width)) * 0.7d || arg1.getX() - arg0.getX() < -800.0f) {
            if (this.marginValues[0] != 0 && this.app.retryCount < 3) {
                int i = this.app.retryCount + 1;
                this.app.retryCount = i;
                openActivityAt(i);
            }
            this.swipeDirection = 3;
            return false;
        } else if (arg1.getY() - arg0.getY() > 800.0f) {
            this.swipeDirection = 2;
            return false;
        } else if (arg1.getY() - arg0.getY() < -800.0f) {
            this.swipeDirection = 1;
            return false;
        } else {
            this.swipeDirection = 0;
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            try {
                super.dispatchTouchEvent(ev);
                return this.gestureDetector.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return true;
    }

    protected final void setHandler(Handler newHandler) {
        this.handler = newHandler;
        this.app.addHandler(newHandler);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == 1 && keyCode == 4 && this.backToHome) {
            moveTaskToBack(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected final boolean isDeviceReady() {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.setMuted(true);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final void startCameraTop(Context aContext) {
        Intent intent = new Intent();
        intent.setClass(aContext, CameraTopActivity.class);
        intent.setFlags(67108864);
        startActivity(intent);
    }

    public final boolean sendPtpCommand(int command) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isSupportedMode(command);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    public final boolean startCameraOperation(int operation) {
        if (this.app.backgroundService != null) {
            try {
                return this.app.backgroundService.isRequestable(operation);
            } catch (RemoteException e) {
                Log.getStackTraceString(e);
            }
        }
        return false;
    }

    protected final boolean compareSession(String first, String second) {
        return this.sessionHelper.compare(first, second);
    }

    public final ArrayList<ShootingInfo> getCameraInfoList() {
        return this.app.directoryInfos;
    }

    public final ArrayList<ValueHolder> getSelectedCameras() {
        return this.app.objectHandles;
    }

    public final ArrayList<ValueHolder> getConnectedCameras() {
        return this.app.notEmptyDirectoryHandles;
    }

    protected final void clearCameraCache() {
        try {
            if (this.app.directoryInfos != null) {
                this.app.directoryInfos.clear();
            }
            if (this.app.objectHandles != null) {
                this.app.objectHandles.clear();
            }
            if (this.app.directoryList != null) {
                this.app.directoryList.clear();
            }
            this.app.backgroundService.stopService();
        } catch (RemoteException e) {
            Log.getStackTraceString(e);
        }
    }

    public final void refreshConnection() {
        try {
            if (this.app.backgroundService != null) {
                this.app.backgroundService.setOptions(false, false);
                this.app.backgroundService.getConnectionStatus();
            }
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("BaseActivity", e);
        }
    }

    protected final void openActivityAt(int index) {
        if (this.activityClasses[index] != null) {
            Intent intent = new Intent(this, this.activityClasses[index]);
            if (this.activityClasses[index].equals(CameraTopActivity.class)) {
                intent.setFlags(67108864);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                setLandscapeLock(false);
                completeRequest(isBluetoothEnabled());
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCount++;
        this.app = (LSApplication) getApplication();
        if (requiresBackgroundService()) {
            boolean isRunning = false;
            ActivityManager manager = (ActivityManager) getSystemService("activity");
            if (manager != null) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (LSBackgroundService.class.getName().equals(runningServiceInfo.service.getClassName()) && this.app.backgroundService != null) {
                        isRunning = true;
                        break;
                    }
                }
            }
            if (isRunning) {
                if (!this.serviceBound) {
                    this.serviceBound = bindService(new Intent(getApplicationContext(), LSBackgroundService.class), this.serviceConnection, 1);
                }
            } else {
                this.app.backgroundService = null;
                startActivity(new Intent(this, NkLSplashActivity.class));
                finish();
            }
        }
        this.baseContext = this;
        this.sessionHelper = new SessionHelper();
        this.galleryItems = this.app.galleryItems;
        this.selectedItems = this.app.observers;
        this.transferSettings = this.app.messageListeners;
        this.preferences = new PreferencesStore(this, "act_admiral");
        int onCreateCount = getIntPref("act_key_on_create_count") + 1;
        this.prefsEditor = this.preferences.edit();
        this.prefsEditor.putInt("act_key_on_create_count", onCreateCount);
        this.prefsEditor.apply();
        this.componentName = getComponentName();
        IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.USER_PRESENT");
        this.screenReceiver = new ScreenStateReceiver();
        registerReceiver(this.screenReceiver, screenFilter);
        Intent intent = getIntent();
        if (intent != null) {
            this.nextActivityNum = intent.getIntExtra("act_broadcast_next_activity_num", 0);
            switch (this.nextActivityNum) {
                case 1:
                case 2:
                case 3:
                case 4:
                    setCameraIndex(this.nextActivityNum - 1);
                    break;
                case 5:
                    setCameraIndex(3);
                    startActivity(new Intent(this, NkLCreditAddActivity.class));
                    break;
                default:
                    break;
            }
        }
        this.sessionHelper.initialize(this);
        if (this.backToHome && this.marginValues[0] != 0 && savedInstanceState == null) {
            FragmentTransaction startTransaction = getSupportFragmentManager().beginTransaction();
            startTransaction.add(R.id.tab_container, new SlidingTabFragment());
            startTransaction.commit();
        }
        this.gestureDetector = new GestureDetector(this, this);
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (this.nfcAdapter != null) {
            this.nfcAdapter.enableReaderMode(this, new NfcTagCallback(), 31, null);
        }
        this.bleReceiver = new BleEventReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isForeground) {
            isForeground = true;
            sendBroadcast(new Intent("act_broadcast_app_start_foreground"));
            updateBadge(countPendingFirmware());
        }
        if (this.app != null) {
            this.app.refreshNotify();
            this.app.eventListener = this.foregroundListener;
        }
        registerBleReceiver();
        CameraController internal = CameraController.getInstance();
        if (this.app.backgroundService != null && internal.service == null) {
            internal.setService(this.app.backgroundService);
        }
        this.bleState = BleReadDelayController.getInstance();
        this.timer = null;
        this.timerTask = null;
        this.pairingRequested = false;
    }

    public final void registerBleReceiver() {
        if (this.bleHandle == -1) {
            if (!this.app.isReady()) {
                waitForBleHandle();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("act_service_res_bt_pairing");
        filter.addAction("act_service_notify_camera_connect");
        filter.addAction("act_service_notify_camera_disconnect");
        filter.addAction("act_service_notify_ptp_disconnect");
        filter.addAction("act_service_notify_ble_read_characteristics");
        filter.addAction("act_service_notify_characteristic_notification");
        filter.addAction("act_service_res_ptp_data");
        filter.addAction("act_service_notify_ptp_connect");
        filter.addAction("act_notify_ptp_timeout");
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        filter.addAction("act_ble_read_delay");
        this.showDisconnectDialog = true;
        if (this.bleReceiver == null) {
            this.bleReceiver = new BleEventReceiver();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // 4: Context.RECEIVER_NOT_EXPORTED
            registerReceiver(this.bleReceiver, filter, 4);
        } else {
            registerReceiver(this.bleReceiver, filter);
        }
    }

    /**
     * Polls the service up to 30 times for a BLE handle; pairingFound records whether all attempts ran out.
     */
    public boolean waitForBleHandle() {
        if (this.app.backgroundService != null) {
            int status;
            try {
                status = this.app.backgroundService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
                status = 0;
            }
            if (status == 1 || status == 3 || status == 4) {
                try {
                    ParcelUuid BLE_SERVICE_UUID = new ParcelUuid(UUID.fromString("00002081-3DD4-4255-8D62-6DC7B9BD5561"));
                    int i = 0;
                    boolean rt = false;
                    while (i < 30) {
                        this.bleHandle = this.app.backgroundService.acquireHandle(BLE_SERVICE_UUID);
                        if (this.bleHandle != -1) {
                            rt = true;
                            break;
                        }
                        Thread.sleep(100L);
                        i++;
                    }
                    this.pairingFound = i == 30;
                    return rt;
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return false;
    }

    public int getConnectionState() {
        int status = 0;
        try {
            if (!(this.app == null || this.app.backgroundService == null)) {
                status = this.app.backgroundService.getConnectionState();
            }
        } catch (RemoteException e) {
            ErrorLog.logStackTrace("BaseActivity", e);
        }
        return status;
    }

    public final int checkBleStatus() {
        if (this.app.backgroundService != null) {
            int status;
            try {
                status = this.app.backgroundService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
                status = 0;
            }
            if (status == 1 || status == 3 || status == 4) {
                try {
                    if (this.app.backgroundService.isDeviceKnown(new ParcelUuid(UUID.fromString("00002081-3DD4-4255-8D62-6DC7B9BD5561")))) {
                        return 0;
                    }
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            } else if (status == 2) {
                return 1;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.app != null) {
            this.app.eventListener = null;
            this.app.disableNotify();
        }
        CameraController.getInstance().setService(null);
        if (this.bleHandle != -1) {
            try {
                this.app.backgroundService.isSlotUsed(this.bleHandle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.bleHandle = -1;
        }
        if (this.bleReceiver != null) {
            unregisterReceiver(this.bleReceiver);
            this.bleReceiver = null;
        }
        this.timer = null;
        this.timerTask = null;
    }

    @Override
    public void onStart() {
        final Handler badgeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 20038:
                        BaseActivity.this.updateBadge(msg.arg1);
                        break;
                }
                return false;
            }
        });
        this.app.setUiHandler(badgeHandler);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!this.app.isForeground()) {
            isForeground = false;
        }
        int i;
        if (this.handler != CameraController.getInstance().internalHandler) {
            i = 0;
        } else {
            i = 1;
        }
        if (i != 0) {
            this.handler = null;
        }
        dismissProgressDialog();
    }

    @Override
    public void onUserLeaveHint() {
    }

    protected void updateBadge(int count) {
        TextView badge = (TextView) findViewById(R.id.actionbar_badge_Id);
        if (badge == null) {
            NkLSlidingTabLayout.badgeCount = count;
            return;
        }
        if (count > 0) {
            badge.setVisibility(0);
        } else {
            badge.setVisibility(4);
        }
        badge.setText(String.valueOf(count));
        NkLSlidingTabLayout.badgeCount = count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((requiresBackgroundService() && this.serviceBound) && this.serviceConnection != null && this.app.backgroundService != null) {
            unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        activityCount--;
        if (activityCount == 0 && this.app.backgroundService != null) {
            try {
                this.app.backgroundService.startService();
                stopService(new Intent(getApplicationContext(), LSBackgroundService.class));
                this.app.backgroundService = null;
            } catch (RemoteException e) {
            } catch (IllegalArgumentException e2) {
            }
        }
        clearHandler(this.handler);
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        this.activityClasses = null;
        this.marginValues = null;
        this.gestureDetector = null;
        this.sessionHelper = null;
        this.handler = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            super.onNewIntent(intent);
            String action = intent.getAction();
            if (action != null) {
                if (!action.equals("android.nfc.action.NDEF_DISCOVERED")) {
                    return;
                }
                if (this.nfcReadEnabled) {
                    this.nfcAddress = readNfcAddress(intent);
                    postNfcTagEvent();
                    return;
                }
                return;
            }
        }
    }

    public void onCameraEvent(int error) {
    }

    protected void onDataLoaded() {
    }

    public void hideProgressSilently() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public final void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.hide();
        }
    }

    protected final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService("location");
        if (lm != null) {
            return lm.isProviderEnabled("gps") || lm.isProviderEnabled("network");
        } else {
            return false;
        }
    }

    protected final void launchDialogWithCode(int errCode) {
        if (this.app != null) {
            this.app.disableNotify();
        }
        this.currentRequest = 1;
        new ErrorDialog(this, errCode, (byte) 0);
    }

    protected void onPermissionGranted() {
    }

    protected void onPermissionDenied() {
        if (this.app != null) {
            this.app.refreshNotify();
        }
        if (1005 == this.currentRequest) {
            completeRequest(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            boolean allGranted;
            if (grantResults.length == 0) {
                allGranted = false;
            } else {
                allGranted = true;
            }
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                proceedWithLocation();
            } else {
                completeRequest(false);
            }
        }
    }

    protected void releaseApp() {
        if (this.app != null) {
            this.app.refreshNotify();
        }
    }

    protected void onBleEvent() {
    }
}
