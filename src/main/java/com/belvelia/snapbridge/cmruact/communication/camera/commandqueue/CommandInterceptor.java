package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * Command Interceptor interface <br/>
 */
public interface CommandInterceptor {
    /**
     * Command Intercept <br/>
     * @param processor Command Processor
     * @param command Command
     * @param obj Object
     * @return true - if the command is done and is to be dropped <br/>
     */
    boolean intercept(CommandProcessor processor, Command command, Object obj);
}
