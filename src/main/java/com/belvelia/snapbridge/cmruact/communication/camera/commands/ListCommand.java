/*
 * Command variant combining a ValueHolder target, a list of PropertyValues entries and an enabled
 * switch; like ItemCommand it leaves target and entries null, so they must be assigned before use.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

import java.util.ArrayList;

public final class ListCommand extends Command {

    public ValueHolder target = null;
    public ArrayList<PropertyValues> entries = null;
    public boolean enabled = false;

    public ListCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
