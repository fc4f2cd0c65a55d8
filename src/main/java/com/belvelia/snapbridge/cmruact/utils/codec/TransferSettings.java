package com.belvelia.snapbridge.cmruact.utils.codec;

/**
 * Transfer state shared by the camera screens: duringTransfer is true while a transfer from the
 * camera runs, so the camera-setting screen opens read-only meanwhile.
 */
public final class TransferSettings {
    private static TransferSettings instance = null;

    public boolean duringTransfer = false;

    private TransferSettings() {
    }

    public static synchronized TransferSettings getInstance() {
        if (instance == null) {
            instance = new TransferSettings();
        }
        return instance;
    }
}
