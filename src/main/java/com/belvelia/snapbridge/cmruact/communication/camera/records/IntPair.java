/*
 * Mutable pair of ints, same shape as IndexPair, with the constructor storing its arguments in
 * order.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

public final class IntPair {

    public int first;
    public int second;

    public IntPair(int firstValue, int secondValue) {
        this.first  = firstValue;
        this.second = secondValue;
    }
}
