package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Current UTC date and time with the local offset, written to the CURRENT_TIME characteristic.
 */
public final class TimeSyncCommand {
	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;
	/**
	 * 0 without DST; 2, 4 or 8 for 30, 60 or 120 minutes of DST; -1 for any other amount.
	 */
	public byte dstOffset;
	public byte utcOffsetHours;
	public byte utcOffsetMinutes;

	public TimeSyncCommand()
	{
	}

	/**
	 * 10 bytes: the year low byte first, month, day, hour, minute, second, the UTC offset hours and
	 * minutes, then the DST flag. The backing array holds exactly the payload.
	 */
	public ByteBuffer toBuffer() {
		ByteBuffer buffer = ByteBuffer.allocate(10);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(year);
		buffer.put(month);
		buffer.put(day);
		buffer.put(hour);
		buffer.put(minute);
		buffer.put(second);
		buffer.put(utcOffsetHours);
		buffer.put(utcOffsetMinutes);
		buffer.put(dstOffset);
		return buffer;
	}
}
