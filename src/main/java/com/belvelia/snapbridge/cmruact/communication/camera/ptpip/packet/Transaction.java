/*
 * Holds one transaction received on the command connection, either an operation response or a data
 * payload, with type telling which field is filled: 0 for response, 1 for data, as set by
 * WifiChannel.receiveTransaction. It parcels the type and both packets, writing each through
 * writeValue so a null packet is carried as well.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 受信トランザクション（レスポンスまたはデータ）
 */
public final class Transaction implements Parcelable {

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
    /**
     * 0:{@link #response}, 1:{@link #data}
     */
    public int type;
    /**
     * {@link com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket}
     */
    public OperationPacket response;
    /**
     * {@link com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket}
     */
    public DataPacket data;

    public Transaction() {
        type = 0;
        response = null;
        data = null;
    }

    private Transaction(Parcel in) {
        type = in.readInt();
        // Each packet is read with its own class loader so its Parcelable creator can be found,
        // and the values come back in the order writeToParcel wrote them.
        response = (OperationPacket) in.readValue(OperationPacket.class.getClassLoader());
        data = (DataPacket) in.readValue(DataPacket.class.getClassLoader());
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeValue(response);
        dest.writeValue(data);
    }
}
