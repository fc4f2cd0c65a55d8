/*
 * Parcelable bundle of shooting parameters and counters, with an optional ValueHolder and three
 * optional strings. The no-arg constructor zeroes or nulls every field. writeToParcel writes the
 * fields in declaration order, and the private Parcel constructor reads them back in that same
 * order, so the two methods must change together.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShootingInfo implements Parcelable {
    public boolean enabled;
    public int bulbTime;
    public int delay;
    /**
     * Held as a long and carried with writeLong and readLong. setUnsignedDuration fills it with
     * values from 0 up to 4294967295.
     */
    public long durationSeconds;
    public int width;
    public int height;
    public int remaining;
    public int elapsed;
    public int interval;
    public int count;
    public int limit;
    public ValueHolder info;
    public int flags;
    public String label;
    public String path;
    public String note;

    public ShootingInfo() {
        this.enabled = false;
        this.bulbTime = 0;
        this.delay = 0;
        this.durationSeconds = 0;
        this.width = 0;
        this.height = 0;
        this.remaining = 0;
        this.elapsed = 0;
        this.interval = 0;
        this.count = 0;
        this.limit = 0;
        this.info = null;
        this.flags = 0;
        this.label = null;
        this.path = null;
        this.note = null;
    }

    private ShootingInfo(Parcel in) {
        // The single flag travels as a one-element boolean array, matching the array built in
        // writeToParcel.
        boolean[] p0 = new boolean[1];
        in.readBooleanArray(p0);
        this.enabled = p0[0];
        this.bulbTime = in.readInt();
        this.delay = in.readInt();
        this.durationSeconds = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.remaining = in.readInt();
        this.elapsed = in.readInt();
        this.interval = in.readInt();
        this.count = in.readInt();
        this.limit = in.readInt();
        ValueHolder[] p1 = new ValueHolder[1];
        in.readTypedArray(p1, ValueHolder.CREATOR);
        this.info = p1[0];
        this.flags = in.readInt();
        // readString returns null for a string that was written as null, so the three optional
        // strings keep their null state across the round trip.
        this.label = in.readString();
        this.path = in.readString();
        this.note = in.readString();
    }

    ShootingInfo(Parcel parcel, byte b) {
        this(parcel);
    }

    /** 符号なし32ビット値として保持する. */
    public final void setUnsignedDuration(int duration) {
        // A negative int is masked to its low 32 bits and read as unsigned, so -1 becomes
        // 4294967295 and Integer.MIN_VALUE becomes 2147483648. Non-negative input is stored
        // unchanged.
        this.durationSeconds = duration < 0 ? duration & 0xFFFFFFFFL : duration;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] { this.enabled });
        dest.writeInt(this.bulbTime);
        dest.writeInt(this.delay);
        dest.writeLong(this.durationSeconds);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.remaining);
        dest.writeInt(this.elapsed);
        dest.writeInt(this.interval);
        dest.writeInt(this.count);
        dest.writeInt(this.limit);
        // Wrapping info in a one-element typed array lets a null ValueHolder be written. The
        // reader unwraps it from the same shape.
        dest.writeTypedArray(new ValueHolder[] { this.info }, flags);
        dest.writeInt(this.flags);
        dest.writeString(this.label);
        dest.writeString(this.path);
        dest.writeString(this.note);
    }

    public static final Creator<ShootingInfo> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ShootingInfo(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ShootingInfo[size];
        }
    };
}
