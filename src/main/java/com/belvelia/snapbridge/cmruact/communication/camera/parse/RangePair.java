/*
 * Start and end points, allocated with the pair so neither begins null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

public final class RangePair {
    public ShortPoint start = new ShortPoint();
    public ShortPoint end = new ShortPoint();
}
