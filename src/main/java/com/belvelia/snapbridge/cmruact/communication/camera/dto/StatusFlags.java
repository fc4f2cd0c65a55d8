/*
 * Parcelable record of an active flag and the two ints code and status. writeToParcel and the
 * private Parcel constructor use the same order, with the flag sent as a one-element boolean
 * array.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusFlags implements Parcelable {
    public boolean active;
    public int code;
    public int status;

    /**
     * These defaults give false and two zeros before anything is assigned.
     */
    public StatusFlags() {
        this.active = false;
        this.code = 0;
        this.status = 0;
    }

    private StatusFlags(Parcel in) {
        boolean[] p0 = new boolean[1];
        in.readBooleanArray(p0);
        this.active = p0[0];
        this.code = in.readInt();
        this.status = in.readInt();
    }

    /**
     * Used only by CREATOR. The byte is ignored, and the call delegates to the private reading
     * constructor.
     */
    StatusFlags(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] { this.active });
        dest.writeInt(this.code);
        dest.writeInt(this.status);
    }

    public static final Creator<StatusFlags> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new StatusFlags(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new StatusFlags[size];
        }
    };
}
