/*
 * Mutable pair of two int fields set through the constructor and publicly writable afterward.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

public final class IndexPair {

    public int first;
    public int second;

    public IndexPair(int first, int second) {
        this.first  = first;
        this.second = second;
    }
}
