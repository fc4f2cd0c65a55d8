/*
 * Maps a pair of indexes to a flag and an Operation by stacking eight per-table arrays into two
 * jagged arrays whose rows come in the same order.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class OperationTable {

    // Rows are the per-table arrays; the first lookup index selects the table.
    public static final int[][] codes = {
            FirstCommandTable.flags    ,
            SecondCommandTable.flags   ,
            ThirdCommandTable.flags    ,
            CommandTable.flags    ,
            FifthCommandTable.flags    ,
            SixthCommandTable.flags    ,
            SeventhCommandTable.flags  ,
            EighthCommandTable.flags
    };

    public static final Operation[][] commands = {
            FirstCommandTable.commands    ,
            SecondCommandTable.commands   ,
            ThirdCommandTable.commands    ,
            CommandTable.commands ,
            FifthCommandTable.commands    ,
            SixthCommandTable.commands    ,
            SeventhCommandTable.commands  ,
            EighthCommandTable.commands
    };

    /**
     * Returns codes[star][offset] with no range check, so a bad row or offset throws
     * ArrayIndexOutOfBoundsException; getCode(3, 11) reads CommandTable.flags[11], which is 1.
     */
    public static int getCode(int star, int offset) {
        return codes[star][offset];
    }

    /**
     * Same indexing over commands; the result may be null, e.g. getCommand(3, 23) is null while
     * getCode(3, 23) is 1.
     */
    public static Operation getCommand(int star, int offset) {
        return commands[star][offset];
    }
}
