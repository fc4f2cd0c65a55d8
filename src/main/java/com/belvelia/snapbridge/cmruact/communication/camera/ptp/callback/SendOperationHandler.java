/*
 * Sends the session's current transaction to the camera. Without the hasData flag, the state
 * machine sends the operation request and the send is logged. Then, when getFlags for the PTP code
 * returns 2, the transaction's data is encoded by the type in param6 into a data packet: an
 * integer of one, two, four or eight bytes, a counted UTF-16LE string, or a fixed 39-byte dataset.
 * With the flag set, the data is a prepared Transaction, and its request and data packet go
 * straight out through the transport.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfoDataset;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ChannelHolder;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Operation送信処理.
 */
public final class SendOperationHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public final void onResponse(CameraSession sess) {
        if (!sess.currentTransaction.hasData) {
            // データ無しOperationCodeの送信
            sess.state.sendOperation(sess.currentTransaction.transactionId,
                    sess.currentTransaction.code,
                    sess.currentTransaction.param1,
                    sess.currentTransaction.param2,
                    sess.currentTransaction.param3,
                    sess.transport);
            final PtpStateMachine state = sess.state;
            final int transactionId = sess.currentTransaction.transactionId;
            final int code = sess.currentTransaction.code;
            final int dataType = sess.currentTransaction.param6;
            final Object value = sess.currentTransaction.data;
            final ChannelHolder sender = sess.transport;
            // toString runs before the data-phase check, so data must be non-null for every
            // operation without the hasData flag, even one that sends no data packet.
            final String text = value.toString();
            final short operationCode = state.toPtpCode(code);
            final String operationName = PtpStateMachine.describeOperation(code);
            MessageFormatter.formatMessage("PTP",
                    "send : operationcode = 0x" + Integer.toHexString(operationCode) + operationName + " Success");
            // データフェーズで値を送信するOperationの場合のみ、値をパケット化して送る
            if (state.getFlags(Short.valueOf(operationCode)) == 2) {
                byte[] payload;
                // Type 16411 takes the dataset branch, 65535 the string branch, and every other
                // type goes through the integer switch.
                if (dataType != 16411) {
                    if (dataType != 65535) {
                        int size;
                        switch (dataType) {
                            case 1:
                            case 2:
                                // Long.valueOf throws NumberFormatException on non-numeric text,
                                // and the low 8 bits are sent for signed and unsigned values.
                                payload = new byte[]{Long.valueOf(text).byteValue()};
                                break;
                            // Types are paired by width: 3 and 4 give encodeValue a two-byte
                            // buffer and width 2, 5 and 6 use 4, and 7 and 8 use 8.
                            case 3:
                            case 4:
                                payload = PtpStateMachine.encodeValue(new byte[2], 2, Long.valueOf(text).longValue());
                                break;
                            case 5:
                            case 6:
                                size = 4;
                                payload = PtpStateMachine.encodeValue(new byte[size], size, Long.valueOf(text).longValue());
                                break;
                            case 7:
                            case 8:
                                size = 8;
                                payload = PtpStateMachine.encodeValue(new byte[size], size, Long.valueOf(text).longValue());
                                break;
                            default:
                                // Any other type yields an empty payload, which the length check
                                // below leaves unsent.
                                payload = new byte[0];
                                break;
                        }
                    } else {
                        // 文字列: 文字数(終端含む) + UTF-16文字列(BOM除く) + 終端
                        payload = new byte[text.length() * 2 + 3];
                        // Example: "ab" gives a 7-byte payload of count 3, four character bytes
                        // and two zero bytes. UTF-16LE has no byte order mark, and the two
                        // terminator bytes stay zero from the allocation.
                        try {
                            byte[] bytes = text.getBytes("UTF-16LE");
                            // The count is the character count plus one for the terminator,
                            // squeezed into one byte, so 255 characters wrap the count to 0.
                            payload[0] = (byte) (text.length() + 1);
                            System.arraycopy(bytes, 0, payload, 1, bytes.length);
                        } catch (UnsupportedEncodingException e) {
                            Log.getStackTraceString(e);
                        }
                    }
                } else {
                    // For type 16411 the data must be a DeviceInfoDataset, or the cast throws
                    // ClassCastException.
                    DeviceInfoDataset dataset = (DeviceInfoDataset) value;
                    // Twelve bytes, two shorts and seven bytes fill offsets 0 to 22, and the count
                    // byte sits at 23. Up to six UTF-16 characters and a two-byte terminator
                    // follow, so six characters end at offset 37, leaving byte 38 zero.
                    ByteBuffer buffer = ByteBuffer.allocate(39);
                    // Little-endian order makes each short and each putChar write its low byte
                    // first, matching the UTF-16LE form used for plain strings.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(dataset.byte0);
                    buffer.put(dataset.byte1);
                    buffer.put(dataset.byte2);
                    buffer.put(dataset.byte3);
                    buffer.put(dataset.byte4);
                    buffer.put(dataset.byte5);
                    buffer.put(dataset.byte6);
                    buffer.put(dataset.byte7);
                    buffer.put(dataset.byte8);
                    buffer.put(dataset.byte9);
                    buffer.put(dataset.byte10);
                    buffer.put(dataset.byte11);
                    buffer.putShort(dataset.short12);
                    buffer.putShort(dataset.short14);
                    buffer.put(dataset.byte16);
                    buffer.put(dataset.byte17);
                    buffer.put(dataset.byte18);
                    buffer.put(dataset.byte19);
                    buffer.put(dataset.byte20);
                    buffer.put(dataset.byte21);
                    buffer.put(dataset.byte22);
                    // Only text of 1 to 6 characters is written, preceded by its length including
                    // the terminator. Empty or longer text writes just a count of 1 before the terminator.
                    if (dataset.text.length() > 0 && dataset.text.length() <= 6) {
                        char[] chars = dataset.text.toCharArray();
                        buffer.put((byte) (chars.length + 1));
                        for (char c : chars) {
                            buffer.putChar(c);
                        }
                    } else {
                        buffer.put((byte) 1);
                    }
                    buffer.putChar('\0');
                    // array() returns the whole 39-byte backing array whatever the position, so
                    // unwritten space goes out as zeros; empty text fills only 26 bytes.
                    payload = buffer.array();
                }
                if (payload.length > 0) {
                    sender.sendData(new DataPacket(transactionId, payload));
                }
            }
        } else {
            // データ有りOperationCodeの場合
            final Transaction operation = (Transaction) sess.currentTransaction.data;
            // データ有りOperationCode送信
            sess.transport.sendOperation(operation.response);
            // The request goes out before its data packet, the order a PTP data phase follows.
            sess.transport.sendData(operation.data);
            StringBuilder szSendCode = new StringBuilder();
            szSendCode.append("Send code: ");
            szSendCode.append(operation.response.code);
        }

    }
}
