/*
 * Pairs one ValueHolder with an index, both supplied by the constructor and writable afterward.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

public final class ItemPosition {

    public ValueHolder item;
    public int index;

    public ItemPosition(ValueHolder item , int index) {
        this.item   = item;
        this.index  = index;
    }
}
