/*
 * Publishes a link through a static field, so each new holder replaces the link that every reader
 * of the field sees.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;

public final class SessionHolder {
    public static CameraSession cameraLink = null;

    public SessionHolder(CameraSession link) {
        cameraLink = link;
    }
}
