/*
 * Event thread whose check succeeds only when an image file path can be obtained.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class DeviceCheckRequest extends EventDispatchThread {
    String deviceName;
    String deviceId;

    public DeviceCheckRequest(LSBackgroundService svc, ServiceType t) {
        super(svc, t);
    }

    /**
     * Builds a fresh ImageFileManager on every call, initialized with the inherited service.
     */
    public final boolean takeEvent() {
        com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager manager = new com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager();
        manager.initialize(service);
        return manager.getImageFilePath() != null;
    }
}
