/*
 * Holds one static millisecond threshold that scanForSsid compares with each scan result's
 * wall-clock sighting time; 0 accepts all.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.wifi;

public final class TimeOffset {

  private static long offset = 0;

  private static TimeOffset instance = new TimeOffset();

  private TimeOffset() {
  }

  public static long getOffset() {
    return offset;
  }

  public static void setOffset(long os) {
    offset = os;
  }
}
