/*
 * Carries a data payload and the transaction ID it belongs to, and can be flattened into an
 * Android Parcel and rebuilt from one. The parcel holds the ID, then the length, then the bytes
 * only when the length is non-zero, and the private Parcel constructor reads the fields back in
 * that same order.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PTPデータパケット
 */
public class DataPacket implements Parcelable {

    public static final Creator<DataPacket> CREATOR = new Creator<DataPacket>() {
        @Override
        public DataPacket createFromParcel(Parcel in) {
            return new DataPacket(in);
        }

        @Override
        public DataPacket[] newArray(int size) {
            return new DataPacket[size];
        }
    };
    /**
     * トランザクションID
     */
    public int transactionId;
    /**
     * ペイロード長
     */
    private int length;
    /**
     * ペイロードデータをbyte[]で持つ
     */
    public byte[] payload;

    /**
     * コンストラクタ
     */
    public DataPacket() {
        transactionId = 0;
        length = 0;
        payload = null;
    }

    /**
     * 指定したペイロードデータのDataPacketを生成する
     *
     * @param in_type    トランザクションID
     * @param in_payload ペイロードデータ
     */
    public DataPacket(int in_type, byte[] in_payload) {
        transactionId = in_type;
        // The array is kept by reference, not copied, and a null array throws here because its
        // length is read.
        length = in_payload.length;
        payload = in_payload;
    }

    /**
     * @param in パーセルオブジェクト
     */
    private DataPacket(Parcel in) {
        transactionId = in.readInt();
        length = in.readInt();
        // A zero length skips the byte read, so an empty payload comes back from a parcel as null
        // rather than as an empty array.
        if (length != 0) {
            payload = new byte[length];
            in.readByteArray(payload);
        }
    }

    /**
     * ペイロードデータをセットする。ヘッダー（長さ、タイプ）を含まないデータ実態のバイト配列としてください。
     *
     * @param in_data ペイロードのバイト配列
     */
    public final void setPayload(byte[] in_data) {
        length = in_data.length;
        payload = in_data;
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
        dest.writeInt(transactionId);
        dest.writeInt(length);
        if (length != 0) {
            dest.writeByteArray(payload);
        }
    }
}
