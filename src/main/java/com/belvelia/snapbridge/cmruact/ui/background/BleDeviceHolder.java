/*
 * Serializable holder pairing an array of camera entries with a BLE state, with no behaviour of
 * its own.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class BleDeviceHolder implements Serializable {
    public CameraEntry[] entries;
    public BleState info;
}
