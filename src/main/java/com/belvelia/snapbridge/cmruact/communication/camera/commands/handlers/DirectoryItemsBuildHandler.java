/*
 * Turns a directory-list reply into ValueHolder entries for the session that issued the command.
 * The Integers in the payload are filtered, and the ones that remain go to the listener with
 * result 1, even when none remain. The command is then finished.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;

final class DirectoryItemsBuildHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket rp = (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) d;
        ArrayList<ValueHolder> list = new ArrayList<>();
        if (rp.payload instanceof ArrayList) {
            for (Object obj : (ArrayList<?>) rp.payload) {
                if (obj instanceof Integer) {
                    int val = (Integer) obj;
                    // The four-byte big-endian buffer lets getShort(1) read bytes 1 and 2. For
                    // example, 0x12004034 gives 0x0040 and is dropped, while 0x00400000 gives
                    // 0x4000 and is kept.
                    java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(4);
                    buf.putInt(val);
                    // skip entries whose two middle bytes equal 0x40
                    if (!(0x40 == buf.getShort(1))) {
                        list.add(new ValueHolder(val));
                    }
                }
            }
            CameraSession session = p.findSession(cmd.param1);
            if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_GET_DIRECTORY_LIST, 1, list);
        }
        // This runs whether or not the payload was a list, so a non-list reply finishes the
        // command without notifying anyone.
        cmd.state = 0;
        return true;
    }
}
