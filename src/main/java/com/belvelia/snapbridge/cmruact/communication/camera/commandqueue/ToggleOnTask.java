package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 37 with TRUE when it is available <br/>
 */
final class ToggleOnTask extends TimerTask {

    /**
     * Command Processor reference
     */
    private CommandProcessor processor;

    /**
     * Constructor with Command Process reference
     *
     * @param processor Command Processor
     */
    public ToggleOnTask(final CommandProcessor processor) {

        this.processor = processor;
    }

    /**
     * Override run
     */
    @Override
    public void run() {

        // Runs once, when startMonitor creates the timer. A result of 1 means the state allows
        // code 37 and none is pending, and run() checks pending again.
        if (1 == this.processor.isAvailable(37)) {

            Operation operation = this.processor.getCommandCode(37);
            CommandPayload payload = new CommandPayload(
                    0, 37, operation, true);
            this.processor.enqueue(payload);
        }
    }
}
