/*
 * Runs a single worker thread that sends PTP commands one at a time through a background service.
 * Callers add commands with enqueueCommand, which looks up each command's data phase in a static
 * table. The run loop takes each command off a blocking queue and hands it to sendCommand, which
 * wraps it in a Transaction for the service. The first successful send starts a 6-second timer
 * that broadcasts "act_notify_ptp_timeout", and a failed send broadcasts it at once.
 * loadDeviceInfo parses a little-endian device-info block into fields and the "devInfoPref"
 * preferences, then sets connected; isInitialized depends on both.
 */
package com.belvelia.snapbridge.cmruact.utils.codec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.background.ILSBackgroundService;
import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public final class PtpCommandThread extends Thread {

    /**
     * Keys are signed shorts, so codes above 32767 appear as negative literals; a code missing
     * from this table gets data phase -1 in enqueueCommand.
     */
    private static final Map<Short, Integer> commandDataPhases;
    /**
     * Shared instance. reset() interrupts the thread already started, which then stops, and
     * drops this reference.
     */
    private static PtpCommandThread instance = null;

    static {
        // command code -> data phase (0: no data, 1: send data)
        Map<Short, Integer> m = new HashMap<>();
        // 4097 is the code openSession enqueues.
        m.put((short) 4097, 0);
        m.put((short) 4116, 0);
        m.put((short) 4117, 0);
        // This is the only entry with data phase 1, so it is the only listed command whose payload
        // enqueueCommand keeps.
        m.put((short) 4118, 1);
        m.put((short) 4100, 0);
        m.put((short) 4111, 0);
        m.put((short) -27120, 0);
        m.put((short) -24831, 0);
        m.put((short) -27119, 0);
        // Wrapped as unmodifiable, so the table is fixed once the class has loaded.
        commandDataPhases = Collections.unmodifiableMap(m);
    }

    /**
     * Shared by callers and run, and also used as the lock, so enqueueCommand blocks while a
     * command is being sent.
     */
    private LinkedBlockingQueue<PtpCommand> commandQueue = null;
    LSApplication application = null;
    /**
     * Looked up by getPropertyDesc, which returns null for a code with no entry.
     */
    public Map<Integer, PtpProperty> propertiesById = null;
    public Map<Integer, PtpProperty> supportedProperties = null;
    /**
     * A boolean flag.
     * true means Device Info is loaded
     */
    public boolean connected = false;
    /**
     * Counter incremented for each PTP command sent.
     */
    public int ptpSendCount = 0;
    /**
     * Timer started when the first PTP command is sent.
     */
    public Timer sendTimer = null;
    /**
     * TimerTask for sendTimer.
     */
    public TimerTask timeoutTask = null;
    /**
     * Remote interface: each call can throw RemoteException, and every caller here catches it.
     */
    private ILSBackgroundService backgroundService = null;
    private char protocolVersion = 0;
    private int deviceTypeCode = 0;
    private char vendorId = 0;
    private String deviceVersion = null;
    private char functionalMode = 0;
    private char[] operationCodes = null;
    private char[] eventCodes = null;
    private char[] devicePropCodes = null;
    private char[] objectFormats = null;
    private char[] captureFormats = null;
    private String vendorName = null;
    private String modelName = null;
    public String firmwareVersion = null;
    private String serialNumber = null;
    /**
     * Written by run before each send and read by the timeout task, so the timeout broadcast
     * carries the code of the most recently taken command, not necessarily the one that started
     * the timer.
     */
    PtpCommand currentCommand = null;

    private PtpCommandThread(LSApplication app, ILSBackgroundService service) {
        this.commandQueue = new LinkedBlockingQueue<>();
        this.application = app;
        this.backgroundService = service;
        this.propertiesById = new HashMap<>();
        this.supportedProperties = new HashMap<>();
    }

    /**
     * Returns null when no instance exists and service is null. On every non-null result it asks
     * the service for its connection state and passes it to handleFailure, which may queue the
     * open-session command.
     */
    public static PtpCommandThread getInstance(LSApplication app, ILSBackgroundService service) {
        if (instance == null) {
            if (service != null) {
                instance = new PtpCommandThread(app, service);
                int batteryLevel = 0;
                try {
                    batteryLevel = instance.backgroundService.getConnectionState();
                } catch (RemoteException e) {
                    e.getMessage();
                }
                // Runs before start(); a command queued here waits in the queue and is sent once
                // the thread runs.
                instance.handleFailure(batteryLevel);
                instance.start();
            }
        } else {
            int batteryLevel = 0;
            try {
                batteryLevel = instance.backgroundService.getConnectionState();
            } catch (RemoteException e) {
                e.getMessage();
            }
            instance.handleFailure(batteryLevel);
        }
        return instance;
    }

    /**
     * The interrupt makes the blocked take() in run throw, so the old thread exits; the next
     * getInstance builds a new one.
     */
    public static void reset() {
        if (instance != null) {
            instance.interrupt();
        }
        instance = null;
    }

    @Override
    public final void run() {
        // Exits when interrupted, as reset() does.
        while (true) {
            try {
                // take() is outside the lock so that waiting for work never blocks enqueueCommand;
                // taking it inside the lock would block every enqueue while the queue is empty.
                currentCommand = commandQueue.take();
                synchronized (commandQueue) {
                    sendCommand(currentCommand);
                }
            } catch (InterruptedException e) {
                e.getMessage();
                return;
            }
        }
    }

    /**
     * Returns the service's result, or false when the service is null or the remote call throws.
     */
    private boolean sendCommand(PtpCommand cmd) {
        boolean ret = false;
        Transaction transaction = new Transaction();
        OperationPacket response = new OperationPacket();
        DataPacket data = new DataPacket();

        // data phase
        transaction.type = cmd.dataPhase;

        // command
        response.code = cmd.code;
        String.format("0x%x", response.code);
        if (cmd.params != null) {
            response.setParams(cmd.params);
            String.format("0x%x", cmd.params[0]);
        }
        transaction.response = response;
        // A payload is present only for data phase 1, since enqueueCommand sets data only then.
        if (cmd.data != null) {
            data.setPayload(cmd.data);
            transaction.data = data;
        }

        try {
            if (backgroundService != null) {
                ret = backgroundService.sendTransaction(transaction);
                if (ret) {
                    // True only for the first successful send while no timer exists; later
                    // successes only increase the count.
                    if ((ptpSendCount == 0) && (sendTimer == null)) {
                        timeoutTask = new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent =
                                        new Intent("act_notify_ptp_timeout");
                                intent.putExtra("op_code", currentCommand.code);
                                application.sendBroadcast(intent);

                            }
                        };

                        sendTimer = new Timer();
                        // One-shot: fires once, 6000 ms after the first successful send.
                        sendTimer.schedule(timeoutTask, 6000L);
                    }

                    ptpSendCount++;
                    String.format("%d", ptpSendCount);
                } else {
                    // A rejected send reports this command's own code immediately instead of
                    // waiting for the timer.
                    Intent intent = new Intent("act_notify_ptp_timeout");
                    intent.putExtra("op_code", cmd.code);
                    application.sendBroadcast(intent);
                }
            }
        } catch (RemoteException e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Acts only before initialization: status 3 or 4 enqueues the open-session command, and any
     * other status does nothing. For example, status 4 with connected false queues code 4097.
     */
    private void handleFailure(int status) {
        if (!isInitialized()) {
            switch (status) {
                case 3:
                    openSession();
                    break;
                case 4:
                    openSession();
                    break;
                // default: ignore.
            }
        }
    }

    public final PtpProperty getPropertyDesc(int propertyCode) {
        return propertiesById.get(propertyCode);
    }

    /**
     * Fields are read in a fixed order: 16-bit version, 32-bit type code, 16-bit vendor id, a
     * string, 16-bit mode, five code arrays, then four strings. Truncated data makes ByteBuffer
     * throw BufferUnderflowException, so nothing is committed and connected is left as it was.
     */
    public final void loadDeviceInfo(byte[] inData) {
        SharedPreferences pref = application.getApplicationContext()
                .getSharedPreferences("devInfoPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Null input returns before anything is written, leaving the preferences and connected
        // unchanged.
        if (inData == null) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(inData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        protocolVersion = buffer.getChar();
        deviceTypeCode = buffer.getInt();
        vendorId = buffer.getChar();
        // Each string is a one-byte count of UTF-16 units; a count of 0 gives "".
        byte len = buffer.get();
        if (len > 0) {
            char[] tmpstring = new char[len];
            for (int i = 0; i < len; i++) {
                tmpstring[i] = buffer.getChar();
            }
            deviceVersion = new String(tmpstring);
            // Drops one trailing NUL: a count of 3 with 'A', 'B', NUL yields "AB".
            if (deviceVersion.charAt(deviceVersion.length() - 1) == (char) (0x00)) {
                deviceVersion = deviceVersion.substring(0, deviceVersion.length() - 1);
            }
        } else {
            deviceVersion = "";
        }

        functionalMode = buffer.getChar();

        // Each array is a 32-bit count followed by that many 16-bit codes; readArrayLength rejects
        // counts that cannot fit.
        int operationLength = readArrayLength(buffer);
        operationCodes = new char[operationLength];
        for (int i = 0; i < operationLength; i++) {
            operationCodes[i] = buffer.getChar();
        }
        int eventCodesLength = readArrayLength(buffer);
        eventCodes = new char[eventCodesLength];
        for (int i = 0; i < eventCodesLength; i++) {
            eventCodes[i] = buffer.getChar();
        }

        int devicePropCodeLength = readArrayLength(buffer);
        // The count is stored so readers of the preferences know how many property codes were
        // reported.
        edit.putInt("DevicePropSupportNum", devicePropCodeLength);
        devicePropCodes = new char[devicePropCodeLength];
        char code;
        for (int i = 0; i < devicePropCodeLength; i++) {
            code = buffer.getChar();
            devicePropCodes[i] = code;
            String.valueOf((int) code);
            Integer.toHexString((int) code);
            // Each code becomes a boolean key named by its decimal value: code 0x5001 is stored as
            // "20481".
            edit.putBoolean(String.valueOf((int) code), true);
        }

        int objectFormatLength = readArrayLength(buffer);
        objectFormats = new char[objectFormatLength];
        for (int i = 0; i < objectFormatLength; i++) {
            objectFormats[i] = buffer.getChar();
        }
        int captureFormatLength = readArrayLength(buffer);
        captureFormats = new char[captureFormatLength];
        for (int i = 0; i < captureFormatLength; i++) {
            captureFormats[i] = buffer.getChar();
        }
        len = buffer.get();
        if (len > 0) {
            char[] tmpstring = new char[len];
            for (int i = 0; i < len; i++) {
                tmpstring[i] = buffer.getChar();
            }
            vendorName = new String(tmpstring);
            if (vendorName.charAt(vendorName.length() - 1) == (char) (0x00)) {
                vendorName = vendorName.substring(0, vendorName.length() - 1);
            }
        } else {
            vendorName = "";
        }
        len = buffer.get();
        if (len > 0) {
            char[] tmpstring = new char[len];
            for (int i = 0; i < len; i++) {
                tmpstring[i] = buffer.getChar();
            }
            modelName = new String(tmpstring);
            if (modelName.charAt(modelName.length() - 1) == (char) (0x00)) {
                modelName = modelName.substring(0, modelName.length() - 1);
            }
        } else {
            modelName = "";
        }
        // Only model name and serial number reach the preferences; firmwareVersion stays in its
        // public field.
        edit.putString("ModelName", modelName);
        len = buffer.get();
        if (len > 0) {
            char[] tmpstring = new char[len];
            for (int i = 0; i < len; i++) {
                tmpstring[i] = buffer.getChar();
            }
            firmwareVersion = new String(tmpstring);
            if (firmwareVersion.charAt(firmwareVersion.length() - 1) == (char) (0x00)) {
                firmwareVersion = firmwareVersion.substring(0, firmwareVersion.length() - 1);
            }
        } else {
            firmwareVersion = "";
        }
        len = buffer.get();
        if (len > 0) {
            char[] tmpstring = new char[len];
            for (int i = 0; i < len; i++) {
                tmpstring[i] = buffer.getChar();
            }
            serialNumber = new String(tmpstring);
            if (serialNumber.charAt(serialNumber.length() - 1) == (char) (0x00)) {
                serialNumber = serialNumber.substring(0, serialNumber.length() - 1);
            }
        } else {
            serialNumber = "";
        }
        edit.putString("SerialNumber", serialNumber);
        // commit() writes synchronously, so the serial number is stored before connected becomes
        // true.
        edit.commit();

        // Set only after every field has been parsed and committed.
        this.connected = true;
    }

    /**
     * Reads a 32-bit count and checks it against the remaining bytes at two per entry: with 10
     * bytes left, 5 passes and 6 throws BufferUnderflowException. Negative counts also throw.
     */
    private static int readArrayLength(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining() / 2) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * Compares against the service's label 2; returns false when the service is null, the call
     * throws, or the label is null.
     */
    public final boolean matchesSerialNumber(String inSerialNumber) {
        String serial = null;
        if (backgroundService != null)
            try {
                serial = backgroundService.getLabel(2);
            } catch (RemoteException e) {
                e.getMessage();
            }
        return ((serial != null) && serial.equals(inSerialNumber));
    }

    /**
     * Always returns true; the queue is unbounded, so add never blocks or fails for lack of space.
     */
    public final boolean enqueueCommand(short commandCode, int[] params, byte[] data) {
        synchronized (commandQueue) {
            String.format("commandCode = 0x%x", commandCode);
            if (params != null) {
                String.format("param = 0x%x", params[0]);
            }
            PtpCommand cmd = new PtpCommand();
            cmd.code = commandCode;
            Integer commandDataPhase = commandDataPhases.get(commandCode);
            int dataPhase = -1;
            // A code missing from the table keeps -1.
            if (commandDataPhases.containsKey(commandCode)) {
                dataPhase = commandDataPhase;
            }
            cmd.dataPhase = dataPhase;
            cmd.setParams(params);
            // Data given for a command of phase 0 or -1 is dropped.
            if (dataPhase == 1 && data != null) {
                cmd.setData(data);
            }
            commandQueue.add(cmd);
        }
        return true;
    }

    public final PtpProperty getSupportedProperty(int propertyCode) {
        return supportedProperties.get(propertyCode);
    }

    public final void openSession() {
        enqueueCommand((short) 4097, null, null);
    }

    /**
     * Needs both connected and a stored "SerialNumber"; a serial stored by an earlier load counts
     * once connected is true.
     */
    public final boolean isInitialized() {
        if (connected) {
            SharedPreferences pref = application.getApplicationContext()
                    .getSharedPreferences("devInfoPref", Context.MODE_PRIVATE);
            return pref.getString("SerialNumber", null) != null;
        }
        return false;
    }
}
