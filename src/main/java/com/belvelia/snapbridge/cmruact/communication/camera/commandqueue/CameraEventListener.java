package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.ResponseCallback;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * コールバックイベントリスナークラス
 */
public final class CameraEventListener implements ResponseCallback {

    /**
     * コマンド処理管理クラス
     */
    private CommandProcessor commandProcessor;

    /**
     * Constructor
     *
     * @param processor Command Processor
     */
    public CameraEventListener(final CommandProcessor processor) {

        this.commandProcessor = processor;
    }

    /**
     * Enqueues command 42 when status -15871 is reported.
     *
     * @param e status
     */
    @Override
    public final void onStatus(final int e) {

        // Only this one status value produces a command; every other status is ignored. Code 42 is
        // queued with NKL_CONNECT_OUT and no payload data. Because 42 is below 43, the run loop
        // can turn it into a pending command.
        if (-15871 == e) {
            CommandPayload payload = new CommandPayload(
                    0, 42, Operation.NKL_CONNECT_OUT, null);
            this.commandProcessor.enqueue(payload);
        }
    }

    /**
     * Forwards event data to the sessions, other responses to the command queue.
     *
     * @param dataType data type
     * @param dataCode data code
     * @param param1   parameter 1
     * @param param2   parameter 2
     * @param param3   parameter 3
     * @param param4   parameter 4
     * @param object   response data
     */
    @Override
    public final void onResponse(final int dataType, final int dataCode, final int param1, final int param2, final int param3, final int param4, final Object object) {

        // The data type is checked before the data code, so a 513 response always goes straight to
        // the sessions and never enters the queue.
        if (513 == dataType) {
            this.commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_DIRECT_EVNET_DATA, object);
        } else if (8193 == dataCode
                || 8222 == dataCode) {

            // Data codes 8193 and 8222 are queued as 44 and all others as 45. Both carry a null
            // operation, so they only reach pending commands whose result and progress match the
            // packet.
            ResponsePacket response = new ResponsePacket(dataType, dataCode, param1, param2, param3, param4, object);
            CommandPayload payload = new CommandPayload(
                    0, 44, null, response);
            this.commandProcessor.enqueue(payload);
        } else {
            ResponsePacket response = new ResponsePacket(dataType, dataCode, param1, param2, param3, param4, object);
            CommandPayload payload = new CommandPayload(
                    0, 45, null, response);
            this.commandProcessor.enqueue(payload);
        }
    }
}
