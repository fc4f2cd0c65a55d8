/*
 * Undefined-type entry with tag 36 and four one-byte items.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

final class CustomEntry extends UndefinedEntry {
    public CustomEntry() {
        super(36, 4);
    }
}
