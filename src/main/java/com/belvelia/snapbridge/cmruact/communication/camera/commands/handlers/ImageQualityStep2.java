/*
 * Sends one property value of an edit command: if code 0x9505 is in the supported list held in
 * env.timers, it issues 0x9505 with property 0xD252 and the value from edit.info.extra. It then
 * stores the returned sequence number in progress and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectCommand;

final class ImageQualityStep2 implements CommandInterceptor {
    ImageQualityStep2() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        if (ResultCodeUtils.isInSupportedList(env.timers, (short) 0x9505)) {
            ObjectCommand edit = (ObjectCommand) cmd;
            int seq = env.connection.sendCommandWithData(0x9505, 0xD252, 0, 0, 0, edit.info.extra);
            cmd.result = 0x9505;
            cmd.progress = seq;
            cmd.state = 5;
            return false;
        }
        // Without support nothing is sent, but result and state get the same 0x9505 and 5 as on
        // the send path, and ResultCodeUtils.runPropertyHandler decides the return value.
        cmd.result = 0x9505;
        cmd.state = 5;
        return ResultCodeUtils.runPropertyHandler(env, cmd);
    }
}
