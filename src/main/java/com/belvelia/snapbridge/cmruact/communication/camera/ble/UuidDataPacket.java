/*
 * Carries a UUID with an optional byte array across an Android Parcel. writeToParcel writes the
 * UUID, then the stored length, then the array. The parcel constructor reads them back in that
 * same order, so both must change together.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class UuidDataPacket implements Parcelable {
    public static final Parcelable.Creator<UuidDataPacket> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new UuidDataPacket(parcel, (byte) 0);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new UuidDataPacket[size];
        }
    };
    public byte[] data;
    /**
     * writeToParcel sends this value rather than data.length, and only setData and the parcel
     * constructor set it. New data must therefore go through setData for the stored length to
     * match the array.
     */
    private int dataLength;
    public UUID uuid;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public UuidDataPacket() {
        this.uuid = null;
        this.dataLength = 0;
        this.data = null;
        this.uuid = null;
        this.dataLength = 0;
        this.data = null;
    }

    private UuidDataPacket(Parcel parcel) {
        this.uuid = null;
        this.dataLength = 0;
        this.data = null;
        this.uuid = (UUID) parcel.readValue(UUID.class.getClassLoader());
        this.dataLength = parcel.readInt();
        // A zero length consumes only the array header and leaves data null.
        if (this.dataLength != 0) {
            this.data = new byte[this.dataLength];
            parcel.readByteArray(this.data);
        } else {
            parcel.createByteArray();
        }
    }

    UuidDataPacket(Parcel parcel, byte unused) {
        this(parcel);
    }

    /**
     * A null argument is ignored, leaving the previous data and length in place. Otherwise the
     * array is copied.
     */
    public final void setData(byte[] bytes) {
        if (bytes != null) {
            this.dataLength = bytes.length;
            this.data = new byte[this.dataLength];
            System.arraycopy(bytes, 0, this.data, 0, bytes.length);
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(this.uuid);
        parcel.writeInt(this.dataLength);
        parcel.writeByteArray(this.data);
    }
}
