/*
 * Turns a reply into text by taking bytes of its backing array from index 0 up to the first zero
 * byte, or all of them, and decoding them as UTF-8.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class CapabilityInfo {
	public String value = null;

	public CapabilityInfo(ByteBuffer buffer) {
		int length = 0;
		byte[] raw = buffer.array();
		// Example: bytes 41 42 00 43 give length 2. With no zero byte, length ends up as the full
		// array length.
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == 0) {
				length = i;
				break;
			}
			length++;
		}
		byte[] bytes = new byte[length];
		System.arraycopy(raw, 0, bytes, 0, length);
		try {
			value = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.getStackTraceString(e);
		}
	}
}
