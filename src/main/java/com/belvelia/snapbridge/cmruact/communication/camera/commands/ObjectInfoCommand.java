/*
 * Command variant carrying a StatusFlags object built with the instance; the field is public, so
 * callers read it directly or replace it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.StatusFlags;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class ObjectInfoCommand extends Command {

    public StatusFlags info = new StatusFlags();

    public ObjectInfoCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
