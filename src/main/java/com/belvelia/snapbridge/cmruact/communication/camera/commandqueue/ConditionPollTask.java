/*
 * Timer task that TimerController.startInfo runs every second after a one-second delay; each tick
 * enqueues command 39 with its current Operation and no data, but only when the processor reports
 * that code as available.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 39 when it is available
 */
final class ConditionPollTask extends TimerTask {

    /**
     * Command processor
     */
    private CommandProcessor processor;

    /**
     * Constructor<br/>
     *
     * @param processor CommandProcessor
     */
    public ConditionPollTask(final CommandProcessor processor) {

        this.processor = processor;
    }

    /**
     * run
     */
    @Override
    public void run() {

        // 39 is not exempt, so while a command 39 is still pending, isAvailable returns 0 and the
        // tick sends nothing.
        if (1 == this.processor.isAvailable(39)) {

            Operation operation = this.processor.getCommandCode(39);
            CommandPayload payload = new CommandPayload(
                    0, 39, operation,
                    null);
            this.processor.enqueue(payload);
        }
    }
}
