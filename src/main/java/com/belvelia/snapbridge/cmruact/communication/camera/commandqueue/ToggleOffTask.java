/*
 * Timer task that TimerController.startMonitor repeats every 10 seconds, starting after 10
 * seconds; it enqueues command 37 with false as its data when available, while ToggleOnTask sends
 * the same code with true once at the start.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 37 with FALSE when it is available
 */
final class ToggleOffTask extends TimerTask {

    /**
     * Command processor
     */
    private CommandProcessor processor;

    /**
     * Constructor
     *
     * @param processor CommandProcessor
     */
    public ToggleOffTask(final CommandProcessor processor) {

        this.processor = processor;
    }

    /**
     * run
     */
    @Override
    public void run() {

        // While a command 37 is still pending, isAvailable returns 0 and that tick sends nothing.
        if (1 == this.processor.isAvailable(37)) {

            Operation operation = this.processor.getCommandCode(37);
            CommandPayload payload = new CommandPayload(
                    0, 37, operation, false);
            this.processor.enqueue(payload);
        }
    }
}
