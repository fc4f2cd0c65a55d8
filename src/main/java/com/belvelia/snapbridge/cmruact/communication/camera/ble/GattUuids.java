/*
 * Gathers the fixed Bluetooth service, characteristic and descriptor UUIDs used for the camera
 * link and maps them to readable names. getUuidName matches by UUID equality, while
 * getAttributeName maps a numeric index instead. Both answer UNKNOWN for anything they do not
 * list.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import java.util.UUID;

public final class GattUuids {
    /**
     * CAMERA_SERVICE and the characteristics from AUTHENTICATION to BATTERY_LEVEL, plus
     * LSS_SERIAL_NUMBER, share the trailing base 3DD4-4255-8D62-6DC7B9BD5561 and differ only in
     * the first group.
     */
    public static final UUID CAMERA_SERVICE = UUID.fromString("0000DE01-3DD4-4255-8D62-6DC7B9BD5561");
    /**
     * Holds the sixteen bytes of CAMERA_SERVICE in reverse order. AdvertisementData formats an
     * advertised UUID in received byte order, so a CAMERA_SERVICE sent least-significant byte
     * first compares equal to this value.
     */
    public static final UUID PAIRING_CHARACTERISTIC = UUID.fromString("6155BDB9-C76D-628D-5542-D43D01DE0000");
    public static final UUID AUTHENTICATION_CHARACTERISTIC = UUID.fromString("00002000-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID POWER_CONTROL_CHARACTERISTIC = UUID.fromString("00002001-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID CLIENT_DEVICE_NAME_CHARACTERISTIC = UUID.fromString("00002002-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID SERVER_DEVICE_NAME_CHARACTERISTIC = UUID.fromString("00002003-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID CONNECTION_CONFIGURATION_CHARACTERISTIC = UUID.fromString("00002004-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID CONNECTION_ESTABLISHMENT_CHARACTERISTIC = UUID.fromString("00002005-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID CURRENT_TIME_CHARACTERISTIC = UUID.fromString("00002006-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID LOCATION_INFORMATION_CHARACTERISTIC = UUID.fromString("00002007-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID LSS_CONTROL_POINT_CHARACTERISTIC = UUID.fromString("00002008-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID LSS_FEATURE_CHARACTERISTIC = UUID.fromString("00002009-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID CABLE_ATTACHMENT_CHARACTERISTIC = UUID.fromString("0000200A-3DD4-4255-8D62-6DC7B9BD5561");
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-3DD4-4255-8D62-6DC7B9BD5561");
    /**
     * The UUIDs ending in 0000-1000-8000-00805F9B34FB are built on the standard Bluetooth base
     * UUID.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    public static final UUID MANUFACTURE_NAME_CHARACTERISTIC = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB");
    public static final UUID MODEL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB");
    public static final UUID SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB");
    public static final UUID HARDWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A27-0000-1000-8000-00805F9B34FB");
    public static final UUID FIRMWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB");
    public static final UUID SOFTWARE_REVISION_CHARACTERISTIC = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
    public static final UUID SYSTEM_ID_CHARACTERISTIC = UUID.fromString("00002A23-0000-1000-8000-00805F9B34FB");
    public static final UUID IEEE_11073_CHARACTERISTIC = UUID.fromString("00002A2A-0000-1000-8000-00805F9B34FB");
    public static final UUID PNP_ID_CHARACTERISTIC = UUID.fromString("00002A50-0000-1000-8000-00805F9B34FB");
    public static final UUID LSS_SERIAL_NUMBER_CHARACTERISTIC = UUID.fromString("0000200B-3DD4-4255-8D62-6DC7B9BD5561");
    /**
     * Written in lower case, but UUID.fromString ignores case, so equals still compares by value.
     */
    public static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_NAME_CHARACTERISTIC = UUID.fromString("00002A00-0000-1000-8000-00805f9b34fb");

    /**
     * Maps an index from 0 to 21 to a name in the declaration order of the characteristic
     * constants, skipping the descriptor and DEVICE_INFO_SERVICE. For example, 11 gives
     * BATTERY_LEVEL and 12 gives MANUFACTURE_NAME. Negative or larger values give UNKNOWN.
     */
    public static String getAttributeName(int i) {
        switch (i) {
            case 0:
                return "AUTHENTICATION";
            case 1:
                return "POWER_CONTROL";
            case 2:
                return "CLIENT_DEVICE_NAME";
            case 3:
                return "SERVER_DEVICE_NAME";
            case 4:
                return "CONNECTION_CONFIGURATION";
            case 5:
                return "CONNECTION_ESTABLISHMENT";
            case 6:
                return "CURRENT_TIME";
            case 7:
                return "LOCATION_INFORMATION";
            case 8:
                return "LSS_CONTROL_POINT";
            case 9:
                return "LSS_FEATURE";
            case 10:
                return "CABLE_ATTATCHMENT";
            case 11:
                return "BATTERY_LEVEL";
            case 12:
                return "MANUFACTURE_NAME";
            case 13:
                return "MODEL_NUMBER";
            case 14:
                return "SERIAL_NUMBER";
            case 15:
                return "HARDWARE_REVISION";
            case 16:
                return "FIRMWARE_REVISION";
            case 17:
                return "SOFTWARE_REVISION";
            case 18:
                return "SYSTEM_ID";
            case 19:
                return "IEEE_11073";
            case 20:
                return "PNP_ID";
            case 21:
                return "LSS_SERIAL_NUMBER";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Tests the constants in turn with equals and returns the name of the first match, which ends
     * in _UUID. For example, BATTERY_LEVEL_CHARACTERISTIC gives BATTERY_LEVEL_UUID.
     * CAMERA_SERVICE, PAIRING_CHARACTERISTIC, GENERIC_ACCESS_SERVICE and
     * DEVICE_NAME_CHARACTERISTIC are never tested, so they give UNKNOWN. uuid must be non-null,
     * because equals is called on it.
     */
    public static String getUuidName(UUID uuid) {
        return uuid.equals(AUTHENTICATION_CHARACTERISTIC) ? "AUTHENTICATION_UUID" : uuid.equals(POWER_CONTROL_CHARACTERISTIC) ? "POWER_CONTROL_UUID" : uuid.equals(CLIENT_DEVICE_NAME_CHARACTERISTIC) ? "CLIENT_DEVICE_NAME_UUID" : uuid.equals(SERVER_DEVICE_NAME_CHARACTERISTIC) ? "SERVER_DEVICE_NAME_UUID" : uuid.equals(CONNECTION_CONFIGURATION_CHARACTERISTIC) ? "CONNECTION_CONFIGURATION_UUID" : uuid.equals(CONNECTION_ESTABLISHMENT_CHARACTERISTIC) ? "CONNECTION_ESTABLISHMENT_UUID" : uuid.equals(CURRENT_TIME_CHARACTERISTIC) ? "CURRENT_TIME_UUID" : uuid.equals(LOCATION_INFORMATION_CHARACTERISTIC) ? "LOCATION_INFORMATION_UUID" : uuid.equals(LSS_CONTROL_POINT_CHARACTERISTIC) ? "LSS_CONTROL_POINT_UUID" : uuid.equals(LSS_FEATURE_CHARACTERISTIC) ? "LSS_FEATURE_UUID" : uuid.equals(CABLE_ATTACHMENT_CHARACTERISTIC) ? "CABLE_ATTATCHMENT_UUID" : uuid.equals(BATTERY_LEVEL_CHARACTERISTIC) ? "BATTERY_LEVEL_UUID" : uuid.equals(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR) ? "CLIENT_CHARACTERISTIC_CONFIG_UUID" : uuid.equals(DEVICE_INFO_SERVICE) ? "DEVICE_INFO_UUID" : uuid.equals(MANUFACTURE_NAME_CHARACTERISTIC) ? "MANUFACTURE_NAME_UUID" : uuid.equals(MODEL_NUMBER_CHARACTERISTIC) ? "MODEL_NUMBER_UUID" : uuid.equals(SERIAL_NUMBER_CHARACTERISTIC) ? "SERIAL_NUMBER_UUID" : uuid.equals(HARDWARE_REVISION_CHARACTERISTIC) ? "HARDWARE_REVISION_UUID" : uuid.equals(FIRMWARE_REVISION_CHARACTERISTIC) ? "FIRMWARE_REVISION_UUID" : uuid.equals(SOFTWARE_REVISION_CHARACTERISTIC) ? "SOFTWARE_REVISION_UUID" : uuid.equals(SYSTEM_ID_CHARACTERISTIC) ? "SYSTEM_ID_UUID" : uuid.equals(IEEE_11073_CHARACTERISTIC) ? "IEEE_11073_UUID" : uuid.equals(PNP_ID_CHARACTERISTIC) ? "PNP_ID_UUID" : uuid.equals(LSS_SERIAL_NUMBER_CHARACTERISTIC) ? "LSS_SERIAL_NUMBER_UUID" : "UNKNOWN";
    }
}
