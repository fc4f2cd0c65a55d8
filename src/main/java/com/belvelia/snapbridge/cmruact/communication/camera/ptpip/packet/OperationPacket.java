/*
 * Holds an operation or response code, a transaction ID and a variable number of 32-bit
 * parameters, and parcels them as code, ID, count, then the parameter array only when the count is
 * non-zero. The public constructor copies at most five parameters, while setParams stores the
 * given array by reference with no limit.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PTPコマンドレスポンスパケット
 */
public class OperationPacket implements Parcelable {

    public static final Creator<OperationPacket> CREATOR = new Creator<OperationPacket>() {
        @Override
        public OperationPacket createFromParcel(Parcel in) {
            return new OperationPacket(in);
        }

        @Override
        public OperationPacket[] newArray(int size) {
            return new OperationPacket[size];
        }
    };
    /**
     * オペレーションコード／レスポンスコード
     */
    public short code;
    /**
     * トランザクションID
     */
    public int transactionId;
    /**
     * 任意長なのでparamsの個数を保持しておく。
     */
    private int paramCount;
    /**
     * 任意パラメータ数だが、コンストラクタでは５つまでとする。
     */
    public int[] params;

    /**
     * コンストラクタ
     */
    public OperationPacket() {
        code = 0;
        transactionId = 0;
        paramCount = 0;
        // params stays null here, and WifiChannel.sendOperation reads params.length, so params
        // must be set before such a packet is sent.
        params = null;
    }

    /**
     * {@link #code},{@link #transactionId},{@link #paramCount},{@link #params}
     *
     * @param in パーセルオブジェクト
     */
    private OperationPacket(Parcel in) {
        // Reads in the same order writeToParcel writes; the code travels as an int and is narrowed
        // back to short, and a count of zero leaves params null.
        code = (short) in.readInt();
        transactionId = in.readInt();
        paramCount = in.readInt();
        if (paramCount != 0) {
            params = new int[paramCount];
            in.readIntArray(params);
        }
    }

    /**
     * @param in_code          オペレーションコード
     * @param in_transactionId トランザクションID
     * @param in_param         パラメータ
     */
    public OperationPacket(final short in_code, final int in_transactionId, final int[] in_param) {
        int paramSize = in_param.length;
        int max = 5;

        code = in_code;
        transactionId = in_transactionId;
        // Example: seven parameters give paramCount 5 and only the first five are copied; three
        // give paramCount 3 and a copy of all three.
        paramCount = (max < paramSize) ? max : paramSize;
        params = new int[paramCount];
        System.arraycopy(in_param, 0, params, 0, paramCount);
    }

    public final void setParams(int[] in_data) {
        paramCount = in_data.length;
        params = in_data;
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
        dest.writeInt(code);
        dest.writeInt(transactionId);
        dest.writeInt(paramCount);
        if (paramCount != 0) {
            dest.writeIntArray(params);
        }
    }
}
