/*
 * Parcelable wrapper carrying one CameraSettings plus the two ints index and count. The settings
 * go first as a one-element typed array so they may be null, and the ints follow in a fixed order
 * that the reader repeats.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class SettingsPacket implements Parcelable {
    public CameraSettings settings;
    public int index;
    public int count;

    public SettingsPacket() {
        this.settings = null;
        this.index = 0;
        this.count = 0;
    }

    private SettingsPacket(Parcel in) {
        CameraSettings[] p0 = new CameraSettings[1];
        in.readTypedArray(p0, CameraSettings.CREATOR);
        this.settings = p0[0];
        this.index = in.readInt();
        this.count = in.readInt();
    }

    SettingsPacket(Parcel parcel, byte b) {
        this(parcel);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writing the settings delegates to CameraSettings.writeToParcel, so any change to that
        // format also changes this packet's layout.
        dest.writeTypedArray(new CameraSettings[] { this.settings }, flags);
        dest.writeInt(this.index);
        dest.writeInt(this.count);
    }

    public static final Creator<SettingsPacket> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new SettingsPacket(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new SettingsPacket[size];
        }
    };
}
