/*
 * Collects stateless static helpers. They translate response and flag codes into other integer
 * codes, read a numeric value out of a response packet, and check a code against the device's
 * supported operations or properties. They also run a command's handler for its current state and
 * derive a slot flag from two bits of an integer. Each result comes only from the arguments and
 * the objects they reach.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.TimerController;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PacketParser;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

public final class ResultCodeUtils {

    /**
     * Translates a response code into a small index by fixed lookup. Any code not listed maps to
     * 2, and two codes, 8198 and 8221, share index 13. For example, 8205 gives 19 and 12345 gives
     * 2.
     */
    static int mapResponseIndex(int responseCode) {
        int index;
        switch (responseCode) {
            case 8193:
                index = 1;
                break;
            case 8195:
                index = 3;
                break;
            case 8198:
            case 8221:
                index = 13;
                break;
            case 8200:
                index = 10;
                break;
            case 8201:
                index = 11;
                break;
            case 8204:
                index = 27;
                break;
            case 8205:
                index = 19;
                break;
            case 8206:
                index = 28;
                break;
            case 8207:
                index = 6;
                break;
            case 8208:
                index = 17;
                break;
            case 8211:
                index = 23;
                break;
            case 8217:
                index = 7;
                break;
            case 8218:
                index = 14;
                break;
            case 8220:
                index = 12;
                break;
            case 8222:
                index = 4;
                break;
            case 40961:
                index = 9;
                break;
            case 40964:
                index = 5;
                break;
            case 40966:
                index = 20;
                break;
            case 40967:
                index = 8;
                break;
            case 40968:
                index = 21;
                break;
            case 40969:
                index = 15;
                break;
            case 40970:
                index = 25;
                break;
            case 40971:
                index = 18;
                break;
            case 40993:
                index = 22;
                break;
            case 40994:
                index = 24;
                break;
            case 41091:
                index = 29;
                break;
            case 41478:
                index = 16;
                break;
            default:
                index = 2;
                break;
        }
        return index;
    }

    // Reads integer values of up to 32 bits; all other data types yield 0.
    public static int readDataValue(ResponsePacket responsePacket) {
        // The payload's runtime class must match dataType: types 1 and 2 expect a Byte, 3 and 4 a
        // Short, 5 and 6 an Integer, and 16403 a PacketParser. Otherwise the cast throws
        // ClassCastException, and a null payload in the boxed cases throws NullPointerException on
        // unboxing.
        int type = responsePacket.dataType;
        String str = "";
        int value = 0;
        if (type != 16403) {
            switch (type) {
                case 1:
                case 2:
                    // byteValue widens with sign extension, so a Byte of -1 yields -1 rather than
                    // 255 for both type 1 and type 2; the Short case behaves the same way.
                    value = ((Byte) responsePacket.payload).byteValue();
                    break;
                case 3:
                case 4:
                    value = ((Short) responsePacket.payload).shortValue();
                    break;
                case 5:
                case 6:
                    value = (Integer) responsePacket.payload;
                    break;
                case 7:
                case 8:
                    str = "NKL_DATA_TYPE_INT64 or NKL_DATA_TYPE_UINT64";
                    break;
                case 9:
                case 10:
                    str = "NKL_DATA_TYPE_INT128 or NKL_DATA_TYPE_UINT128";
                    break;
                default:
                    switch (type) {
                        case 16385:
                        case 16386:
                            str = "NKL_DATA_TYPE_AINT8 or NKL_DATA_TYPE_AUINT8";
                            break;
                        case 16387:
                        case 16388:
                            str = "NKL_DATA_TYPE_AINT16 or NKL_DATA_TYPE_AUINT16";
                            break;
                        case 16389:
                        case 16390:
                            str = "NKL_DATA_TYPE_AINT32 or NKL_DATA_TYPE_AUINT32";
                            break;
                        case 16391:
                        case 16392:
                            str = "NKL_DATA_TYPE_AINT64 or NKL_DATA_TYPE_AUINT64";
                            break;
                        case 16393:
                        case 16394:
                            str = "NKL_DATA_TYPE_AINT128 or NKL_DATA_TYPE_AUINT128";
                            break;
                        default:
                            break;
                    }
                    break;
            }
        } else {
            // Only a property code of -11791 produces a value; any other property code leaves the
            // result at 0.
            PacketParser packetParser = (PacketParser) responsePacket.payload;
            if (packetParser.propertyCode == -11791) {
                value = (int) packetParser.currentValue.value;
            }
        }
        str.length();
        return value;
    }

    /**
     * Returns false for a null controller, for any code from -27391 to -27384 regardless of the
     * device list, and when the capabilities or their operation list are missing. Otherwise the
     * answer is list membership.
     */
    public static boolean isInSupportedList(TimerController timerController, short s) {
        if (timerController == null) {
            return false;
        }
        switch (s) {
            case -27391:
            case -27390:
            case -27389:
            case -27388:
            case -27387:
            case -27386:
            case -27385:
            case -27384:
                return false;
            default:
                DeviceCapabilities deviceCapabilities = timerController.sessionGuard;
                if (deviceCapabilities == null || deviceCapabilities.operationsSupported == null) {
                    return false;
                }
                // Membership uses the boxed Short, and Short.equals matches only Short values, so
                // the collection must hold Short elements; an Integer 5 would not match code 5.
                return deviceCapabilities.operationsSupported.contains(Short.valueOf(s));
        }
    }

    /**
     * Applies the same null checks as isInSupportedList, but against devicePropertiesSupported and
     * with no excluded range of codes.
     */
    public static boolean isInAllowedList(TimerController timerController, short s) {
        if (timerController == null) {
            return false;
        }
        DeviceCapabilities deviceCapabilities = timerController.sessionGuard;
        if (deviceCapabilities == null || deviceCapabilities.devicePropertiesSupported == null) {
            return false;
        }
        return deviceCapabilities.devicePropertiesSupported.contains(Short.valueOf(s));
    }

    /**
     * Remaps 0 to 4, 1 to 2, 2 to 3, 3 to 1 and 4 to -32752. Every other value, negatives
     * included, comes back unchanged, so mapFlagCode(7) is 7.
     */
    public static int mapFlagCode(int n) {
        switch (n) {
            case 0:
                return 4;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            case 4:
                return -32752;
            default:
                return n;
        }
    }

    /**
     * Maps 4 to 1, 0 to -32750, 1 to -32752 and 2 to -32751; other inputs, such as 3, are returned
     * as given.
     */
    public static int mapReverseFlagCode(int n) {
        if (n != 4) {
            switch (n) {
                case 0:
                    return -32750;
                case 1:
                    return -32752;
                case 2:
                    return -32751;
                default:
                    break;
            }
        } else {
            return 1;
        }
        return n;
    }

    // Runs the row 44 handler for the command's current state; no handler counts as success.
    public static boolean runPropertyHandler(CommandProcessor commandProcessor, Command command) {
        // A null command, a null table and an empty slot all give true, so callers cannot tell a
        // skipped step from a handler that returned true.
        if (command == null) {
            return true;
        }
        DispatchTable dispatchTable = command.commandCode.handler;
        if (dispatchTable == null) {
            return true;
        }
        // Passes null as the interceptor's third argument. In the slot list, thumbnail, transfer
        // list and WMA info tables, this row holds the step handlers, so the call runs the step
        // handler matching command.state and finds null at state 0.
        CommandInterceptor handlerAt = dispatchTable.handlerAt(44, command.state);
        if (handlerAt != null) {
            return handlerAt.intercept(commandProcessor, command, null);
        }
        return true;
    }

    /**
     * Takes bits 24 and 25 of n: a value of 1 gives 65537, 2 gives 131073, and 0 or 3 give -1. For
     * example, 16777216 (1 << 24) gives 65537, while -1 shifts to all ones, masks to 3 and gives
     * -1.
     */
    public static int toSlotFlag(int n) {
        int n2 = (n >> 24) & 3;
        if (n2 == 1) {
            return 65537;
        }
        if (n2 == 2) {
            return 131073;
        }
        return -1;
    }
}
