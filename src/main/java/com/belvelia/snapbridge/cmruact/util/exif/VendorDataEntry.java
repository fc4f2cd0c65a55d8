/*
 * A SizedEntry preset with tag 33 and the value 206.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class VendorDataEntry extends SizedEntry {

    public VendorDataEntry() {
        super(33, 206);
    }
}
