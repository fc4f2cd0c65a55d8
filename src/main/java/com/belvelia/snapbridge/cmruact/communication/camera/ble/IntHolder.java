/*
 * Mutable box for one int. CameraStatus stores its counter in it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class IntHolder {
    public int value;
}
