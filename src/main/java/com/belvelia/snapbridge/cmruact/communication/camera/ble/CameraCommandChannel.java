/*
 * Declares the operations a camera link offers: connecting to a device address and reporting
 * state, scanning and auto-connect settings, reading and writing values by an int id or a
 * characteristic UUID through caller-supplied buffers, notification registration, and release.
 * Most operations return an int result code.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

public interface CameraCommandChannel {

    int connect(String deviceAddress);
    int disconnect();
    int getState();
    String scanForDevice(String deviceAddress);
    void setAutoConnectFlag(int autoConnectFlag);
    boolean isAutoConnect();
    void setClientId(byte[] clientId, boolean optimiseConnection);
    void setForceAutoConnect(boolean b);
    void release();

    int readValue(int schId, ByteBuffer response);
    int readValueByUuid(UUID characteristicUuid, ByteBuffer response);
    int writeValue(ByteBuffer buffer);
    int writeValueByUuid(UUID uuid, ByteBuffer buffer);
    int writeCharacteristicValue(int shcId, ByteBuffer buffer);
    int registerNotification(UUID uuid);
    boolean unregisterNotification(int Handler);

    void clearScanned();
    ArrayList<String> getScannedNames();

    void onStop();
    void setLastConnectedName(String name);
}
