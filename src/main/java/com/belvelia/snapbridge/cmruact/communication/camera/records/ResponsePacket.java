package com.belvelia.snapbridge.cmruact.communication.camera.records;

/**
 * One PTP result as the command queue sees it (built by CameraEventListener from
 * ResponseCallback.onResponse): the operation, its response code, the ids, the first response
 * parameter, and the data phase with its data type.
 */
public final class ResponsePacket {
    /** Operation code that was sent (compared with Command.result). */
    public int result;
    /** PTP response code (0x2001 OK, ...), as an unsigned 16-bit value. */
    public int responseCode;
    public int sessionId;
    /** Transaction id (compared with Command.progress). */
    public int progress;
    /** First response parameter. */
    public Integer count;
    /** Data type of payload: 1-10, 0xFFFF or a 0x40xx dataset tag. */
    public int dataType;
    /** Parsed data phase, or null. */
    public Object payload;

    public ResponsePacket(int result, int responseCode, int sessionId, int progress, int count, int dataType, Object payload) {
        this.result = result;
        this.responseCode = responseCode & 0xFFFF;
        this.sessionId = sessionId;
        this.progress = progress;
        this.count = count;
        this.dataType = dataType;
        this.payload = payload;
    }
}
