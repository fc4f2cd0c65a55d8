/*
 * Describes the GPS directory as a fixed set of typed entries, each built with its tag and element
 * count. When ExifContext.isImageType1() holds, initEntries puts every entry into outputEntries,
 * the list IfdBase.ensureEntry draws from when a reader meets a tag. Otherwise that list stays
 * empty and no GPS tag can be added on demand. The constructor leaves the written entries list
 * empty.
 */
package com.belvelia.snapbridge.cmruact.util.exif;

public final class GpsIfd extends IfdBase {
    final int gpsVersionIdCount = 4;
    public ByteEntry gpsVersionId = new ByteEntry(0x0000, gpsVersionIdCount); //GPSVersionID

    final int gpsLatitudeRefCount = 2;
    public AsciiEntry gpsLatitudeRef = new AsciiEntry(0x0001, gpsLatitudeRefCount); //GPSLatitudeRef

    final int gpsLatitudeCount = 3;
    public RationalEntry gpsLatitude = new RationalEntry(0x0002, gpsLatitudeCount, (byte) 0); //GPSLatitude

    final int gpsLongitudeRefCount = 2;
    public AsciiEntry gpsLongitudeRef = new AsciiEntry(0x0003, gpsLongitudeRefCount); //GPSLongitudeRef

    final int gpsLongitudeCount = 3;
    public RationalEntry gpsLongitude = new RationalEntry(0x0004, gpsLongitudeCount, (byte) 0); //GPSLongitude

    final int gpsAltitudeRefCount = 1;
    public ByteEntry gpsAltitudeRef = new ByteEntry(0x0005, gpsAltitudeRefCount); //GPSAltitudeRef

    final int gpsAltitudeCount = 1;
    public RationalEntry gpsAltitude = new RationalEntry(0x0006, gpsAltitudeCount, (byte) 0); //GPSAltitude

    final int gpsTimeStampCount = 3;
    public RationalEntry gpsTimeStamp = new RationalEntry(0x0007, gpsTimeStampCount, (byte) 0); //GPSTimeStamp

    final int gpsSatellitesCount = 3;
    public AsciiEntry gpsSatellites = new AsciiEntry(0x0008, gpsSatellitesCount); //GPSSatellites

    final int gpsStatusCount = 2;
    public AsciiEntry gpsStatus = new AsciiEntry(0x0010, gpsStatusCount);

    final int gpsMeasureModeCount = 1;
    public RationalEntry gpsMeasureMode = new RationalEntry(0x0011, gpsMeasureModeCount, (byte) 0);

    final int gpsMapDatumCount = 17;
    public AsciiEntry gpsMapDatum = new AsciiEntry(0x0012, gpsMapDatumCount); //GpsMapDatum

    /**
     * Shares tag 0x0012 with gpsMapDatum. findOutputEntry returns the first match in
     * outputEntries, and gpsMapDatum is added first, so ensureEntry for 0x0012 picks the 17-byte
     * ASCII form and never reaches this one-byte undefined form.
     */
    final int gpsMapDatumSingleCount = 1;
    public UndefinedEntry gpsMapDatumSingle = new UndefinedEntry(0x0012, gpsMapDatumSingleCount); //GpsMapDatum

    final int gpsDateStampCount = 11;
    public AsciiEntry gpsDateStamp = new AsciiEntry(0x001D, gpsDateStampCount); //GPSDateStamp

    /**
     * The IfdBase constructor already ran initEntries, but before this class's field initializers,
     * so any entries it added were still null. Clearing the written list and running initEntries
     * again rebuilds outputEntries with the real objects.
     */
    public GpsIfd() {
        super();
        super.releaseEntries();
        initEntries();
    }

    @Override
    protected void initEntries() {
        // Cleared first so a repeated call replaces the on-demand list instead of appending to
        // entries from an earlier call.
        outputEntries.clear();
        if (ExifContext.isImageType1()) {
            outputEntries.add(gpsVersionId);
            outputEntries.add(gpsLatitudeRef);
            outputEntries.add(gpsLatitude);
            outputEntries.add(gpsLongitudeRef);
            outputEntries.add(gpsLongitude);
            outputEntries.add(gpsAltitudeRef);
            outputEntries.add(gpsAltitude);
            outputEntries.add(gpsTimeStamp);
            outputEntries.add(gpsSatellites);
            outputEntries.add(gpsStatus);
            outputEntries.add(gpsMeasureMode);
            outputEntries.add(gpsMapDatum);
            outputEntries.add(gpsMapDatumSingle);
            outputEntries.add(gpsDateStamp);
        }
    }
    /**
     * Adds nothing after clearing, so a released GPS directory starts empty, unlike the primary
     * and sub directories, which re-add preset entries.
     */
    @Override
    public void releaseEntries() {
        super.releaseEntries();
    }
}
