/*
 * Holds a single mode byte read at the buffer's current position, which advances by one.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;

public final class ModeCommand {
	public byte mode;

	public ModeCommand()
	{
	}
	
	public ModeCommand(ByteBuffer buffer)
	{
		mode = buffer.get();
	}
}
