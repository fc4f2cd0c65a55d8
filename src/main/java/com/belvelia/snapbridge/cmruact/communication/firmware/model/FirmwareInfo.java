package com.belvelia.snapbridge.cmruact.communication.firmware.model;

/**
 * ファームウェア情報: one FWInfo entry of the update server's reply.
 */
public final class FirmwareInfo {
    public final String modelName;
    public final String notes;
    public final String modelCode;
    public final String version;
    public final String downloadUrl;
    public final String releaseDate;
    /**
     * True when the server announced an update (DataExistFlg 1). Otherwise only modelName and
     * modelCode are set and the other strings are "".
     */
    public final boolean updateAvailable;

    public FirmwareInfo(String productName1, String productName2, String productCode,
                        String fwVersion, String dlUrl, String publishDate) {
        this.modelName = productName1;
        this.notes = productName2;
        this.modelCode = productCode;
        this.version = fwVersion;
        this.downloadUrl = dlUrl;
        this.releaseDate = publishDate;
        this.updateAvailable = true;
    }

    /**
     * アップデートなし
     */
    public FirmwareInfo(String productName1, String productCode) {
        this.modelName = productName1;
        this.notes = "";
        this.modelCode = productCode;
        this.version = "";
        this.downloadUrl = "";
        this.releaseDate = "";
        this.updateAvailable = false;
    }
}
