/*
 * Lets one live-view rectangle travel through an Android Parcel: writeToParcel writes its four
 * coordinates as ints, and CREATOR builds a new entry from them.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rectangle (x1,y1)-(x2,y2) of the live-view header: an AF area or a slot.
 */
public final class SlotEntry implements Parcelable {
    public short x1;
    public short y1;
    public short x2;
    public short y2;

    public static final Creator<SlotEntry> CREATOR = new Creator<SlotEntry>() {
        @Override
        public SlotEntry createFromParcel(Parcel in) {
            SlotEntry e = new SlotEntry();
            // Reads the values back in the order writeToParcel writes them (x1, y1, x2, y2); each
            // int is narrowed back to short, which restores the original value because it was
            // widened from a short.
            e.x1 = (short) in.readInt();
            e.y1 = (short) in.readInt();
            e.x2 = (short) in.readInt();
            e.y2 = (short) in.readInt();
            return e;
        }

        @Override
        public SlotEntry[] newArray(int size) {
            return new SlotEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
    }
}
