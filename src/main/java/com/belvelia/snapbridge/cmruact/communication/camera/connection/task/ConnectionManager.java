/*
 * Builds the single shared camera link, command processor and session holder when the class loads.
 * It starts the processor thread, queues an initial request on the link, then installs an event
 * listener. Sessions created later share that processor.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CameraEventListener;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpRequest;

public final class ConnectionManager {
    private static int commandCount = 0;
    private static CommandProcessor dispatcher = null;
    private static com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession cameraLink = null;
    /**
     * This field must stay after the other static fields. Static initializers run in source order,
     * so placing it first would let their null and 0 initializers overwrite what the constructor
     * sets.
     */
    private static ConnectionManager instance = new ConnectionManager();
    public SessionHolder sessionHolder = null;

    private ConnectionManager() {
        cameraLink = new com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession();
        dispatcher = new CommandProcessor(cameraLink);
        this.sessionHolder = new SessionHolder(cameraLink);
        commandCount = 1;
        // If the processor thread cannot be started, the initial request and the listener are both
        // skipped.
        try {
            dispatcher.start();
            try {
                cameraLink.sender.queue.put(new PtpRequest(0x0100));
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
            cameraLink.callback = new CameraEventListener(dispatcher);
        } catch (IllegalThreadStateException e2) {
            Log.getStackTraceString(e2);
        }
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Each call registers the new session with the processor and advances the counter, so the
     * first call gets id 1 and the next gets 2.
     */
    public static CameraSession createSession() {
        CameraSession cameraSession = new CameraSession(dispatcher, commandCount);
        dispatcher.sessions.add(cameraSession);
        commandCount++;
        return cameraSession;
    }
}
