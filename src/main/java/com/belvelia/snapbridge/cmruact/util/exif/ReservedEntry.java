/*
 * A SizedEntry preset with tag 16 and the value 1.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class ReservedEntry extends SizedEntry {

    // 0x0010

    public ReservedEntry() {
        super(16, 1);
    }
}
