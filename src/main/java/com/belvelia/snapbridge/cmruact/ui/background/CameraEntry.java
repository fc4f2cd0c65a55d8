package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

/**
 * One camera of a firmware request: its model and the firmware it runs; NisGetFirmwareInfoRequest
 * turns it into a ProductInfo.
 */
public final class CameraEntry implements Serializable {
    public String productName;
    public String productCode;
    public String firmwareVersion;
    public String downloadUrl;

    public CameraEntry(String productName, String productCode, String firmwareVersion, String downloadUrl) {
        this.productName = productName;
        this.productCode = productCode;
        this.firmwareVersion = firmwareVersion;
        this.downloadUrl = downloadUrl;
    }
}
