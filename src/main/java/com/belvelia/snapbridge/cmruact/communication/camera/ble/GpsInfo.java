package com.belvelia.snapbridge.cmruact.communication.camera.ble;

/**
 * One location fix for the LOCATION_INFORMATION characteristic (41 bytes once written out).
 * Latitude and longitude are a reference letter ('N'/'S', 'E'/'W') plus degrees, minutes,
 * hundredths of a minute and a finer byte; the time is UTC.
 */
public final class GpsInfo {
    public byte latitudeRef;
    public byte latitudeDegrees;
    public byte latitudeMinutes;
    public byte latitudeSeconds;
    public byte latitudeFraction;
    public byte longitudeRef;
    public byte longitudeDegrees;
    public byte longitudeMinutes;
    public byte longitudeSeconds;
    public byte longitudeFraction;
    /**
     * 'P' at or above sea level, 'M' below.
     */
    public byte altitudeRef;
    public byte satellites;
    public char altitude;
    public short year;
    public byte month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
    public byte centisecond;
    /**
     * 1 once a fix was taken.
     */
    public byte fixStatus;
    /**
     * Name of the geodetic datum, 16 bytes.
     */
    public byte[] mapDatum = new byte[16];
    public boolean altitudePresent;
    public boolean latitudePresent;
    public boolean longitudePresent;
    public boolean timePresent;
    public boolean satellitesPresent;
    public boolean datumPresent;
    public boolean subsecondPresent;
}
