/*
 * Manages the Bluetooth LE link to a camera for the background service. It picks a link
 * implementation by platform level, reads and writes numbered characteristics through it, and
 * turns the replies into status objects kept in fields. runPairingLoop waits on a queue, tries
 * each known device name and accepts the first connected camera whose name characteristic equals
 * the one saved by readAndSaveCameraName. Once connected, processControlPoint reads the camera's
 * requests and answers them with a time sync, a location fetch or a connection request.
 * openCameraConnection reads the camera's network settings and, for Wi-Fi, deciphers the
 * credentials and joins that network, while the client id and names persist in the "act_admiral"
 * preferences.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.BatteryInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.ByteBlob;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.ByteField;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraCommandChannel;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraLinkApi21;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraLinkLegacy;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraNameInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraStatus;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CameraStatus2;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.CapabilityInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.ConnectionStatus;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.DeviceInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.DeviceNameInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.FlagPair;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.GpsInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.ModeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.NullTerminatedString;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.RawPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.StatusFrame;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.TimeSyncCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;
import com.belvelia.snapbridge.cmruact.communication.camera.wifi.TimeOffset;
import com.belvelia.snapbridge.cmruact.security.SecurityContext;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

public final class CameraPairing extends EventDispatchThread {
    private String connectingDeviceName;
    private ArrayList<String> deviceNames;
    byte[] nonce = new byte[8];
    /**
     * Cleared by resetPairingState; nothing in this class sets it to true.
     */
    boolean connectionActive;
    ConnectionStatus controlPointStatus;
    StatusFrame connectionParams;
    BatteryInfo settingsInfo;
    private ModeCommand modeCommand;
    RawPayload modelInfo;
    NullTerminatedString notificationInfo;
    private ByteBlob rawCommand;
    private FlagPair wifiState;
    ByteField batteryInfo;
    /**
     * Copied from batteryInfo after each successful battery read; read back through the
     * synchronized getLeastBatteryLevel.
     */
    byte leastBatteryLevel;
    CameraStatus2 cameraStatus;
    /**
     * Set by processControlPoint when the camera asks for a connection that the service cannot
     * serve yet; cleared by resetPairingState.
     */
    boolean pendingConnection;
    private byte[] clientIdBytes = null;
    private CameraStatus securityInfo;
    DeviceNameInfo deviceNameInfo;
    /**
     * Key version from the last Wi-Fi configuration read; 0 means the password is treated as
     * empty.
     */
    private byte securityType;
    String wifiSsid;
    byte[] wifiKey;
    String deviceName;
    CameraNameInfo cameraNameInfo;
    private String cameraName2;
    // "WGS-84" map datum, NUL-padded to 16 bytes
    static final byte[] geodeticDatum = {0x57, 0x47, 0x53, 0x2D, 0x38, 0x34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    GpsInfo gpsInfo;
    private Thread locationFetch;
    DeviceInfo deviceInfo;
    CapabilityInfo capabilityInfo;
    private CameraEventRelay callback;
    CameraCommandChannel cameraLink;
    LSBackgroundService backgroundService;
    /**
     * Holds the int-truncated time passed to setState by takeEvent, not a link state.
     */
    private int connectionState = 0;
    public LocationManager locationManager = null;
    public LocationListener locationListener = null;
    public Handler handler = new Handler();
    public LinkedBlockingQueue<Integer> commandQueue = new LinkedBlockingQueue<>();
    /**
     * Non-null only while runPairingLoop runs; each value it takes drives one pass, and a non-zero
     * value ends the loop.
     */
    public LinkedBlockingQueue<Integer> eventQueue2 = null;
    public BluetoothDevice bluetoothDevice = null;
    public boolean pairingCompleted = false;
    /**
     * Fixed sizes: deciphered credentials are copied in only when their length is exactly 32 or 64
     * bytes, otherwise the previous contents stay.
     */
    byte[] decryptedSsid = new byte[32];
    byte[] decryptedPassword = new byte[64];
    byte[] keyBytes8 = new byte[8];
    /**
     * Set from the camera's counter when openCameraConnection succeeds on the Bluetooth path.
     */
    int minValue = Integer.MAX_VALUE;

    /**
     * Returns false when the device has no Bluetooth adapter as well as when the adapter is off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public CameraPairing(LSBackgroundService service, ServiceType serviceType) {
        super(service, serviceType);
        this.backgroundService = service;
        this.callback = new CameraEventRelay(this);
        // Platform levels below 21 get the legacy link; both links report back through the same
        // relay.
        this.cameraLink = Build.VERSION.SDK_INT < 21
                ? new CameraLinkLegacy(this.backgroundService, this.callback)
                : new CameraLinkApi21(this.backgroundService, this.callback);
    }

    /**
     * Reads characteristic 22 as a NUL-terminated UTF-8 name into cameraName2 without saving it;
     * returns the read status, or 1 if decoding fails, leaving cameraName2 null on any failure.
     */
    private int fetchCameraName() {
        this.cameraName2 = null;
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = this.cameraLink.readValue(22, buffer);
        byte[] rawPayload = buffer.array();

        if (result == 0) {
            int len = 0;
            while (len < rawPayload.length && rawPayload[len] != 0) len++;
            byte[] nameBytes = new byte[len];
            System.arraycopy(rawPayload, 0, nameBytes, 0, nameBytes.length);

            try {
                this.cameraName2 = new String(nameBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.getStackTraceString(e);
                result = 1;
            }
        }
        return result;
    }

    private synchronized void setState(int i) {
        this.connectionState = i;
    }

    /**
     * Builds "Android_" plus today's date as yyyyMMdd_ plus a sequence number, padded with NUL
     * bytes to 32 bytes.
     */
    public final byte[] buildDeviceIdentifier() {
        String formattedDate = new SimpleDateFormat("yyyyMMdd_").format(Calendar.getInstance().getTime());
        PreferencesStore preferencesStore = new PreferencesStore(this.backgroundService, "act_admiral");
        String key = "act_key_camera_pairing_last_date";
        String resolvedDate = preferencesStore.getString(key, "");

        int seq = 1;

        // The stored date has no trailing underscore, so one is appended before comparing; on a
        // match the saved count is used, otherwise the count pref is reset to 1 and seq stays 1.
        if (formattedDate.equals(resolvedDate + "_")) {
            seq = Integer.valueOf(this.backgroundService.getIntPref("act_key_camera_pairing_count")).intValue();
        } else {
            PreferencesStore.Editor editor = preferencesStore.edit();
            editor.putInt("act_key_camera_pairing_count", 1);
            editor.apply();
        }

        byte[] base = ("Android_" + formattedDate + seq).getBytes();
        byte[] padded = new byte[32];
        // The text is at most a few dozen bytes; a base longer than 32 bytes would make this copy
        // throw.
        System.arraycopy(base, 0, padded, 0, base.length);

        for (int i = base.length; i < padded.length; i++) {
            padded[i] = 0;
        }

        return padded;
    }

    /**
     * Blocks the calling thread until a value arrives on eventQueue2, so another thread must feed
     * it; returns after a matching camera connects or when the loop is told to stop.
     */
    public final void runPairingLoop() {
        String devname = "";
        this.eventQueue2 = new LinkedBlockingQueue<>();
        while (true) {
            this.pairingCompleted = false;
            int temp;
            try {
                temp = this.eventQueue2.take().intValue();
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
                break;
            }
            // With auto-connect off, a non-zero BLE state also stops the loop.
            if (temp != 0 || (!this.backgroundService.autoConnect && this.backgroundService.transferState.state != 0)) {
                this.backgroundService.postToHandler(65556, 0, 0, null);
                break;
            }
            // Each name is tried in turn; a link is accepted only when the link state is 3 and
            // connect returned 3 or 0.
            ArrayList<String> devList = getDeviceNames();
            for (int i = 0; i < devList.size(); i++) {
                if (devList.size() != 0) {
                    devname = devList.get(i);
                }
                int iRet = this.cameraLink.connect(devname);
                int linkStat = this.cameraLink.getState();

                if (linkStat == 3 && (iRet == 3 || iRet == 0)) {
                    PreferencesStore preferencesStore = new PreferencesStore(this.backgroundService, "act_admiral");

                    String prevCameraName = preferencesStore.getString("act_key_camera_name_characteristic", "");

                    int strRet = fetchCameraName();
                    String curCameraName = this.cameraName2;

                    // A camera counts as paired only if its name read succeeds and equals the
                    // saved name; on a mismatch the link is dropped and the next name is tried.
                    if (strRet == 0 && prevCameraName.equals(curCameraName)) {
                        this.pairingCompleted = true;
                        this.backgroundService.postToHandler(67178496, 0, 0, null);
                        this.backgroundService.setConnectWaitTimer(Boolean.valueOf(false));
                        this.eventQueue2 = null;
                        return;
                    }
                    this.cameraLink.disconnect();

                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append("prevName:").append(prevCameraName).append(" currentName:").append(curCameraName);

                    // Puts back the saved name so cameraName2 does not keep the mismatching
                    // camera's name.
                    this.cameraName2 = prevCameraName;
                }
            }

            // After all names fail, the link is stopped and given the client id again, flagged by
            // whether the app is in the background, before waiting for the next queue value.
            this.cameraLink.onStop();
            if (this.backgroundService.isAppForeground()) {
                this.cameraLink.setClientId(getClientId(), false);
            } else {
                this.cameraLink.setClientId(getClientId(), true);
            }
        }

        this.backgroundService.setConnectWaitTimer(Boolean.valueOf(false));
        this.eventQueue2 = null;
    }

    public final int sendModeCommand(int mode) {
        this.modeCommand = new ModeCommand();
        ModeCommand command = this.modeCommand;
        command.mode = (byte) mode;
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(command.mode);
        return this.cameraLink.writeCharacteristicValue(1, buffer);
    }

    /**
     * The 17-byte buffer holds one type byte plus both blocks, so the two blocks together may be
     * at most 16 bytes or put throws.
     */
    public final int sendStatusFrame(int stageValue, byte[] clientIdData, byte[] nonceData) {
        this.connectionParams = new StatusFrame();
        StatusFrame frame = this.connectionParams;
        frame.type = (byte) stageValue;
        frame.firstBlock = clientIdData;
        frame.secondBlock = nonceData;
        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(frame.type);
        for (byte b : frame.firstBlock) {
            buffer.put(b);
        }
        for (byte b : frame.secondBlock) {
            buffer.put(b);
        }
        return this.cameraLink.writeValue(buffer);
    }

    /**
     * Returns 0 on success and 1 on failure; useWifi chooses between the Wi-Fi path, which joins
     * the camera's network, and the Bluetooth path, which needs only the configuration to report
     * ready.
     */
    public final int openCameraConnection(boolean useWifi, LSBackgroundService service) {
        int opened = 0;
        boolean wifiRequested;
        boolean btRequested;
        if (useWifi) {
            wifiRequested = true;
            btRequested = false;
        } else {
            wifiRequested = false;
            btRequested = true;
        }

        // Read the connection configuration, retrying up to 20 times
        int readResult = 1;
        // Sleeps 50 ms after every failed read, including the last, so 20 failures cost about one
        // second; an interrupt during a sleep is logged and the retries go on.
        for (int retry = 0; retry < 20; retry++) {
            ByteBuffer buffer = ByteBuffer.allocate(512);
            readResult = this.cameraLink.readValue(4, buffer);
            this.securityInfo = new CameraStatus(buffer);
            if (readResult == 0) {
                break;
            }
            try {
                sleep(50L);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }

        int configured;
        if (readResult == 0) {
            CameraStatus info = this.securityInfo;
            if (info == null) {
                info = new CameraStatus();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(" before mSecurity").append(info.keyInfo.version);
            // The Wi-Fi path needs the camera to report power on; the two key fields are
            // deciphered into the SSID and passphrase buffers.
            if (wifiRequested && info.powerOn) {
                byte[] ssid = new byte[info.keyInfo.keyPart.length];
                byte[] passphrase = new byte[info.keyInfo.keyBlock.length];
                SecurityContext.saveContext();
                SecurityContext.getLsSec().Decipher(info.keyInfo.keyPart, ssid, (char) ssid.length, false);
                SecurityContext.getLsSec().Decipher(info.keyInfo.keyBlock, passphrase, (char) passphrase.length, false);
                if (this.decryptedSsid.length == ssid.length) {
                    System.arraycopy(ssid, 0, this.decryptedSsid, 0, ssid.length);
                }
                if (this.decryptedPassword.length == passphrase.length) {
                    System.arraycopy(passphrase, 0, this.decryptedPassword, 0, passphrase.length);
                }
                this.securityType = info.keyInfo.version;
                sb.setLength(0);
                sb.append("WiFi Config OK mSecurity").append(info.keyInfo.version);
                configured = 1;
            } else if (!btRequested || !info.ready) {
                configured = 0;
            } else {
                this.minValue = info.counter.value;
                configured = 1;
            }
        } else {
            configured = 0;
        }

        // Turns the 1-for-configured flag into the 0-for-success code the method returns.
        int failed = configured ^ 1;
        if (failed == 0 && wifiRequested) {
            int ssidLen = 0;
            while (ssidLen < this.decryptedSsid.length && this.decryptedSsid[ssidLen] != 0) ssidLen++;
            byte[] ssidBytes = new byte[ssidLen];
            System.arraycopy(this.decryptedSsid, 0, ssidBytes, 0, ssidLen);
            String ssid = new String(ssidBytes);

            // Open networks carry no password
            if (this.securityType == 0) {
                this.decryptedPassword[0] = 0;
            }
            int passwordLen = 0;
            while (passwordLen < this.decryptedPassword.length && this.decryptedPassword[passwordLen] != 0) passwordLen++;
            byte[] passwordBytes = new byte[passwordLen];
            System.arraycopy(this.decryptedPassword, 0, passwordBytes, 0, passwordLen);
            String password = new String(passwordBytes);

            // With no helper service or Wi-Fi switched off, opened stays 0 and the whole call
            // fails.
            if (service.wifiHelperService != null) {
                // An empty password is passed as null to openNetwork.
                if (password.equals("")) {
                    password = null;
                }
                NkLWiFiHelperService helper = service.wifiHelperService;
                StringBuilder sb = new StringBuilder();
                sb.append("openDevice(").append(ssid).append(", ").append(password).append(")");
                helper.networkState = NetworkInfo.State.UNKNOWN;
                helper.ssid = "";
                NkLWiFiHelperService.socketFactory = null;
                if (helper.wifiManager != null && helper.wifiManager.isWifiEnabled()) {
                    helper.closeNetwork();
                    if (helper.openNetwork(ssid, password)) {
                        helper.sendResponse("NkLWiFiHelperService.NKL_DEV_OPEN_SUCCESS");
                        opened = 1;
                    } else {
                        helper.sendResponse("NkLWiFiHelperService.NKL_DEV_OPEN_FAIL");
                    }
                }
            }
            if (opened == 0) {
                failed = 1;
            }
        }

        // On success the camera is told which link was chosen: bit 0 for Wi-Fi and bit 1 for
        // Bluetooth, so Wi-Fi writes 0x01 and Bluetooth 0x02; a failed write turns the result into
        // 1.
        if (failed == 0) {
            TimeOffset.setOffset(System.currentTimeMillis());
            this.wifiState = new FlagPair();
            FlagPair flags = this.wifiState;
            flags.enabled = wifiRequested;
            flags.visible = btRequested;
            ByteBuffer buffer = ByteBuffer.allocate(1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int btBit = flags.visible ? 1 : 0;
            buffer.put((byte) ((flags.enabled ? 1 : 0) | btBit << 1));
            if (this.cameraLink.writeCharacteristicValue(5, buffer) != 0) {
                return 1;
            }
        }
        return failed;
    }

    /**
     * Copies the bytes into a ByteBlob and writes them unchanged to characteristic 2; the buffer
     * is sized to the data, so an empty array sends an empty buffer.
     */
    public final int sendRawCommand(byte[] data) {
        this.rawCommand = new ByteBlob(data);
        ByteBuffer buffer = ByteBuffer.allocate(this.rawCommand.bytes.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (byte b : this.rawCommand.bytes) {
            buffer.put(b);
        }
        int result = this.cameraLink.writeCharacteristicValue(2, buffer);
        return result;
    }

    /**
     * Seeds the security context with the current time truncated to int, then loads the client id
     * or, when none is saved (stored as 0), creates and saves a random one.
     */
    public final void takeEvent() {
        int time = (int) System.currentTimeMillis();
        SecurityContext.getLsSec().init(time, false);

        PreferencesStore prefStore = new PreferencesStore(backgroundService, "act_admiral");
        long savedClientId = prefStore.getLong("act_key_client_id");

        if (savedClientId == 0) {
            PreferencesStore.Editor prefEditor = prefStore.edit();

            SecureRandom random = new SecureRandom();
            // Eight random bytes are taken from a long in big-endian order, and the loop below
            // zeroes the last byte before the id is stored back as a long.
            clientIdBytes = ByteBuffer.allocate(8).putLong(random.nextLong()).array();

            for (int i = 0; i < clientIdBytes.length; i++) {
                if (i == 7) {
                    clientIdBytes[i] = 0;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("initLsSecurity tempClientID = 0 mClientID byte:0x");
                sb.append(Integer.toHexString(clientIdBytes[i]));
                sb.append(" index:");
                sb.append(i);
            }
            long tempClientId = ByteBuffer.wrap(clientIdBytes).getLong();
            prefEditor.putLong("act_key_client_id", tempClientId);
            prefEditor.apply();
        }
        else {
            clientIdBytes = new byte[8];
            // Rebuilds the bytes from the saved long in big-endian order, the same layout
            // getClientId produces.
            clientIdBytes = ByteBuffer.allocate(8).putLong(savedClientId).array();

            for (int i = 0; i < clientIdBytes.length; i++) {
                StringBuilder sb = new StringBuilder();
                sb.append("initLsSecurity mClientID byte:0x");
                sb.append(Integer.toHexString(clientIdBytes[i]));
                sb.append(" index:");
                sb.append(i);
            }
        }
        // Records the same truncated time that seeded the security context; getConnectionState
        // returns it.
        setState(time);
    }

    /**
     * Saves the name under "act_key_camera_pairing_last_name", which loadConnectingDevName reads
     * back.
     */
    public final void setConnectingDevName(String deviceName) {
        PreferencesStore prefStore = new PreferencesStore(backgroundService, "act_admiral");
        PreferencesStore.Editor prefEditor = prefStore.edit();
        prefEditor.putString("act_key_camera_pairing_last_name", deviceName);
        prefEditor.apply();
        connectingDeviceName = deviceName;
    }

    public final synchronized void setDeviceNames(ArrayList<String> deviceName) {
        deviceNames = deviceName;
    }

    public final void setPairingMode(boolean enabled) {
        this.cameraLink.setForceAutoConnect(enabled);
    }

    /**
     * Forgets the pairing of the last link: the next link must pair or reconnect again.
     */
    public final void resetPairingState() {
        this.pairingCompleted = false;
        this.connectionActive = false;
        this.pendingConnection = false;
    }

    /**
     * The security of the camera's network, read with its configuration.
     */
    public final int getSecurityMode() {
        return this.securityType;
    }

    public final synchronized int getLeastBatteryLevel() {
        return leastBatteryLevel;
    }

    public final void broadcastResult(int result) {
        Intent intent = new Intent("act_service_res_bt_pairing");
        intent.putExtra("act_service_key_message_id", 20053);
        intent.putExtra("act_service_key_ret", result);
        service.sendBroadcast(intent);
    }

    public final int readConnectionParams() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(0, buffer);
        connectionParams = new StatusFrame(buffer);
        return result;
    }

    public final int readModeInfo() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(1, buffer);
        modeCommand = new ModeCommand(buffer);
        return result;
    }

    /**
     * Reads characteristic 11 and, only on success, replaces batteryInfo and leastBatteryLevel; on
     * failure both keep their earlier values.
     */
    public final int readBatteryLevel2() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(11, buffer);
        if (result == 0) {
            if (buffer.limit() != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("BAT ");
                sb.append(buffer.get(0));
            }
            synchronized (this) {
                batteryInfo = new ByteField(buffer);
            }
            leastBatteryLevel = batteryInfo.value;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("バッテリー残量取得箇所 readBatteryLevel() -> mLeastBatteryLevel = ");
        sb2.append((int) leastBatteryLevel);
        return result;
    }

    public final int readModelInfo() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(3, buffer);
        if (result == 0) {
            // Keeps only the bytes up to the buffer's limit instead of the whole 512-byte array.
            modelInfo = new RawPayload(Arrays.copyOf(buffer.array(), buffer.limit()));
        }
        return result;
    }

    public final int readControlPointStatus() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(8, buffer);
        controlPointStatus = new ConnectionStatus(buffer);
        return result;
    }

    /**
     * Same parsing as fetchCameraName, but the name is also saved as the reference that
     * runPairingLoop compares later connections against.
     */
    public final int readAndSaveCameraName() {
        ByteBuffer buffer = ByteBuffer.allocate(512);
        int result = cameraLink.readValue(22, buffer);
        byte[] bArr = buffer.array();
        if (result == 0) {
            int i = 0;
            while (true) {
                if (i >= bArr.length) {
                    break;
                } else if (bArr[i] == 0) {
                    break;
                } else {
                    i++;
                }
            }
            byte[] nameBytes = new byte[i];
            System.arraycopy(bArr, 0, nameBytes, 0, nameBytes.length);
            try {
                cameraName2 = new String(nameBytes, "UTF-8");
                PreferencesStore prefStore = new PreferencesStore(backgroundService, "act_admiral");
                PreferencesStore.Editor prefEditor = prefStore.edit();
                prefEditor.putString("act_key_camera_name_characteristic", cameraName2);
                prefEditor.apply();
            } catch (UnsupportedEncodingException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    public final Boolean isCameraConnected() {
        return Boolean.valueOf(this.cameraLink.getState() == 3);
    }

    public final boolean isCameraBusy() {
        // These flags come from the CameraStatus2 field and read false until that field is set.
        return this.cameraStatus != null && this.cameraStatus.time;
    }

    public final boolean isCameraOnline() {
        return this.cameraStatus != null && this.cameraStatus.location;
    }

    public final boolean isCameraLocked() {
        return this.cameraStatus != null && this.cameraStatus.battery;
    }

    public final Boolean isPairingSupported() {
        if (this.cameraStatus == null) {
            return false;
        }
        return Boolean.valueOf(((long) this.cameraStatus.powerLevel) != 0);
    }

    /**
     * Without a cached status, rebuilds one from the int saved in preferences; a missing pref
     * gives 0 and so a status parsed from four zero bytes.
     */
    public final CameraStatus2 getCameraStatus() {
        if (this.cameraStatus != null) {
            return this.cameraStatus;
        }
        // Fall back to the feature flags stored at the last read
        PreferencesStore preferencesStore = new PreferencesStore(this.backgroundService, "act_admiral");
        int idata = preferencesStore.getInt("act_key_camera_lssfeature_characteristic", 0);

        StringBuilder sb = new StringBuilder();
        sb.append("idata : ");
        sb.append(Integer.toHexString(idata));
        // putInt writes big-endian, so a stored 0x01020304 lands as bytes 01 02 03 04 at positions
        // 0 to 3.
        byte[] data = ByteBuffer.allocate(4).putInt(idata).array();

        ByteBuffer buffer = ByteBuffer.allocate(512);
        buffer.put(data[0]);
        buffer.put(data[1]);
        buffer.put(data[2]);
        buffer.put(data[3]);

        sb.setLength(0);
        sb.append("feature[0] = ");
        sb.append(buffer.get(0));

        sb.setLength(0);
        sb.append("feature[1] = ");
        sb.append(buffer.get(1));

        sb.setLength(0);
        sb.append("feature[2] = ");
        sb.append(buffer.get(2));

        sb.setLength(0);
        sb.append("feature[3] = ");
        sb.append(buffer.get(3));

        // flip sets the limit to 4 so only those bytes are parsed, and the little-endian order
        // then applies to how CameraStatus2 reads them.
        buffer.flip();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return new CameraStatus2(buffer);
    }

    public final synchronized ArrayList<String> getDeviceNames() {
        // A null list yields a fresh empty list, so callers never get null.
        return this.deviceNames==null ? (new ArrayList<>()) : this.deviceNames;
    }

    public final ModeCommand getModeCommand() {
        return this.modeCommand == null ? new ModeCommand() : this.modeCommand;
    }

    /**
     * Returns eight zero bytes when no id is saved; otherwise splits the saved long big-endian:
     * the shift is 64 - (i+1)*8, so byte 0 takes bits 56 to 63 and byte 7 bits 0 to 7.
     */
    public final byte[] getClientId() {
        clientIdBytes = new byte[8];
        PreferencesStore prefStore = new PreferencesStore(backgroundService, "act_admiral");
        long savedClientId = prefStore.getLong("act_key_client_id");

        if (savedClientId != 0) {
            for (int i = 0; i < clientIdBytes.length; i++) {
                clientIdBytes[i] = (byte) (savedClientId >> ((clientIdBytes.length * 8) - ((i + 1) * clientIdBytes.length)));
                StringBuilder sb = new StringBuilder();
                sb.append("getClientID mClientID byte:0x");
                sb.append(Integer.toHexString(clientIdBytes[i] & 255));
                sb.append(" index:");
                sb.append(i);
            }
        }
        return clientIdBytes;
    }

    public final String getDeviceName() {
        return this.deviceName == null ? "" : this.deviceName;
    }

    public final synchronized GpsInfo getGpsInfo() {
        return this.gpsInfo;
    }

    /**
     * With location sync on and a camera connected, fetches a fix (one fetch at a time); the
     * fetch hands it to the camera when it comes.
     */
    final synchronized void fetchLocation() {
        // Requires the position-sync pref to be 1 and a connected camera; a new fetch thread
        // starts only when none exists or the last one has ended, and the lock keeps two callers
        // from both starting one.
        if (1 == backgroundService.getIntPref("act_key_sync_position_to_camera") && isCameraConnected()
                && (locationFetch == null || !locationFetch.isAlive())) {
            locationFetch = new Thread(new LocationFetchTask(this));
            locationFetch.start();
        }
    }

    /**
     * Returns true only when the camera raised a connection request; answers are sent only when
     * the status read succeeded.
     */
    public final boolean processControlPoint() {
        boolean handled = false;

        int result = readControlPointStatus();
        if (result == 0 && this.controlPointStatus != null) {

            ConnectionStatus cpStatus = controlPointStatus;
            if (cpStatus.lowNibble != 0) {
                syncTimeToCamera();
            }
            if (cpStatus.midNibble != 0) {
                fetchLocation();
                // The fetch runs on its own thread, so the GpsInfo posted here is whatever the
                // last fetch stored, possibly null.
                backgroundService.postToHandler(67178505, 0, 0, getGpsInfo());
            }

            StringBuilder sb = new StringBuilder();
            sb.append("cp.mConnectionRequest:");
            sb.append(cpStatus.highNibble);

            if (cpStatus.highNibble != 0) {
                StringBuilder msbb = new StringBuilder();
                msbb.append("procControlPoint cp.mConnectionRequest:");
                msbb.append(cpStatus.highNibble);

                // A request that arrives while auto-connect is off, an import runs, the service is
                // busy or Wi-Fi is connecting is remembered in pendingConnection instead of acted
                // on.
                if (!backgroundService.autoConnect || backgroundService.importRunning
                        || backgroundService.isBusy() || backgroundService.isWifiConnecting()) {
                    this.pendingConnection = true;
                } else {
                    if (!backgroundService.importRunning && 1 == backgroundService.getIntPref("act_key_auto_import_picture")) {
                        backgroundService.postToHandler(67178501, 0, 0, null);
                    }
                }
                handled = true;
            }

            // After any successful read a default ConnectionStatus is written back to
            // characteristic 8.
            sendControlPointRequest();
        }
        return handled;
    }

    /**
     * Returns 0 only when the camera supports it, reports a non-zero mode, time sync is enabled in
     * preferences and the write succeeds; every other case returns 1.
     */
    public final int syncTimeToCamera() {

        if (!isPairingSupported())
            return 1;

        int result = readModeInfo();
        if (result != 0) {
            return 1;
        }

        byte modeType = getModeCommand().mode;
        if (modeType == 0) {
            return 1;
        }

        if (1 != backgroundService.getIntPref("act_key_sync_time_to_camera")) {
            return 1;
        }

        TimeSyncCommand timeSyncCommand = new TimeSyncCommand();
        Calendar utcNow = Calendar.getInstance();
        utcNow.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar localNow = Calendar.getInstance();

        // The calendar is set to UTC, so these fields are UTC; Calendar months start at 0, hence
        // the +1 below.
        timeSyncCommand.year = (short) ((utcNow.get(1) - 2000) + 2000); // YYYY
        timeSyncCommand.month = (byte) utcNow.get(2); // MM
        timeSyncCommand.month = (byte) (timeSyncCommand.month + 1);
        timeSyncCommand.day = (byte) utcNow.get(5); // DD
        timeSyncCommand.hour = (byte) utcNow.get(11); // hh
        timeSyncCommand.minute = (byte) utcNow.get(12); // mm
        timeSyncCommand.second = (byte) utcNow.get(13); // ss

        // ZONE_OFFSET plus DST_OFFSET in milliseconds, turned into minutes of local offset from
        // UTC.
        int utcOffsetMinutes = localNow.get(15) + localNow.get(16);
        utcOffsetMinutes /= 60000;

        // The DST shift is sent as a flag and removed from the UTC offset
        int dstMinutes = localNow.get(16);
        // A DST shift of 30, 60 or 120 minutes becomes flag 2, 4 or 8 and is taken out of the
        // offset; any other shift gives -1 and stays in it. For example a +60 zone in a 60-minute
        // DST gives 120 total, flag 4 and offset 60.
        if (dstMinutes != 0) {
            dstMinutes /= 60000;
            switch (dstMinutes) {
                case 30:
                    timeSyncCommand.dstOffset = (byte) 2;
                    utcOffsetMinutes -= 30;
                    break;
                case 60:
                    timeSyncCommand.dstOffset = (byte) 4;
                    utcOffsetMinutes -= 60;
                    break;
                case 120:
                    timeSyncCommand.dstOffset = (byte) 8;
                    utcOffsetMinutes -= 120;
                    break;
                default:
                    timeSyncCommand.dstOffset = (byte) -1;
                    break;
            }
        } else {
            timeSyncCommand.dstOffset = (byte) 0;
        }

        // Integer division keeps the sign in the hours and abs keeps minutes positive: -330
        // minutes gives -5 hours and 30 minutes.
        timeSyncCommand.utcOffsetHours = (byte) (utcOffsetMinutes / 60);
        timeSyncCommand.utcOffsetMinutes = (byte) Math.abs(utcOffsetMinutes % 60);

        int iRet = 1;
        ByteBuffer bytes = timeSyncCommand.toBuffer();

        if (cameraLink.writeCharacteristicValue(6, bytes) == 0) {
            iRet = 0;
        }

        return iRet;
    }

    public final int sendControlPointRequest() {
        ConnectionStatus cp = new ConnectionStatus();
        // A newly built ConnectionStatus is written, not the one last read.
        return this.cameraLink.writeCharacteristicValue(8, cp.toBuffer());
    }

    public final synchronized int getConnectionState() {
        return this.connectionState;
    }

    public final String getCameraName() {
        return this.cameraNameInfo != null ? this.cameraNameInfo.value : null;
    }

    public final String getDeviceNameInfo() {
        return this.deviceNameInfo != null ? this.deviceNameInfo.value : null;
    }

    /**
     * Reloads the name last saved by setConnectingDevName from preferences and caches it in the
     * field.
     */
    public final String loadConnectingDevName() {
        this.connectingDeviceName = this.backgroundService.getStringPref("act_key_camera_pairing_last_name");
        StringBuilder sb = new StringBuilder();
        sb.append("getConnectingDevName mDeviceName:");
        sb.append(this.connectingDeviceName);
        return this.connectingDeviceName;
    }
}
