/*
 * Command variant adding a public ready flag that starts false and a private counter that starts
 * at zero.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class FlagCommand extends Command {

    private int count = 0;
    public boolean ready = false;

    public FlagCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
