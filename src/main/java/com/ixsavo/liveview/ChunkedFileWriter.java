/*
 * Downloads an object from the camera in 1 MiB pieces through repeated sendCommand calls and
 * writes each piece's payload to a FileChannel, checking each framed reply with wrapPayload.
 */
package com.ixsavo.liveview;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class ChunkedFileWriter {
    public CameraController controller = CameraController.getInstance();
    public boolean finished = false;
    int[] transferState = new int[3];

    /**
     * Runs the same checks as extractPayload but returns -1, -2 or -3 for the three failures.
     * Otherwise it narrows byteBuffer to the payload (position 12, limit length) and returns its
     * size, for example 100 for length 112.
     */
    public static int wrapPayload(int total, ByteBuffer byteBuffer, byte[] packet) {
        int length = CameraController.readBigEndianInt(packet, 0);
        if (length < 12 || length + 14 > total) {
            return -1;
        }
        if (CameraController.readBigEndianInt(packet, length) + length != total) {
            return -2;
        }
        if (CameraController.readBigEndianInt(packet, 4) != 12 || CameraController.readBigEndianInt(packet, length + 4) != 7) {
            return -3;
        }
        if (byteBuffer != null) {
            byteBuffer.position(12);
            byteBuffer.limit(length);
        }
        return length - 12;
    }

    /**
     * Requests objectHandle from offset params[1], 1048576 bytes at a time, until a piece comes
     * back short or only partly written. Returns that reply's framed length, or a negative code
     * from sendCommand, wrapPayload or a failed write (-1).
     */
    public final int writeChunks(int objectHandle, FileChannel fileChannel) {
        int[] params = {0, 0, 0};
        byte[] data = new byte[1048606];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        params[0] = objectHandle;
        params[1] = 0;
        params[2] = 1048576;
        while (true) {
            int result = this.controller.sendCommand((short) 4123, 1, params, data);
            if (result < 0) {
                return result;
            }
            // A reply longer than data was cut short by frameReply, and the same offset is
            // requested again.
            if (result > 1048606) {
                continue;
            }
            int payloadLength = wrapPayload(result, buffer, data);
            if (payloadLength < 0) {
                return payloadLength;
            }
            int written = 0;
            try {
                written = fileChannel.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            if (payloadLength != written || payloadLength < 1048576) {
                return result;
            }
            params[1] = params[1] + 1048576;
        }
    }
}
