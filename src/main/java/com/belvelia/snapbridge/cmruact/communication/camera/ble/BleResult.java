/*
 * Pairs an int status with an optional response buffer. The two constructors without a status
 * argument set it to 0x0001, and the buffer stays null unless one is passed in.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;

public final class BleResult {
	int status;
	ByteBuffer buffer = null;
	
	public BleResult() {
		this.status = 0x0001;
		this.buffer = null;
	}
	public BleResult(int status) {
		this.status = status;
		this.buffer = null;
	}
	public BleResult(ByteBuffer buffer) {
		this.status = 0x0001;
		this.buffer = buffer;
	}
}
