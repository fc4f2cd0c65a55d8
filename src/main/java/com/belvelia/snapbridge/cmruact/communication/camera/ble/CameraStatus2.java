/*
 * Unpacks a 32-bit status word, read at the buffer's position in the buffer's byte order, into a
 * flag in bit 0, a two-bit power level in bits 1 and 2, and single flags in bits 3 to 9.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;

public final class CameraStatus2 {
	
	public boolean clientSerial = false;
	public byte powerLevel;
	public boolean bluetooth = false;
	public boolean wifi = false;
	public boolean imageTransfer = false;
	public boolean time = false;
	public boolean location = false;
	public boolean battery = false;
	public boolean cable = false;
	public int flags  = 0x00;

	public CameraStatus2()
	{
	}
	
	public CameraStatus2(ByteBuffer buffer) {
		// Example: 0x0107 gives clientSerial true, powerLevel 3 and battery true, with every other
		// flag false. Bits above 9 survive only in flags.
		flags = buffer.getInt();
		clientSerial = (flags & 0x1) > 0;
		powerLevel = (byte) ((flags & 0x06) >> 1);
		bluetooth = ((flags & 0x08) >> 3) > 0;
		wifi = ((flags & 0x10) >> 4) > 0;
		imageTransfer = ((flags & 0x20) >> 5) > 0;
		time = ((flags & 0x40) >> 6) > 0;
		location = ((flags & 0x80) >> 7) > 0;
		battery = ((flags & 0x100) >> 8) > 0;
		cable = ((flags & 0x200) >> 9) > 0;
	}
}
