/*
 * Command variant with a ValueHolder target, a list of CodeValue results and a done flag; target
 * and results start null and done starts false until whoever processes the command sets it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

import java.util.ArrayList;

public final class ResultListCommand extends Command {

    public ValueHolder         target  = null;
    public ArrayList<CodeValue> results = null;
    public boolean             done    = false;

    public ResultListCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
