/*
 * An ASCII entry preset to tag 306 with a count of 20.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class DateTimeEntry extends AsciiEntry {

    public DateTimeEntry() {
        super(306, 20);
    }
}
