/*
 * Two package-private ints set by the constructor. No method in the class changes them.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

public final class IntPair {
    int first;
    int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
