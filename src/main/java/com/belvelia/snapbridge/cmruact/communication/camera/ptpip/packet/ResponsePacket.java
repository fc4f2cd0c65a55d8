/*
 * Holds a code, a transaction ID and a variable number of 32-bit parameters, used for events
 * received over the event connection. WifiChannel fills it field by field and through setParams,
 * and the Parcelable methods write and read code, ID, count and then the parameters only when the
 * count is non-zero.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Event
 */
public final class ResponsePacket implements Parcelable {

    public static final Creator<ResponsePacket> CREATOR = new Creator<ResponsePacket>() {
        @Override
        public ResponsePacket createFromParcel(Parcel in) {
            return new ResponsePacket(in);
        }

        @Override
        public ResponsePacket[] newArray(int size) {
            return new ResponsePacket[size];
        }
    };
    /**
     * コード
     */
    public short code;
    /**
     * トランザクションID
     */
    public int transactionId;
    /**
     * パラメータ数<br>
     * 任意長のためこのメンバでリストの長さを取得する。
     */
    private int paramCount;
    /**
     * パラメータ
     */
    public int[] params;

    /**
     * コンストラクタ
     */
    public ResponsePacket() {
        code = 0;
        transactionId = 0;
        paramCount = 0;
        params = null;
    }

    /**
     * {@link #code},{@link #transactionId},{@link #paramCount},{@link #params}
     *
     * @param in パーセルオブジェクト
     */
    private ResponsePacket(Parcel in) {
        // The short code travels as an int and is narrowed back here; a zero count leaves params
        // null, so an empty parameter list round-trips as null.
        code = (short) in.readInt();
        transactionId = in.readInt();
        paramCount = in.readInt();
        if (paramCount != 0) {
            params = new int[paramCount];
            in.readIntArray(params);
        }
    }

    public final void setParams(int[] in_data) {
        // The array is stored, not copied, and must be non-null since its length becomes the count
        // written to the parcel.
        paramCount = in_data.length;
        params = in_data;
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /* (非 Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(transactionId);
        dest.writeInt(paramCount);
        if (paramCount != 0) {
            dest.writeIntArray(params);
        }
    }
}
