/*
 * Carries PTP operations, data and responses between the app and a camera over the shared
 * BluetoothTransport, after a challenge-response handshake. initialize connects and authenticates.
 * sendOperation and sendData wrap PTP containers in transport packets, splitting any container
 * larger than maxPacketSize. receiveTransaction rebuilds incoming containers through
 * receivePackets and sorts them into data, response or event. Events reach receiveEvent through
 * pendingEvent, guarded and signalled with the static lock. sendOperation must run before
 * sendData, because sendData writes the code that sendOperation stored.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.bluetooth.transport;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.CameraChannel;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.security.SecurityContext;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class BluetoothCameraLink implements CameraChannel {
    /**
     * Static, so every instance shares one monitor; receiveTransaction notifies on it and
     * receiveEvent waits on it.
     */
    private static final Object lock = new Object();
    /**
     * Eight bytes sent as the response half of the first handshake message.
     */
    public byte[] hostChallenge;
    public int maxPacketSize;
    private int cameraId;
    /**
     * Latest event stored by receiveTransaction and consumed by receiveEvent; a newer event
     * overwrites one that was not yet read.
     */
    private ResponsePacket pendingEvent;
    private boolean hasData;
    /**
     * Holds the operation code of the last sendOperation call, which sendData writes into the code
     * slot of its data containers.
     */
    private short sessionId;

    /**
     * Writes device and maxPacketSize into the transport singleton, so building another link
     * redirects the shared connection. The challenge is copied only when it is exactly 8 bytes
     * long; otherwise hostChallenge keeps its freshly allocated array.
     */
    public BluetoothCameraLink(BluetoothDevice device, int maxPacketSize, int cameraId, byte[] challenge) {
        this.cameraId = 0;
        this.hostChallenge = new byte[8];
        this.pendingEvent = null;
        this.hasData = false;
        BluetoothTransport instance = BluetoothTransport.getInstance();
        instance.device = device;
        instance.maxPacketSize = maxPacketSize;
        this.cameraId = cameraId;
        this.maxPacketSize = maxPacketSize;
        if (challenge.length != this.hostChallenge.length) {
        } else {
            System.arraycopy(challenge, 0, this.hostChallenge, 0, challenge.length);
        }
    }

    /**
     * Reads transport packets until one complete PTP container has arrived on channel 1, and
     * returns the payloads joined together, or null on any failure. Each packet's 8-byte header is
     * checked first, then its payload is read by the declared length. Type 0 packets are parts of
     * a container and type 1 is the last part. Channel 2 packets are read and dropped, except that
     * code 16385 aborts. Example: payloads of 1024, 1024 and 300 bytes with types 0, 0, 1 give a
     * 2348-byte container.
     */
    private static byte[] receivePackets() {
        ArrayList<PtpPacket> particularPacketsList = new ArrayList<>();
        PtpPacket p;

        // Stays true only when an end packet on the command channel completes the container.
        boolean isComplete = true;
        boolean doEnd = false;

        while (!doEnd) {
            BluetoothTransport btTransport = BluetoothTransport.getInstance();
            byte[] readStaticBytes = btTransport.read(8);
            PtpPacket packet = new PtpPacket();
            // A short or missing header, as after a read timeout, rejects the packet, and that
            // ends the loop with null.
            if (null != readStaticBytes && readStaticBytes.length >= 8) {
                ByteBuffer staticHeaderData = ByteBuffer.wrap(readStaticBytes);
                staticHeaderData.order(ByteOrder.LITTLE_ENDIAN);
                packet.packetId = staticHeaderData.getShort();
                packet.channel = staticHeaderData.get();
                packet.type = staticHeaderData.get();
                packet.length = staticHeaderData.getInt();
                StringBuilder stringBuilder;
                // The id is compared as an unsigned 16-bit value. A wrong id, a channel other than
                // 1 or 2, a type other than 0, 1 or 3, or a length over 1024 each make the packet
                // null.
                if ((packet.packetId & 65535) != 42405) {
                    stringBuilder = new StringBuilder("unknown Packet ID. ");
                    stringBuilder.append(Integer.toHexString(65535 & packet.packetId));
                    packet = null;
                } else if (packet.channel != (byte) 1 && packet.channel != (byte) 2) {
                    stringBuilder = new StringBuilder("unknown LogicalChannel. ");
                    stringBuilder.append(packet.channel);
                    packet = null;
                } else if (packet.type == (byte) 0 || packet.type == (byte) 1 || packet.type == (byte) 3) {
                    if (packet.length > 1024) {
                        packet = null;
                    } else {
                        stringBuilder = new StringBuilder("init packetID:0x");
                        stringBuilder.append(Integer.toHexString(65535 & packet.packetId));
                        stringBuilder.append(" logicalChannel");
                        stringBuilder.append(packet.channel);
                        stringBuilder.append(" packetType:");
                        stringBuilder.append(packet.type);
                    }
                } else {
                    stringBuilder = new StringBuilder("unknown PacketType. ");
                    stringBuilder.append(packet.type);
                    packet = null;
                }
            } else {
                packet = null;
            }

            // A type 3 packet is dropped here before its payload is read, so it also ends the loop
            // as a failure.
            PtpPacket packet2 = null == packet ? null : 3 == packet.type ? null : packet;
            if (null == packet2) {
                p = null;
            } else {
                // Reads exactly the declared payload length; a timeout makes the packet null.
                packet2.payload = btTransport.read(packet2.length);
                if (null == packet2.payload) {
                    p = null;
                } else {
                    p = packet2;
                }
            }

            if (null == p) {
                isComplete = false;
                doEnd = true;
            } else if (p.channel == (byte) 1) {
                particularPacketsList.add(p);
                if (p.type == (byte) 3) {
                    isComplete = false;
                } else if (p.type == (byte) 1) {
                    doEnd = true;
                } else if (p.type != (byte) 0) {
                    StringBuilder stringBuilder2 = new StringBuilder("unknown type:");
                    stringBuilder2.append(p.type);
                    isComplete = false;
                    doEnd = true;
                }

            } else {
                // An event-channel payload is read as a 12-byte PTP container header, and only the
                // code at offset 6 is used.
                short code;
                ByteBuffer fullHeaderData = ByteBuffer.wrap(p.payload);
                fullHeaderData.order(ByteOrder.LITTLE_ENDIAN);
                fullHeaderData.getInt(); // offset 0: length
                fullHeaderData.getShort(); // offset 4: containerType
                code = fullHeaderData.getShort();
                fullHeaderData.getInt(); // offset 8: transactionId
                StringBuilder stringBuilder3 = new StringBuilder("packet EventChannel code:");
                stringBuilder3.append(String.format("0x%04X", new Object[]{Short.valueOf(code)}));
                if ((short) 16385 == code) {
                    isComplete = false;
                    doEnd = true;
                }
            }
        }
        // The first loop only adds up the sizes, and the second copies each payload back to back
        // into one array. The first packet's header fields are decoded only to build the log
        // texts.
        if (isComplete) {
            int ptpContainerDataLength = 0;
            int count = 0;
            for (PtpPacket packet1 : particularPacketsList) {
                ptpContainerDataLength += packet1.payload.length;
                StringBuilder stringBuilder4 = new StringBuilder("ptpContainerData ");
                count++;
                stringBuilder4.append(count);
                stringBuilder4.append(" packet.mPayload.length:");
                stringBuilder4.append(packet1.payload.length);
            }
            byte[] ptpContainerData = new byte[ptpContainerDataLength];
            int count2 = 0;
            int offset = 0;
            for (PtpPacket packet1 : particularPacketsList) {
                if (count2 == 0) {
                    System.arraycopy(packet1.payload, 0, ptpContainerData, offset, packet1.payload.length);
                    offset += packet1.payload.length;
                    count2++;
                    ByteBuffer staticHeaderData = ByteBuffer.wrap(packet1.payload);
                    staticHeaderData.order(ByteOrder.LITTLE_ENDIAN);
                    int length = staticHeaderData.getInt(); // offset 0: length
                    short containerType = staticHeaderData.getShort(); // offset 4: containerType
                    short code = staticHeaderData.getShort(); // offset 6: code
                    int transactionId = staticHeaderData.getInt(); // offset 8: transactionId
                    StringBuilder stringBuilder1 = new StringBuilder("ptpContainerData ");
                    stringBuilder1.append(count2);
                    stringBuilder1.append(" length:");
                    stringBuilder1.append(length);

                    stringBuilder1 = new StringBuilder("ptpContainerData ");
                    stringBuilder1.append(count2);
                    stringBuilder1.append(" containerType:");
                    stringBuilder1.append(containerType);

                    stringBuilder1 = new StringBuilder("ptpContainerData ");
                    stringBuilder1.append(count2);
                    stringBuilder1.append(" code:");
                    stringBuilder1.append(String.format("0x%04X", new Object[]{Short.valueOf(code)}));

                    stringBuilder1 = new StringBuilder("ptpContainerData ");
                    stringBuilder1.append(count2);
                    stringBuilder1.append(" transactionID:");
                    stringBuilder1.append(transactionId);

                } else {
                    System.arraycopy(packet1.payload, 0, ptpContainerData, offset, packet1.payload.length);
                    offset += packet1.payload.length;
                    count2++;
                }
            }
            return ptpContainerData;
        }
        return null;
    }

    /**
     * Each step runs only while ret is still true, so the first failure skips every later step.
     * The order is: connect, init the security context for cameraId, Stage1st to fill
     * cameraChallenge, send kind 1 with cameraChallenge and hostChallenge, and expect kind 2. Then
     * Stage3rd computes host_response from the reply, kind 3 is sent, and kind 4 is expected.
     */
    @Override
    public final boolean initialize() {
        boolean ret = true;
        BluetoothTransport btTransport = BluetoothTransport.getInstance();

        if (ret && !btTransport.connect()) {
            ret = false;
        }
        // If connect fails, the method returns false at once, without the disconnect and pause
        // below.
        if (ret) {
            byte[] cameraChallenge = new byte[8];
            if (SecurityContext.getLsSec().init(this.cameraId, false) != 0) {
                ret = false;
            }
            if (ret && SecurityContext.getLsSec().Stage1st(cameraChallenge) != 0) {
                ret = false;
            }
            if (ret) {
                AuthMessage authRequestMessage = new AuthMessage((short) 1, cameraChallenge, this.hostChallenge);
                byte[] result = authRequestMessage.toBytes();
                for (int i = 0; i < result.length; i++) {
                    StringBuilder stringBuilder = new StringBuilder("i:");
                    stringBuilder.append(i);
                    stringBuilder.append(" data:0x");
                    stringBuilder.append(Integer.toHexString(result[i] & 255));
                }

                if (!btTransport.write(result)) {
                    ret = false;
                }
            }
            AuthMessage authMessageResp = null;
            // The reply is assigned inside the condition so Stage3rd can use it; a null reply or
            // any kind other than 2 fails.
            if (ret && ((authMessageResp = btTransport.readAuthMessage()) == null || authMessageResp.kind != (short) 2)) {
                ret = false;
            }
            byte[] host_response = new byte[8];
            // Uses the challenge and response the camera sent, plus cameraChallenge, to fill
            // host_response for the kind 3 message.
            if (ret && SecurityContext.getLsSec().Stage3rd(authMessageResp.challenge, cameraChallenge, authMessageResp.response, host_response) != 0) {
                ret = false;
            }
            if (ret && !btTransport.write(new AuthMessage((short) 3, cameraChallenge, host_response).toBytes())) {
                ret = false;
            }
            AuthMessage authMessageResp3 = null;
            if (ret && ((authMessageResp3 = btTransport.readAuthMessage()) == null || authMessageResp3.kind != (short) 4)) {
                ret = false;
            }

            MessageFormatter.formatMessageTriple("BT"," authenticate ",ret ? " Success" : " Error");

            // After a handshake failure the connection is dropped and the calling thread blocks
            // for 10 seconds before returning false; an interrupt only cuts the pause short.
            if (!ret) {
                BluetoothTransport.getInstance().disconnect();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
        return ret;
    }

    /**
     * Loops until a container that is not an event arrives. Events are stored and the loop reads
     * again. Data (type 2) fills r.data with r.type 1, and responses (type 3) fill r.response with
     * r.type 0. The result tells whether r was filled. Read failures, containers under 12 bytes,
     * command containers (type 1) and unknown types return false.
     */
    @Override
    public final boolean receiveTransaction(Transaction r) {
        while (true) {
            synchronized (lock) {
                boolean doEnd;
                StringBuilder sb = new StringBuilder("receive start max:");
                sb.append(this.maxPacketSize);
                byte[] ptpContainerData = receivePackets();
                // 12 bytes is the smallest PTP container: length, type, code and transaction id.
                doEnd = null != ptpContainerData && ptpContainerData.length >= 12;
                this.hasData = doEnd;

                if (this.hasData) {
                    ByteBuffer fullHeaderData = ByteBuffer.wrap(ptpContainerData);
                    fullHeaderData.order(ByteOrder.LITTLE_ENDIAN);
                    int length = ptpContainerData.length;
                    fullHeaderData.getInt(); // offset 0: length
                    short containerType = fullHeaderData.getShort(); // offset 4: containerType
                    short s = fullHeaderData.getShort(); // offset 6: code
                    int transactionId = fullHeaderData.getInt(); // offset 8: transactionId
                    DataPacket data = null;
                    OperationPacket responsePacket = null;
                    int[] paramArray = null;
                    StringBuilder stringBuilder;
                    byte[] dataPayload2;
                    int i;
                    int[] paramArray2;
                    int i2;
                    switch (containerType) {
                        case (short) 2:
                            // Everything after the 12-byte header is payload; its size comes from
                            // the real array length, not from the length field at offset 0, which
                            // is skipped.
                            dataPayload2 = new byte[(length - 12)];
                            fullHeaderData.get(dataPayload2);
                            data = new DataPacket(transactionId, dataPayload2);
                            r.type = 1;
                            r.data = data;
                            break;
                        case (short) 3:
                            // Parameters are 4-byte ints, and integer division drops any 1 to 3
                            // trailing bytes. Example: a 36-byte container has 24 bytes after the
                            // header, giving 6 parameters.
                            paramArray2 = new int[((length - 12) / 4)];
                            for (i2 = 0; i2 < paramArray2.length; i2++) {
                                paramArray2[i2] = fullHeaderData.getInt();
                            }
                            responsePacket = new OperationPacket();
                            responsePacket.code = s;
                            responsePacket.transactionId = transactionId;
                            responsePacket.setParams(paramArray2);
                            r.type = 0;
                            r.response = responsePacket;

                            stringBuilder = new StringBuilder("BT PTP Response : ResponseID = 0x");
                            stringBuilder.append(Integer.toHexString(responsePacket.code));
                            stringBuilder.append(" Success");
                            break;
                        case (short) 4:
                            paramArray = new int[((length - 12) / 4)];
                            i2 = 0;
                            while (true) {
                                i = i2;
                                if (i >= paramArray.length) {
                                    break;
                                }
                                paramArray[i] = fullHeaderData.getInt();
                                i2 = i + 1;
                            }
                            // Replaces any unread event, and notifyAll wakes a waiting
                            // receiveEvent.
                            this.pendingEvent = new ResponsePacket();
                            this.pendingEvent.code = s;
                            this.pendingEvent.setParams(paramArray);
                            this.pendingEvent.transactionId = transactionId;
                            lock.notifyAll();
                            // An event was stored for receiveEvent; keep receiving the transaction.
                            continue;
                        case (short) 1:
                        default:
                            this.hasData = false;
                            // Notifying on failure too lets a waiting receiveEvent return without
                            // waiting the full second.
                            lock.notifyAll();
                            break;
                    }
                } else {
                    lock.notifyAll();
                }
            }
            // Reached after the lock is released; this returns the instance field hasData, not a
            // local.
            return this.hasData;
        }
    }

    /**
     * Wraps the payload in a data container with type 2, the code from sessionId and the
     * transaction id. It returns false when data is null, when maxPacketSize leaves no room beyond
     * the 12-byte header, or when any write fails.
     */
    @Override
    public final boolean sendData(DataPacket data) {
        boolean send = false;
        if (null != data) {
            byte[] operationPayload = data.payload;
            int length = operationPayload.length;
            int requiredSize = length + 12;
            int maxPayloadSize = this.maxPacketSize - 12;
            if (0 >= maxPayloadSize) {
                return false;
            }
            BluetoothTransport bluetoothTransport = BluetoothTransport.getInstance();
            PtpPacket requestPacket;
            // Example with maxPacketSize 100 and a 200-byte payload: maxPayloadSize is 88, so two
            // 100-byte packets of type 0 carry 88 bytes each. Then length is 24, and a 36-byte
            // packet of type 1 ends it. Each part repeats the 12-byte header with its own size.
            if (requiredSize > this.maxPacketSize) {
                // Split into packets of type 0; the last one is sent with type 1.
                ByteBuffer sendData = ByteBuffer.allocate(length);
                sendData.order(ByteOrder.LITTLE_ENDIAN);
                sendData.put(operationPayload);
                sendData.flip();
                while (true) {
                    int packetSize = length + 12;
                    // The last, shorter part breaks out of the loop and is written below, on the
                    // same path as an unsplit container.
                    if (packetSize <= this.maxPacketSize) {
                        ByteBuffer sendData2 = ByteBuffer.allocate(packetSize);
                        sendData2.order(ByteOrder.LITTLE_ENDIAN);
                        sendData2.putInt(packetSize);
                        sendData2.putShort((short) 2);
                        sendData2.putShort(this.sessionId);
                        sendData2.putInt(data.transactionId);
                        for (int j = 0; j < length; j++) {
                            sendData2.put(sendData.get());
                        }
                        requestPacket = new PtpPacket(sendData2.array());
                        break;
                    }
                    ByteBuffer sendData2 = ByteBuffer.allocate(this.maxPacketSize);
                    sendData2.order(ByteOrder.LITTLE_ENDIAN);
                    sendData2.putInt(this.maxPacketSize);
                    sendData2.putShort((short) 2);
                    sendData2.putShort(this.sessionId);
                    sendData2.putInt(data.transactionId);
                    for (int j = 0; j < maxPayloadSize; j++) {
                        sendData2.put(sendData.get());
                    }
                    length -= maxPayloadSize;
                    PtpPacket responsePacket2 = new PtpPacket(sendData2.array());
                    responsePacket2.channel = (byte) 1;
                    responsePacket2.type = (byte) 0;
                    if (!bluetoothTransport.write(responsePacket2.toBytes())) {
                        return false;
                    }
                }
            } else {
                ByteBuffer sendData = ByteBuffer.allocate(requiredSize);
                sendData.order(ByteOrder.LITTLE_ENDIAN);
                sendData.putInt(requiredSize);
                sendData.putShort((short) 2);
                sendData.putShort(this.sessionId);
                sendData.putInt(data.transactionId);
                sendData.put(data.payload);
                requestPacket = new PtpPacket(sendData.array());
            }
            // Whichever path built it, the closing packet goes on channel 1 as type 1, the type
            // that ends a container in receivePackets.
            requestPacket.channel = (byte) 1;
            requestPacket.type = (byte) 1;
            send = bluetoothTransport.write(requestPacket.toBytes());
        }
        return send;
    }

    /**
     * Waits up to one second on the shared lock, then takes pendingEvent if one is there and
     * clears it. An event stored while no thread waits is still picked up by the next call, after
     * that call's wait, because only the field is checked. A wakeup caused by a non-event
     * notification returns false if nothing is stored.
     */
    @Override
    public final boolean receiveEvent(ResponsePacket p) {
        synchronized (lock) {
            try {
                lock.wait(1000);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
                return false;
            }
            boolean result = false;
            if (null != this.pendingEvent) {
                p.code = this.pendingEvent.code;
                p.transactionId = this.pendingEvent.transactionId;
                p.setParams(this.pendingEvent.params);
                this.pendingEvent = null;
                result = true;
            }
            return result;
        }
    }

    /**
     * Builds a command container with type 1, the operation code, the transaction id and each
     * parameter as a 4-byte little-endian int. It is sent like sendData and split the same way
     * when larger than maxPacketSize. Example: 3 parameters give 12 + 12 = 24 bytes.
     */
    @Override
    public final boolean sendOperation(OperationPacket data) {
        boolean send = false;
        if (null != data) {
            short code = data.code;
            // Stored so that sendData can put this code into its data containers.
            this.sessionId = code;
            int transactionId = data.transactionId;
            int dataPayloadLength = data.params.length * 4;
            int requiredSize = dataPayloadLength + 12;
            int maxPayloadSize = this.maxPacketSize - 12;
            if (0 >= maxPayloadSize) {
                return false;
            }
            BluetoothTransport bluetoothTransport = BluetoothTransport.getInstance();
            PtpPacket operationPacket;
            if (requiredSize > this.maxPacketSize) {
                // Split into packets of type 0; the last one is sent with type 1.
                ByteBuffer sendData = ByteBuffer.allocate(dataPayloadLength);
                sendData.order(ByteOrder.LITTLE_ENDIAN);
                for (int putInt : data.params) {
                    sendData.putInt(putInt);
                }
                sendData.flip();
                while (true) {
                    int packetSize = dataPayloadLength + 12;
                    if (packetSize <= this.maxPacketSize) {
                        ByteBuffer sendData2 = ByteBuffer.allocate(packetSize);
                        sendData2.order(ByteOrder.LITTLE_ENDIAN);
                        sendData2.putInt(packetSize);
                        sendData2.putShort((short) 1);
                        sendData2.putShort(code);
                        sendData2.putInt(transactionId);
                        for (int j = 0; j < dataPayloadLength; j++) {
                            sendData2.put(sendData.get());
                        }
                        operationPacket = new PtpPacket(sendData2.array());
                        break;
                    }
                    ByteBuffer sendData2 = ByteBuffer.allocate(this.maxPacketSize);
                    sendData2.order(ByteOrder.LITTLE_ENDIAN);
                    sendData2.putInt(this.maxPacketSize);
                    sendData2.putShort((short) 1);
                    sendData2.putShort(code);
                    sendData2.putInt(transactionId);
                    for (int j = 0; j < maxPayloadSize; j++) {
                        sendData2.put(sendData.get());
                    }
                    dataPayloadLength -= maxPayloadSize;
                    PtpPacket responsePacket = new PtpPacket(sendData2.array());
                    responsePacket.channel = (byte) 1;
                    responsePacket.type = (byte) 0;
                    if (!bluetoothTransport.write(responsePacket.toBytes())) {
                        return false;
                    }
                }
            } else {
                ByteBuffer sendData = ByteBuffer.allocate(requiredSize);
                sendData.order(ByteOrder.LITTLE_ENDIAN);
                sendData.putInt(requiredSize);
                sendData.putShort((short) 1);
                sendData.putShort(code);
                sendData.putInt(transactionId);
                for (int param : data.params) {
                    sendData.putInt(param);
                }
                operationPacket = new PtpPacket(sendData.array());
            }
            operationPacket.channel = (byte) 1;
            operationPacket.type = (byte) 1;
            send = bluetoothTransport.write(operationPacket.toBytes());
        }
        return send;
    }

    /**
     * Drops the shared connection, so it affects every link that uses the transport.
     */
    @Override
    public final void close() {
        BluetoothTransport.getInstance().disconnect();
    }

    @Override
    public final boolean isOpen() {
        return BluetoothTransport.getInstance().isConnected();
    }

    /**
     * Always returns false, whatever the connection state.
     */
    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * Both isBusy and probe report only whether the shared socket is connected.
     */
    @Override
    public final boolean isBusy() {
        return BluetoothTransport.getInstance().isConnected();
    }

    @Override
    public final boolean probe() {
        return BluetoothTransport.getInstance().isConnected();
    }
}
