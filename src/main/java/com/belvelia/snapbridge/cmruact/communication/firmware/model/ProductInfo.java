/*
 * Immutable description of a connected product; only productName and firmwareVersion are public,
 * and buildRequestXml writes just those two into each ProductInfo element of the request.
 */
package com.belvelia.snapbridge.cmruact.communication.firmware.model;

/**
 * 製品情報
 */
public final class ProductInfo {
    public final String productName;
    private final String productCode;
    public final String firmwareVersion;
    private final String downloadUrl;

    public ProductInfo(
        final String productName,
        final String productCode,
        final String firmwareVersion,
        final String downloadUrl
    ){
        this.productName = productName;
        this.productCode = productCode;
        this.firmwareVersion = firmwareVersion;
        this.downloadUrl = downloadUrl;
    }
}
