/*
 * Holds an enabled flag and a FirmwareInfo array; the constructor leaves count at 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;

public final class ResponseBundle {
    boolean enabled;
    FirmwareInfo[] items;
    int count;

    public ResponseBundle(boolean enabled, FirmwareInfo[] items) {
        this.enabled = enabled;
        this.items = items;
    }
}
