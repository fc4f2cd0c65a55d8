package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.link.callback.CameraLink;

public final class SessionHolder {
    public static CameraLink cameraLink = null;

    /**
     * Each construction replaces the one static link shared by all holders.
     */
    public SessionHolder(CameraLink link) {
        cameraLink = link;
    }
}
