/*
 * Tears down the shared link on its own thread: it clears the link's running flag, queries the
 * transport, queues a request on the link's sender, then reports NKL_RES_DISCONNECT.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpRequest;

public final class DisconnectThread extends Thread {
    private CameraSession cameraLink;
    private ConnectionCallback callback;

    public DisconnectThread(CameraSession cameraLink, ConnectionCallback connectionCallback) {
        this.cameraLink = cameraLink;
        this.callback = connectionCallback;
    }

    public final void run() {
        CameraSession link = this.cameraLink;
        link.running = false;
        link.transport.isBusy();
        try {
            link.sender.queue.put(new PtpRequest(0x0107));
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
        }
        // The reported result is 1 in every case, including when queuing the request was
        // interrupted.
        this.callback.onResponse(CameraEventType.NKL_RES_DISCONNECT, 1, null);
    }
}
