/*
 * Timer task that TimerController.startStream runs once with no delay; it enqueues command 38 with
 * true as its data when that code is available, and LiveViewStopTask later repeats the same code
 * with false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 38 with TRUE when it is available.
 */
final class LiveViewStartTask extends TimerTask {

    /**
     * CommandProcessor reference
     */
    private CommandProcessor processor;

    /**
     * Constructor of LiveViewStartTask class
     *
     * @param processor Command Processor
     */
    public LiveViewStartTask(final CommandProcessor processor) {

        this.processor = processor;
    }

    /**
     * run
     */
    @Override
    public void run() {

        // 38 is not exempt, so with a command 38 still pending, isAvailable returns 0 and this
        // one-time request is not sent.
        if (1 == this.processor.isAvailable(38)) {

            Operation operation = this.processor.getCommandCode(38);
            CommandPayload payload = new CommandPayload(
                    0, 38, operation, true);
            this.processor.enqueue(payload);
        }
    }
}
