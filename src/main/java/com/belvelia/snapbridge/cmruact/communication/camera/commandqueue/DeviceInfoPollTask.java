/*
 * One-shot timer task that TimerController.startPeriodic schedules 100 ms after the call; it
 * enqueues command 43 with its current Operation and no data when the processor reports that code
 * as available.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;

import java.util.TimerTask;

/**
 * Enqueues command 43 when it is available
 */
final class DeviceInfoPollTask extends TimerTask {

    /**
     * Command processor instance reference
     */
    private CommandProcessor processor;

    /**
     * Constructor <br/>
     * @param processor Command Processor
     */
    public DeviceInfoPollTask(final CommandProcessor processor) {
        this.processor = processor;
    }

    /**
     * run
     */
    @Override
    public void run() {

        // If isAvailable returns anything other than 1, nothing is enqueued, and since the task is
        // scheduled only once, nothing retries.
        if (1 == this.processor.isAvailable(43)) {

            Operation operation = this.processor.getCommandCode(43);
            CommandPayload payload = new CommandPayload(
                    0, 43, operation, null);
            this.processor.enqueue(payload);
        }
    }
}
