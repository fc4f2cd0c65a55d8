/*
 * Maps each pairing camera choice to the integer model code that pairing screens pass in intent
 * extras.
 */
package com.belvelia.snapbridge.cmruact.ui.connection.pairing;

/**
 * 接続構成：かんたん接続に使用する定数
 */
enum PairingCameraType {
    UNKNOWN_CAMERA(0),
    KEYMISSION_360(1),
    KEYMISSION_170(2);

    final int modelCode;

    PairingCameraType(final int modelCode) {
        this.modelCode = modelCode;
    }
}
