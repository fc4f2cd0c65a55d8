/*
 * Undefined-type entry whose item count can be reset after construction.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

class SizedEntry extends UndefinedEntry {
    public SizedEntry(int tag, int count) {
        super(tag, count);
    }

    public final void setSize(int size) {
        this.count = size;
        this.totalSize = this.byteSize * this.count;
        // data is replaced by a new zeroed array, so earlier contents are lost.
        this.data = new byte[this.totalSize];
    }
}
