/*
 * Parcelable pair of a ValueHolder header and a RawDataBlock payload. Both are null after the
 * no-arg constructor, and the caller fills them in through the public fields.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class DataPacket implements Parcelable {
    public ValueHolder header;
    public RawDataBlock data;

    public DataPacket() {
        this.header = null;
        this.data = null;
    }

    private DataPacket(Parcel in) {
        ValueHolder[] p0 = new ValueHolder[1];
        in.readTypedArray(p0, ValueHolder.CREATOR);
        this.header = p0[0];
        RawDataBlock[] p1 = new RawDataBlock[1];
        in.readTypedArray(p1, RawDataBlock.CREATOR);
        this.data = p1[0];
    }

    DataPacket(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each field is wrapped in a one-element typed array so that a null header or payload
        // survives the round trip. The Parcel constructor expects exactly this order and array
        // size.
        dest.writeTypedArray(new ValueHolder[] { this.header }, flags);
        dest.writeTypedArray(new RawDataBlock[] { this.data }, flags);
    }

    public static final Creator<DataPacket> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new DataPacket(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new DataPacket[size];
        }
    };
}
