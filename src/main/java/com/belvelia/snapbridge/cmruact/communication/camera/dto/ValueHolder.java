/*
 * Parcelable box for a single int. Its own part of a parcel is one writeInt on the way out and one
 * readInt on the way back.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValueHolder implements Parcelable {
    /**
     * Public and mutable. StepRunner sends this value to the camera and stores the holder on the
     * command as its target.
     */
    public int value;

    public ValueHolder(int _value) {
        this.value = _value;
    }

    private ValueHolder(Parcel in) {
        this.value = in.readInt();
    }

    ValueHolder(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    public static final Creator<ValueHolder> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ValueHolder(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ValueHolder[size];
        }
    };
}
