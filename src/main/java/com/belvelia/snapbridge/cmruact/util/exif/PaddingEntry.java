/*
 * A SizedEntry preset with tag 145 and the value 1.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class PaddingEntry extends SizedEntry {

    // 0x0091

    public PaddingEntry() {
        super(145, 1);
    }
}
