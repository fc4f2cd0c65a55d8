/*
 * Command variant linking a ValueHolder target to a list of CodeValue results; both fields start
 * null, so a reader sees null until the command is filled in.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

import java.util.ArrayList;

public final class ResultCommand extends Command {

    public ValueHolder target = null;
    public ArrayList<CodeValue> results = null;

    public ResultCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
