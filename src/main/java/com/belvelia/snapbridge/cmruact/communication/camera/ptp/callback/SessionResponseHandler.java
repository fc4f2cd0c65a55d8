/*
 * Turns a camera's PTP response into a single callback. onResponse checks for a callback and a
 * response and matches the response's transaction id against the command's. It then either hands
 * back the data-phase transaction or decodes the received payload by a data-type code looked up
 * for the command. parsePayload does the decoding: fixed-width numbers and counted lists in
 * little-endian order, one fixed-offset big-endian record, and classes that parse themselves;
 * unknown codes give null. The callback receives the command code, response code, session id,
 * transaction id, first response parameter, a length slot that carries the data-type code when a
 * payload was decoded, and the decoded object.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.BytePair;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ByteReader;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ContainerInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.NameTable;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PacketParser;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ProfileInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.RangePair;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ShortPoint;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ValueEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the response step of PtpStateMachine; whatever parsePayload produces reaches the
 * caller only through the session's callback.
 */
public class SessionResponseHandler implements PtpStateMachine.ResponseHandler {
    /**
     * Session of the call in progress. It is set at the start of onResponse and read by
     * parsePayload for data type 16402, so calls that overlap on one instance would share it.
     */
    CameraSession transaction;

    /**
     * Decodes input by the data-type code flags into a boxed number, a list, a parse object, the
     * raw array or null; codes grouped in one case are decoded alike.
     */
    private Object parsePayload(int flags, byte[] input) {
        new ByteReader();
        switch (flags) {
            case 1:
            case 2:
                // Needs at least one byte; only input[0] is used.
                return Byte.valueOf(input[0]);
            case 3:
            case 4:
                // Codes 3 to 8 pass widths 2, 4 and 8 to readLittleEndian, and codes 3 to 6 narrow
                // the result to short or int, keeping its low bits.
                return Short.valueOf((short) ByteReader.readLittleEndian(input, 0, 2));
            case 5:
            case 6:
                return Integer.valueOf((int) ByteReader.readLittleEndian(input, 0, 4));
            case 7:
            case 8:
                return Long.valueOf(ByteReader.readLittleEndian(input, 0, 8));
            case 9:
            case 10:
                // Codes 9 and 10, like 16393 and 16394 further down, decode to null.
                return null;
            case 65535:
                ByteReader reader = new ByteReader();
                try {
                    // readString leaves its result in reader.text; an UnsupportedEncodingException
                    // makes the whole result null.
                    reader.readString(input, 0);
                    return reader.text;
                } catch (UnsupportedEncodingException e) {
                    Log.getStackTraceString(e);
                    return null;
                }
            case 16385:
            case 16386:
                // Codes 16385 to 16392 are counted lists; each helper below returns null rather
                // than a partial list when the data ends early.
                return parseByteList(input);
            case 16387:
            case 16388:
                return parseShortList(input);
            case 16389:
            case 16390:
                return parseIntList(input);
            case 16391:
            case 16392:
                return parseLongList(input);
            case 16393:
            case 16394:
                return null;
            case 16400:
                DeviceCapabilities opCodes = new DeviceCapabilities();
                // For codes 16400, 16401, 16403 and 16412, the decoding is done by the parse
                // method of the returned class.
                opCodes.parse(input);
                return opCodes;
            case 16401:
                ProfileInfo profile = new ProfileInfo();
                profile.parse(input);
                return profile;
            case 16402:
                DeviceInfo device = new DeviceInfo();
                device.parse(input);
                // A negative value keeps only its low 32 bits, e.g. -1 becomes 4294967295, so
                // sender holds it as an unsigned number.
                long deviceType = device.compressedSize;
                if (device.compressedSize < 0) {
                    deviceType = 4294967295L & deviceType;
                }
                // This is the only case with a side effect: it writes the decoded value and the
                // command's param1 into the session state.
                this.transaction.state.sender = deviceType;
                this.transaction.state.retryCount = this.transaction.currentTransaction.param1;
                return device;
            case 16403:
                PacketParser parser = new PacketParser();
                parser.parse(input);
                return parser;
            case 16405:
                // The record spans exactly 384 bytes before its raw tail, so null or shorter input
                // gives null instead of an index error.
                if (input == null || input.length < 384) {
                    return null;
                }
                CameraSettings settings = new CameraSettings();
                new ByteReader();
                settings.position = new ShortPoint();
                settings.offset = new ShortPoint();
                settings.origin = new ShortPoint();
                settings.extent = new ShortPoint();
                settings.range = new RangePair();
                settings.primaryPair = new BytePair();
                settings.secondaryPair = new BytePair();
                settings.ranges = new RangePair[35];
                // Unlike the rest of this method, this record is big-endian; bytes 32 to 35, 39 to
                // 45 and 50 to 51 are skipped.
                settings.size = (int) ByteReader.readBigEndian(input, 0, 4);
                settings.count = (int) ByteReader.readBigEndian(input, 4, 4);
                settings.position.x = (short) ByteReader.readBigEndian(input, 8, 2);
                settings.position.y = (short) ByteReader.readBigEndian(input, 10, 2);
                settings.offset.x = (short) ByteReader.readBigEndian(input, 12, 2);
                settings.offset.y = (short) ByteReader.readBigEndian(input, 14, 2);
                settings.origin.x = (short) ByteReader.readBigEndian(input, 16, 2);
                settings.origin.y = (short) ByteReader.readBigEndian(input, 18, 2);
                settings.extent.x = (short) ByteReader.readBigEndian(input, 20, 2);
                settings.extent.y = (short) ByteReader.readBigEndian(input, 22, 2);
                settings.range.start.x = (short) ByteReader.readBigEndian(input, 24, 2);
                settings.range.start.y = (short) ByteReader.readBigEndian(input, 26, 2);
                settings.range.end.x = (short) ByteReader.readBigEndian(input, 28, 2);
                settings.range.end.y = (short) ByteReader.readBigEndian(input, 30, 2);
                settings.mode = input[36];
                settings.level = input[37];
                settings.state = input[38];
                settings.code = (short) ByteReader.readBigEndian(input, 46, 2);
                settings.type = input[48];
                settings.format = input[49];
                settings.width = (int) ByteReader.readBigEndian(input, 52, 4);
                settings.height = (int) ByteReader.readBigEndian(input, 56, 4);
                settings.interval = (int) ByteReader.readBigEndian(input, 60, 4);
                settings.duration = (int) ByteReader.readBigEndian(input, 64, 4);
                settings.quality = input[68];
                settings.priority = input[69];
                settings.status = input[70];
                settings.option = input[71];
                // Thirty-five 8-byte ranges run from byte 72 to 351, leaving offset at 352.
                int offset = 72;
                for (int i = 0; i < 35; i++) {
                    settings.ranges[i] = new RangePair();
                    settings.ranges[i].start.x = (short) ByteReader.readBigEndian(input, offset, 2);
                    int offset2 = offset + 2;
                    settings.ranges[i].start.y = (short) ByteReader.readBigEndian(input, offset2, 2);
                    int offset3 = offset2 + 2;
                    settings.ranges[i].end.x = (short) ByteReader.readBigEndian(input, offset3, 2);
                    int offset4 = offset3 + 2;
                    settings.ranges[i].end.y = (short) ByteReader.readBigEndian(input, offset4, 2);
                    offset = offset4 + 2;
                }
                settings.primaryPair.first = input[offset];
                int offset5 = offset + 1;
                settings.primaryPair.second = input[offset5];
                int offset6 = offset5 + 1;
                settings.secondaryPair.first = input[offset6];
                int offset7 = offset6 + 1;
                settings.secondaryPair.second = input[offset7];
                // one padding byte follows each of the last bytes
                int offset8 = offset7 + 1 + 1;
                settings.primaryFlag = input[offset8];
                int offset9 = offset8 + 1 + 1;
                settings.secondaryFlag = input[offset9];
                // With the offsets above this is always 384: the pairs sit at 352 to 355, the
                // flags at 357 and 359, and 24 bytes are skipped after them.
                int rawOffset = offset9 + 1 + 24;
                // count must fit in the bytes after offset 384, e.g. at most 16 for a 400-byte
                // input, so the copy below stays inside input; a negative or larger count gives
                // null.
                if (settings.count < 0 || settings.count > input.length - rawOffset) {
                    return null;
                }
                settings.rawData = new byte[settings.count];
                System.arraycopy(input, rawOffset, settings.rawData, 0, settings.rawData.length);
                return settings;
            case 16406:
                CodeList list = new CodeList();
                list.codeValues = parsePropertyPairs(input);
                return list;
            case 16408:
                // Returns the same array object, so later changes to input are visible through the
                // result.
                return input;
            case 16409:
                PropertyList properties = new PropertyList();
                // parseIntGroups returns null on short data, so properties may be null.
                properties.properties = parseIntGroups(input);
                return properties;
            case 16410:
                ContainerInfo container = new ContainerInfo();
                int index = 0;
                ByteBuffer buffer = ByteBuffer.wrap(input);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                byte[] magic = new byte[8];
                buffer.get(magic);
                // Only a payload that starts with LIST_START_TAG is read; otherwise the new,
                // unfilled ContainerInfo is returned.
                if (Arrays.equals(magic, ContainerInfo.LIST_START_TAG)) {
                    container.length = buffer.getInt();
                    container.type = buffer.get();
                    buffer.get();
                    buffer.get();
                    buffer.get();
                    container.version = buffer.getInt();
                    container.count = buffer.getInt();
                    byte[] name = new byte[16];
                    buffer.get(name);
                    // Decoded with the platform default charset; any zero padding stays in the
                    // string.
                    container.name = new String(name);
                    // flags serves as the entry count for the loop below; the int after it is
                    // skipped.
                    container.flags = buffer.getInt();
                    buffer.getInt();
                    container.entries = new ArrayList<>();
                    // The header before the entries is 48 bytes, and each entry is 8 bytes (id,
                    // code, one skipped byte, flag), so two entries plus the end tag need 72
                    // bytes. Nothing here catches BufferUnderflowException, so data shorter than
                    // announced raises it to the caller.
                    while (index < container.flags) {
                        ValueEntry value = new ValueEntry();
                        value.id = buffer.getInt();
                        value.code = buffer.getShort();
                        buffer.get();
                        value.flag = buffer.get();
                        container.entries.add(value);
                        index++;
                    }
                    byte[] end = new byte[8];
                    buffer.get(end);
                    Arrays.equals(end, ContainerInfo.LIST_END_TAG);
                }
                return container;
            case 16412:
                NameTable table = new NameTable();
                table.parse(input);
                return table;
            default:
                return null;
        }
    }

    /**
     * Reads a 4-byte little-endian count followed by that many single bytes, e.g. 02 00 00 00 0A
     * 0B gives [10, 11]. A count of zero or less gives an empty list; a count larger than the data
     * gives null.
     */
    private static ArrayList<Byte> parseByteList(byte[] input) {
        ArrayList<Byte> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            int i = buffer.getInt();
            for (int index = 0; index < i; index++) {
                list.add(Byte.valueOf(buffer.get()));
            }
            return list;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Same layout as parseByteList with 2-byte elements, so a count of 3 needs 10 bytes.
     */
    private static ArrayList<Short> parseShortList(byte[] input) {
        ArrayList<Short> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            int i = buffer.getInt();
            for (int index = 0; index < i; index++) {
                list.add(Short.valueOf(buffer.getShort()));
            }
            return list;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Same layout with 4-byte elements; a count of 3 needs 16 bytes.
     */
    private static ArrayList<Integer> parseIntList(byte[] input) {
        ArrayList<Integer> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            int i = buffer.getInt();
            for (int index = 0; index < i; index++) {
                list.add(Integer.valueOf(buffer.getInt()));
            }
            return list;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Same layout with 8-byte elements; a count of 3 needs 28 bytes.
     */
    private static ArrayList<Long> parseLongList(byte[] input) {
        ArrayList<Long> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            int i = buffer.getInt();
            for (int index = 0; index < i; index++) {
                list.add(Long.valueOf(buffer.getLong()));
            }
            return list;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Here the count is a 2-byte short, and each entry is a short code followed by an int value, 6
     * bytes in all; a count of 2 needs 14 bytes.
     */
    private static ArrayList<CodeValue> parsePropertyPairs(byte[] input) {
        ArrayList<CodeValue> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            short count = buffer.getShort();
            for (int index = 0; index < count; index++) {
                short a = buffer.getShort();
                int b = buffer.getInt();
                list.add(new CodeValue(a, b));
            }
            return list;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Reads a 4-byte group count, then for each group a short code, a short value count and that
     * many ints; one group of 2 values takes 16 bytes. Any underflow discards all groups read so
     * far and returns null.
     */
    private static ArrayList<PropertyValues> parseIntGroups(byte[] input) {
        ArrayList<PropertyValues> lists = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(input);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            int outerCount = buffer.getInt();
            for (int outer = 0; outer < outerCount; outer++) {
                short code = buffer.getShort();
                PropertyValues list = new PropertyValues();
                short i = buffer.getShort();
                list.code = code;
                for (int index = 0; index < i; index++) {
                    int a = buffer.getInt();
                    list.values.add(Integer.valueOf(a));
                }
                lists.add(list);
            }
            return lists;
        } catch (BufferUnderflowException e) {
            Log.getStackTraceString(e);
            return null;
        }
    }

    /**
     * Each path calls the session's callback at most once; a response whose transaction id differs
     * from the command's is logged and dropped without any callback.
     */
    @Override // com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpStateMachine.ResponseHandler
    public void onResponse(CameraSession transaction) {
        MessageFormatter.formatMessage("PTP", "NkLReceiveResponse");
        // Stored before anything else, because parsePayload reads it for data type 16402.
        this.transaction = transaction;
        if (transaction.callback == null) {
            MessageFormatter.formatPair("PTP", "no Callback");
        } else if (transaction.currentResult.response == null) {
            // Without a response the callback still fires, with response code 8194, session id and
            // first parameter 0, and no payload.
            transaction.callback.onResponse(transaction.currentTransaction.code, 8194, 0, transaction.currentTransaction.transactionId, 0, 0, null);
        } else if (transaction.currentResult.response.transactionId != transaction.currentTransaction.transactionId) {
            MessageFormatter.formatPair("PTP", "TransactionIDが異なる" + String.format(" 0x%08X -> 0x%08X", Integer.valueOf(transaction.currentTransaction.transactionId), Integer.valueOf(transaction.currentResult.response.transactionId)));
        } else {
            MessageFormatter.formatMessage("PTP", String.format("0x%04X", Short.valueOf(transaction.currentResult.response.code)) + ("[" + MessageTables.responseMessages.get(transaction.currentResult.response.code) + "]"));
            int commandCode = transaction.currentTransaction.code;
            // The session id comes from a static field, so it is the same for every CameraSession.
            int sessionId = CameraSession.sessionId;
            int transactionId = transaction.currentTransaction.transactionId;
            short responseCode = transaction.currentResult.response.code;
            Object param = null;
            int length = 0;
            int[] params = transaction.currentResult.response.params;
            // Commands flagged hasData get the transport Transaction back as param, only when the
            // response code is 8193; length stays 0.
            if (transaction.currentTransaction.hasData) {
                if (transaction.currentResult.response.code == 8193) {
                    Transaction packet = transaction.state.transport;
                    // If the transport still holds data of another transaction, that data is
                    // replaced by a one-byte zero payload tagged with the current id, so the
                    // returned packet does not carry another transaction's data.
                    if (packet.data != null && packet.data.transactionId != transactionId) {
                        DataPacket newData = new DataPacket();
                        newData.transactionId = transactionId;
                        newData.setPayload(new byte[]{0});
                        packet.data = newData;
                    }
                    // The response of the command's own data Transaction is attached and retagged
                    // with the current id; the cast requires currentTransaction.data to be a
                    // Transaction.
                    packet.response = ((Transaction) transaction.currentTransaction.data).response;
                    packet.response.transactionId = transactionId;
                    param = packet;
                }
            } else {
                // For other commands, the command code is translated to its PTP code, and the
                // flags looked up for it decide what follows; only flag 1 with response code 8193
                // leads to decoding.
                short commandCode2 = transaction.state.toPtpCode(commandCode);
                int flag = transaction.state.getFlags(Short.valueOf(commandCode2));
                switch (flag) {
                    case 1:
                        if (transaction.currentResult.response.code == 8193) {
                            flag = transaction.state.getResponseFlags(commandCode2);
                            // 16407 is not decoded itself: the data type is looked up again with
                            // the command's param1 as the code.
                            if (flag == 16407) {
                                flag = transaction.state.getResponseFlags((short) transaction.currentTransaction.param1);
                            }
                            // The callback's length argument therefore carries the data-type code,
                            // e.g. 16402 for a DeviceInfo payload, not a byte count.
                            length = flag;
                            param = parsePayload(flag, transaction.state.transport.data.payload);
                        }
                        break;
                    default:
                        // Command 4099 clears the session's transaction id only on this path,
                        // where no payload is expected.
                        if (transaction.currentTransaction.code == 4099) {
                            transaction.clearTransactionId();
                        }
                        break;
                }
            }
            // params[0] is passed when the response has parameters, otherwise 0.
            transaction.callback.onResponse(commandCode, responseCode, sessionId, transactionId, params != null && params.length > 0 ? params[0] : 0, length, param);
        }
    }
}
