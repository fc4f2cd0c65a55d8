/*
 * Wraps one byte array in a Serializable object; data starts null.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import java.io.Serializable;

public final class ImageBuffer implements Serializable {
   public byte[] data;
}
