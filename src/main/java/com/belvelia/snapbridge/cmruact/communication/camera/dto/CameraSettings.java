/*
 * Plain holder for a camera's settings that can be passed through Android Parcels. The public
 * no-arg constructor starts every field at zero, false or null. writeToParcel flattens the fields
 * in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back
 * in that same order. A Parcel carries no field names, so the two sides must stay in step: adding,
 * removing or reordering a field in one method but not the other shifts every later value.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class CameraSettings implements Parcelable {
    public boolean enabled;
    public boolean locked;
    public boolean busy;
    public boolean ready;

    /**
     * Short fields are stored as shorts but travel through the parcel as ints and are cast back on
     * read, so any short value survives the round trip unchanged.
     */
    public short mode;
    public short aperture;
    public short shutterSpeed;
    public short isoValue;
    public short exposureComp;
    public short focusMode;
    public short afArea;
    public short meteringMode;
    public short whiteBalance;
    public short colorSpace;
    public short flashMode;
    public short driveMode;
    public byte imageQuality;
    public byte imageSize;
    public short zoomRatio;
    public byte exposureProgram;

    public int timestamp;

    public byte pictureSize;
    public byte pictureFormat;

    /**
     * Null after the no-arg constructor, but never null after parcel reading, because the reading
     * constructor always allocates a list before filling it.
     */
    public List<SlotEntry> slots;

    public byte priority;
    public byte focusPoint;
    public byte flagsA;
    public byte flagsB;
    public int totalBytes;
    /**
     * Optional. It is written as a one-element typed array so that a null thumbnail can be
     * carried, and it is read back into a one-element array the same way.
     */
    public RawDataBlock thumbnail;

    public CameraSettings() {
        this.enabled = false;
        this.locked = false;
        this.busy = false;
        this.ready = false;
        this.mode = 0;
        this.aperture = 0;
        this.shutterSpeed = 0;
        this.isoValue = 0;
        this.exposureComp = 0;
        this.focusMode = 0;
        this.afArea = 0;
        this.meteringMode = 0;
        this.whiteBalance = 0;
        this.colorSpace = 0;
        this.flashMode = 0;
        this.driveMode = 0;
        this.imageQuality = 0;
        this.imageSize = 0;
        this.zoomRatio = 0;
        this.exposureProgram = 0;
        this.timestamp = 0;
        this.pictureSize = 0;
        this.pictureFormat = 0;
        this.slots = null;
        this.priority = 0;
        this.focusPoint = 0;
        this.flagsA = 0;
        this.flagsB = 0;
        this.totalBytes = 0;
        this.thumbnail = null;
    }

    private CameraSettings(Parcel in) {
        // The four flags travel as one boolean array of length 4, and the array built here must
        // have that length because readBooleanArray fills an array of the caller's size.
        boolean[] p0 = new boolean[4];
        in.readBooleanArray(p0);
        this.enabled = p0[0];
        this.locked = p0[1];
        this.busy = p0[2];
        this.ready = p0[3];
        this.mode = (short)in.readInt();
        this.aperture = (short)in.readInt();
        this.shutterSpeed = (short)in.readInt();
        this.isoValue = (short)in.readInt();
        this.exposureComp = (short)in.readInt();
        this.focusMode = (short)in.readInt();
        this.afArea = (short)in.readInt();
        this.meteringMode = (short)in.readInt();
        this.whiteBalance = (short)in.readInt();
        this.colorSpace = (short)in.readInt();
        this.flashMode = (short)in.readInt();
        this.driveMode = (short)in.readInt();
        this.imageQuality = in.readByte();
        this.imageSize = in.readByte();
        this.zoomRatio = (short)in.readInt();
        this.exposureProgram = in.readByte();
        this.timestamp = in.readInt();
        this.pictureSize = in.readByte();
        this.pictureFormat = in.readByte();
        this.slots = new ArrayList<>();
        in.readTypedList(this.slots, SlotEntry.CREATOR);
        this.priority = in.readByte();
        this.focusPoint = in.readByte();
        this.flagsA = in.readByte();
        this.flagsB = in.readByte();
        this.totalBytes = in.readInt();
        RawDataBlock[] p1 = new RawDataBlock[1];
        in.readTypedArray(p1, RawDataBlock.CREATOR);
        this.thumbnail = p1[0];
    }

    /**
     * Used only by CREATOR. The byte argument is ignored, and the call simply delegates to the
     * private Parcel constructor.
     */
    CameraSettings(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * No file descriptors are carried, so the contents mask is 0.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] { this.enabled, this.locked, this.busy, this.ready });
        dest.writeInt(this.mode);
        dest.writeInt(this.aperture);
        dest.writeInt(this.shutterSpeed);
        dest.writeInt(this.isoValue);
        dest.writeInt(this.exposureComp);
        dest.writeInt(this.focusMode);
        dest.writeInt(this.afArea);
        dest.writeInt(this.meteringMode);
        dest.writeInt(this.whiteBalance);
        dest.writeInt(this.colorSpace);
        dest.writeInt(this.flashMode);
        dest.writeInt(this.driveMode);
        dest.writeByte(this.imageQuality);
        dest.writeByte(this.imageSize);
        dest.writeInt(this.zoomRatio);
        dest.writeByte(this.exposureProgram);
        dest.writeInt(this.timestamp);
        dest.writeByte(this.pictureSize);
        dest.writeByte(this.pictureFormat);
        // writeTypedList writes each slot through its own writeToParcel. SlotEntry's format
        // therefore becomes part of this one and must match SlotEntry.CREATOR on the read side.
        dest.writeTypedList(this.slots);
        dest.writeByte(this.priority);
        dest.writeByte(this.focusPoint);
        dest.writeByte(this.flagsA);
        dest.writeByte(this.flagsB);
        dest.writeInt(this.totalBytes);
        dest.writeTypedArray(new RawDataBlock[] { this.thumbnail }, flags);
    }

    public static final Creator<CameraSettings> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new CameraSettings(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new CameraSettings[size];
        }
    };
}
