/*
 * Decodes UTF-8 text from index 0 of the buffer's backing array up to the first zero byte or the
 * array's end. For example, bytes 41 42 00 43 give AB.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class NullTerminatedString {
    public String text = null;

    public NullTerminatedString(ByteBuffer byteBuffer) {
        // Ignores the buffer's position and does not move it. A buffer without an accessible array
        // throws here.
        byte[] array = byteBuffer.array();
        int i = 0;
        while (i < array.length && array[i] != 0) {
            i++;
        }
        byte[] textBytes = new byte[i];
        System.arraycopy(array, 0, textBytes, 0, i);
        try {
            this.text = new String(textBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.getStackTraceString(e);
        }
    }
}
