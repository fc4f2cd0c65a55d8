/*
 * Maps the four device string identifiers to the integer codes 0 to 3 and back. fromCode is the
 * reverse lookup for when only the raw code is at hand.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.codes;

/**
 * NKL_STRING_DEVICE_xxx.
 * 
 */
public enum DeviceStringId {
    NKL_STRING_DEVICE_MAKER(  0x00),
    NKL_STRING_DEVICE_MODEL(  0x01),
    NKL_STRING_DEVICE_VERSION(0x02),
    NKL_STRING_DEVICE_SERIAL( 0x03);
    
    private int code;
    
    private DeviceStringId(int code) {
        this.code = code;
    }

    public static DeviceStringId fromCode(int code) {
        DeviceStringId type = DeviceStringId.NKL_STRING_DEVICE_MAKER;

        switch (code) {
        case   0:
            type = DeviceStringId.NKL_STRING_DEVICE_MAKER;
            break;
        case   1:
            type = DeviceStringId.NKL_STRING_DEVICE_MODEL;
            break;
        case   2:
            type = DeviceStringId.NKL_STRING_DEVICE_VERSION;
            break;
        case   3:
            type = DeviceStringId.NKL_STRING_DEVICE_SERIAL;
            break;
        // Any code outside 0 to 3, negatives included, falls back to NKL_STRING_DEVICE_MAKER
        // instead of failing, so a caller cannot tell an unknown code from 0.
        default :
            type = DeviceStringId.NKL_STRING_DEVICE_MAKER;
            break;
        }

        return type;
    }
}
