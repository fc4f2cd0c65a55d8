/*
 * Plain holder for two independent booleans, enabled and visible, with no logic.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class FlagPair {
    public boolean enabled;
    public boolean visible;
}
