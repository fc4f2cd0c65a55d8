/*
 * Holds three 4-bit fields packed into the low 12 bits of a 16-bit value, read in the source
 * buffer's byte order and written back little-endian.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ConnectionStatus {
	public byte lowNibble  = 0;
	public byte midNibble  = 0;
	public byte highNibble = 0;

	public ConnectionStatus()
	{
	}
	
	public ConnectionStatus(ByteBuffer buffer) {
		short value = buffer.getShort();
		lowNibble  = (byte) ((value & 0x000f));
		midNibble  = (byte) ((value & 0x00f0) >> 4);
		highNibble = (byte) ((value & 0x0f00) >> 8);
	}
	
	public ByteBuffer toBuffer() {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		short value = 0;
		// Example: low 1, mid 2 and high 3 pack to 0x0321, written as bytes 0x21 then 0x03. The
		// returned buffer's position is left at 2.
		value  = (short) ((lowNibble & 0x0f) | ((midNibble & 0x0f) << 4) | ((highNibble & 0x0f) << 8));
		buffer.putShort(value);
		return buffer;
	}
}
