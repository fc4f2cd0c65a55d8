/*
 * Bundles a handle, a length, an Operation code and a payload; payload is typed as Object, so its
 * real type is not checked here and readers must cast it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.records;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class CommandPayload {

    public int handle;
    public int length;
    public Operation code;
    public Object payload;

    public CommandPayload(int handle, int length, Operation code, Object payload) {
        this.handle = handle;
        this.length = length;
        this.code   = code;
        this.payload    = payload;
    }
}
