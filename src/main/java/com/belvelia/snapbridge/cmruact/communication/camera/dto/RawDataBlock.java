/*
 * Parcelable wrapper around a byte array. The writer sends the length first so that the reader can
 * size the array before filling it from the parcel.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class RawDataBlock implements Parcelable {
    public byte[] data;

    private RawDataBlock(Parcel in) {
        this.data = new byte[in.readInt()];
        in.readByteArray(this.data);
    }

    RawDataBlock(Parcel parcel, byte b) {
        this(parcel);
    }

    public RawDataBlock(byte[] _data) {
        this.data = _data;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null array is written as length 0 with an empty array, so after a round trip data is
        // an empty array, not null. A 3-byte array writes 3 and then those 3 bytes.
        int i = this.data != null ? this.data.length : 0;
        dest.writeInt(i);
        dest.writeByteArray(this.data != null ? this.data : new byte[0], 0, i);
    }

    public static final Creator<RawDataBlock> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new RawDataBlock(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new RawDataBlock[size];
        }
    };
}
