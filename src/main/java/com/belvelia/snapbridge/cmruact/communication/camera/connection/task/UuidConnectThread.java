/*
 * Runs one socket connect attempt to an address, service UUID and device name on its own thread,
 * and reports the outcome as an NKL_RES_CONNECT event.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import java.util.UUID;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;

public final class UuidConnectThread extends Thread {
    /** PTP/IP port of the camera; the system property snapbridge.camera.port overrides 15740. */
    public static int cameraPort = Integer.getInteger("snapbridge.camera.port", 15740);
    private CameraSession cameraLink;
    private ConnectionCallback callback;
    private String address;
    private int port;
    private UUID serviceUuid;
    private String deviceName;

    public UuidConnectThread(CameraSession cameraLink, ConnectionCallback connectionCallback, String address, UUID uuid, String deviceName) {
        this.cameraLink = cameraLink;
        this.callback = connectionCallback;
        this.address = address;
        // The port is copied at construction, so a later change to cameraPort only affects threads
        // built afterwards.
        this.port = cameraPort;
        this.serviceUuid = uuid;
        this.deviceName = deviceName;
    }

    public final void run() {
        // connectSocket is skipped when the link is already connected. Being connected or a
        // successful connect reports 1, and a failed connect reports 2.
        this.callback.onResponse(CameraEventType.NKL_RES_CONNECT, (this.cameraLink.isConnected() || this.cameraLink.connectSocket(this.address, this.port, this.serviceUuid, this.deviceName)) ? 1 : 2, null);
    }
}
