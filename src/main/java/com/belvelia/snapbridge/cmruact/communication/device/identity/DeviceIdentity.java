/*
 * Immutable model and serial number pair. encodeRegisterRequest sends them as model_number and
 * serial_number.
 */
package com.belvelia.snapbridge.cmruact.communication.device.identity;

public final class DeviceIdentity {
    public final String modelNumber;
    public final String serialNumber;

    public DeviceIdentity(String modelNumber, String serialNumber) {
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
    }
}
