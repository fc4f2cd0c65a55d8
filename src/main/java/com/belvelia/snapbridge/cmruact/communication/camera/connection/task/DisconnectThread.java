package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.link.callback.CameraLink;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.Transaction;

public final class DisconnectThread extends Thread {
    private CameraLink cameraLink;
    private ConnectionCallback callback;

    public DisconnectThread(CameraLink cameraLink, ConnectionCallback connectionCallback) {
        this.cameraLink = cameraLink;
        this.callback = connectionCallback;
    }

    /**
     * The running flag is cleared before transaction 263 is queued to the sender.
     */
    public final void run() {
        CameraLink link = this.cameraLink;
        link.running = false;
        link.transport.isBusyState();
        try {
            link.sender.queue.put(new Transaction(263));
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
        }
        // Always reports 1, even when queuing the transaction was interrupted.
        this.callback.onResponse(CameraEventType.NKL_RES_DISCONNECT, 1, null);
    }
}
