/*
 * Pairs one ValueHolder with an index and a done flag; the constructor takes item and index and
 * always starts done as false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

public final class ItemState {

    public ValueHolder item;
    public int index;
    public boolean done;

    public ItemState(ValueHolder item , int index) {
        this.item   = item;
        this.index  = index;
        done        = false;
    }
}
