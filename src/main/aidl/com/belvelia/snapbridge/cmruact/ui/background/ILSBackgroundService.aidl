package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.ParcelUuid;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundServiceCallback;

/**
 * The background service's binder. Requests return 20001 when the state machine took them;
 * their results come back as act_service_* broadcasts.
 */
interface ILSBackgroundService {
    void registerCallback(ILSBackgroundServiceCallback callback);
    void unregisterCallback(ILSBackgroundServiceCallback callback);
    void startService();
    void stopService();
    void disconnect();

    /* connection state: 0 none, 1 BLE, 2 BLE pairing, 3 Wi-Fi PTP, 4 Bluetooth PTP */
    int getConnectionState();
    int getBatteryLevel();
    int getStatus();
    boolean isOpen();
    int getRate();
    int getQuality();
    int getChannel();
    int getMaxCount();
    int getMinCount();
    long getSupportedFeatures();
    String getLabel(int code);
    String getDeviceName();
    String getModel();
    List<String> getCameraNames();

    /* preferences of the act_admiral store */
    int getSettingCode(String key);
    void setFlag(String key, boolean value);
    void putLongSetting(String key, long value);
    long getLongValue(String key);
    boolean hasKey(String key);
    boolean isKnown(String key);
    void getHash(String name);
    void setOptions(boolean screenOff, boolean keep);
    void setAutoMode(boolean retain);
    void setLevel(int level);
    void setDebugMode(boolean on);
    boolean setMuted(boolean muted);

    /* BLE requests */
    int getSignalStrength();
    int getFirmwareVersion();
    int getProgress();
    int getTotal();
    int getStorageCount();
    int getPowerState();
    int getOffset(String address);
    int findId(String name);
    void resetConnection();
    void clearCache();
    int acquireHandle(in ParcelUuid uuid);
    boolean isSlotUsed(int handle);
    boolean isDeviceKnown(in ParcelUuid uuid);
    boolean sendPacket(in UuidDataPacket packet);

    /* PTP requests */
    int getConnectionStatus();
    int getLimit();
    boolean isNetworkAvailable();
    boolean isPaired();
    boolean closeSession();
    void requestTransfer(in List<ValueHolder> images, int mode, boolean reserve);
    void notifyCameraUpdated(in Map values);
    void initializeSettings();
    void requestSmartphoneConnection();
    boolean sendTransaction(in Transaction transaction);
    void setCameraMode(int mode);
    boolean sendCommand(int command, in ValueHolder info, int mode, int action);
    boolean addObject(in ValueHolder info);
    boolean removeObject(in ValueHolder info);
    void releaseLock();
    void getWidth();

    /* server requests */
    int putValues(in Map values);
    int login(String email, String password);
    int authenticateAccount(String accountId, String password);
    int getIndex(String accountId);
    int getLength(String address);
    void putStringSetting(String language, String country);
    void getStringResult(String language, String detail);
    void getFormat();

    /* camera and service flags */
    boolean checkFlag(int command);
    boolean isRequestable(int operation);
    boolean isSupportedMode(int command);
    boolean isOperationAllowed(int operation);
    boolean isEnabledAt(int bit);
    boolean isInRange(int featureId, int mode);
    boolean isWithinLimit(int featureId, int mode);
    boolean isValidPair(int capability, int featureId);
    boolean isActive();
    boolean isBusy();
    boolean isCharging();
    boolean isEnabled();
    boolean isLocked();
    boolean isRecording();
    boolean isSuspended();
    boolean isSupported();
    boolean isPermitted();
    boolean isPowerSaving();
    boolean isReady();
    boolean isVisible();
    boolean isTransferEnabled();
    boolean isTransferring();
    boolean isAuthenticated();
    boolean isFinished();
    boolean isInitialized();
    boolean isRunning();
}
