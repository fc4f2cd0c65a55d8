/*
 * Parcelable pair of a ValueHolder header and a ShootingInfo body. writeToParcel and the private
 * Parcel constructor move them in the order header then body, each wrapped in a one-element typed
 * array so that either may be null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class CommandEnvelope implements Parcelable {
    public ValueHolder header;
    public ShootingInfo body;

    private CommandEnvelope(Parcel in) {
        ValueHolder[] p0 = new ValueHolder[1];
        in.readTypedArray(p0, ValueHolder.CREATOR);
        this.header = p0[0];
        ShootingInfo[] p1 = new ShootingInfo[1];
        in.readTypedArray(p1, ShootingInfo.CREATOR);
        this.body = p1[0];
    }

    CommandEnvelope(Parcel parcel, byte b) {
        this(parcel);
    }

    public CommandEnvelope(ValueHolder _header, ShootingInfo _body) {
        this.header = _header;
        this.body = _body;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without swapping the reads would make the reader decode a
        // ShootingInfo with ValueHolder.CREATOR and misread everything after it.
        dest.writeTypedArray(new ValueHolder[] { this.header }, flags);
        dest.writeTypedArray(new ShootingInfo[] { this.body }, flags);
    }

    public static final Creator<CommandEnvelope> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new CommandEnvelope(in, (byte)0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new CommandEnvelope[size];
        }
    };
}
