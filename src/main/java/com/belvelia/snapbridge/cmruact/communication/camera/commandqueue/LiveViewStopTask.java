package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 38 with FALSE when it is available.
 */
final class LiveViewStopTask extends TimerTask {

    /**
     * CommandProcessor reference
     */
    private CommandProcessor processor;

    /**
     * Constructor of LiveViewStopTask class
     *
     * @param processor Command Processor
     */
    public LiveViewStopTask(final CommandProcessor processor) {

        this.processor = processor;
    }

    /**
     * run
     */
    @Override
    public void run() {

        // Repeats every delay ms while the stream is RUNNING. Another code 38 may be queued after
        // isAvailable, so run() checks pending commands again.
        if (1 == this.processor.isAvailable(38)) {

            Operation operation = this.processor.getCommandCode(38);
            CommandPayload payload = new CommandPayload(
                    0, 38, operation, false);
            this.processor.enqueue(payload);
        }
    }
}
