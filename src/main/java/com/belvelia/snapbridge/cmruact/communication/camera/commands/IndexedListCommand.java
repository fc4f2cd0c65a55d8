/*
 * Command variant pairing a ListInfo with a list of integer indices; both are created with the
 * instance, so callers can add indices without a null check.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ListInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

import java.util.ArrayList;

public final class IndexedListCommand extends Command {

    public ListInfo info = new ListInfo();
    public ArrayList<Integer> indices = new ArrayList<>();

    public IndexedListCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
