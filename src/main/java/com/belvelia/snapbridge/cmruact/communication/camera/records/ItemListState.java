/*
 * Pairs a list of ValueHolder items with a separate count; the count is stored as given and not
 * checked against the list size.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.List;

public final class ItemListState {

    public List<ValueHolder> items;
    public int count;

    public ItemListState(List<ValueHolder> items , int count) {
        this.items  = items;
        this.count  = count;
    }
}
