/*
 * Gets one location fix on a worker thread started by CameraPairing.fetchLocation, converts it
 * into the camera's GpsInfo layout and stores it on the pairing object. run installs a listener
 * whose callbacks arrive on the main looper, requests GPS updates and waits on a queue that the
 * listener fills after the first fix, falling back to the network provider on timeout or when GPS
 * is off. Updates are removed at the end however the wait ended, unless the location permission
 * check fails first.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.GpsInfo;

import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class LocationFetchTask implements Runnable {
    private String provider;
    /**
     * Carries a single signal from the listener on the main thread to the waiting worker thread.
     */
    private LinkedBlockingQueue<Boolean> locationQueue;
    /**
     * Only touched from listener callbacks, which all run on the main looper, so later fixes from
     * either provider are ignored.
     */
    private boolean locationReceived;
    final CameraPairing pairing;

    LocationFetchTask(CameraPairing cameraPairing) {
        this.pairing = cameraPairing;
        provider = "";
        locationQueue = new LinkedBlockingQueue<>();
        locationReceived = false;
    }

    @Override
    public final void run() {
        this.pairing.locationListener = new LocationListener() {

            @Override
            public final void onProviderDisabled(String s) {
            }

            @Override
            public final void onProviderEnabled(String s) {
            }

            @Override
            public final void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public final void onLocationChanged(Location location) {
                // Only the first fix is used
                if (locationReceived) {
                    return;
                }
                locationReceived = true;

                GpsInfo gPSInfo = new GpsInfo();

                if (location != null) {
                    // Latitude as 'N'/'S' plus degrees, minutes and hundredths
                    double latitude = location.getLatitude();
                    // Latitude exactly 0 takes the southern branch; for a negative value ceil then
                    // abs gives whole degrees, e.g. -33.25 gives 33 and the rest uses 33.25.
                    if (latitude > 0.0d) {
                        gPSInfo.latitudeRef = (byte) 78;
                        gPSInfo.latitudeDegrees = (byte) Math.floor(latitude);
                    } else {
                        gPSInfo.latitudeRef = (byte) 83;
                        gPSInfo.latitudeDegrees = (byte) Math.abs(Math.ceil(latitude));
                        latitude = Math.abs(latitude);
                    }
                    // The "seconds" field holds hundredths of a minute and the fraction the next
                    // two digits, so 41.3725 minutes gives 41, 37 and 25.
                    double old = (latitude - gPSInfo.latitudeDegrees) * 60.0d;
                    gPSInfo.latitudeMinutes = (byte) Math.floor(old);
                    double old2 = (old - gPSInfo.latitudeMinutes) * 100.0d;
                    gPSInfo.latitudeSeconds = (byte) Math.floor(old2);
                    gPSInfo.latitudeFraction = (byte) Math.floor((old2 - gPSInfo.latitudeSeconds) * 100.0d);

                    // Longitude as 'E'/'W' plus degrees, minutes and hundredths
                    double longitude = location.getLongitude();
                    if (longitude > 0.0d) {
                        gPSInfo.longitudeRef = (byte) 69;
                        gPSInfo.longitudeDegrees = (byte) Math.floor(longitude);
                    } else {
                        gPSInfo.longitudeRef = (byte) 87;
                        gPSInfo.longitudeDegrees = (byte) Math.abs(Math.ceil(longitude));
                        longitude = Math.abs(longitude);
                    }
                    double nLong_gps_min = (longitude - gPSInfo.longitudeDegrees) * 60.0d;
                    gPSInfo.longitudeMinutes = (byte) Math.floor(nLong_gps_min);
                    double nLong_gps_sec = (nLong_gps_min - gPSInfo.longitudeMinutes) * 100.0d;
                    gPSInfo.longitudeSeconds = (byte) Math.floor(nLong_gps_sec);
                    gPSInfo.longitudeFraction = (byte) Math.floor((nLong_gps_sec - gPSInfo.longitudeSeconds) * 100.0d);

                    Bundle extras = location.getExtras();
                    if (extras != null) {
                        // Bundle.getInt returns 0 when the key is absent.
                        gPSInfo.satellites = (byte) extras.getInt("satellites");
                    }
                    double altitude = location.getAltitude();
                    // The sign of the altitude chooses between two reference bytes; the magnitude
                    // is cut to whole units as an unsigned 16-bit char.
                    gPSInfo.altitudeRef = altitude >= 0.0d ? (byte) 80 : (byte) 77;
                    gPSInfo.altitude = (char) Math.abs(altitude);
                    long time = location.getTime();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    // Shifts the fix time back by the zone and DST offset in whole minutes at that
                    // instant, so local calendar fields then read as UTC: in a +540-minute zone,
                    // 540 minutes are subtracted.
                    calendar.setTimeInMillis(time - (((calendar.get(15) + calendar.get(16)) / 60000) * 60000));
                    gPSInfo.year = (short) calendar.get(1);
                    gPSInfo.month = (byte) calendar.get(2);
                    gPSInfo.month = (byte) (gPSInfo.month + 1);
                    gPSInfo.day = (byte) calendar.get(5);
                    gPSInfo.hour = (byte) calendar.get(11);
                    gPSInfo.minute = (byte) calendar.get(12);
                    gPSInfo.second = (byte) calendar.get(13);
                    gPSInfo.centisecond = (byte) (calendar.get(14) / 10);

                    gPSInfo.fixStatus = (byte) 1;
                    gPSInfo.mapDatum = CameraPairing.geodeticDatum;
                }
                // All presence flags are set even when location is null, leaving a GpsInfo with
                // default field values.
                gPSInfo.altitudePresent = true;
                gPSInfo.latitudePresent = true;
                gPSInfo.longitudePresent = true;
                gPSInfo.timePresent = true;
                gPSInfo.satellitesPresent = true;
                gPSInfo.datumPresent = true;
                gPSInfo.subsecondPresent = true;

                pairing.gpsInfo = gPSInfo;
                int state = pairing.backgroundService.serviceBinder.getConnectionState();
                // The update message is posted only for binder states 1, 3 or 4; the stored
                // GpsInfo is kept in any case.
                if (state == 1 || state == 3 || state == 4) {
                    pairing.backgroundService.postToHandler(65543, 0, 0, 0);
                }

                try {
                    locationQueue.put(Boolean.TRUE);
                }
                catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            }
        };

        PackageManager pm = this.pairing.backgroundService.getPackageManager();
        // Zero is PackageManager.PERMISSION_GRANTED; without it the task ends before any listener
        // is registered.
        if (pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", this.pairing.backgroundService.getPackageName()) != 0) {
            return;
        }
        Looper mainLooper = Looper.getMainLooper();
        Boolean received = null;
        this.pairing.locationManager = (LocationManager) this.pairing.backgroundService.getSystemService("location");
        if (this.pairing.locationManager.isProviderEnabled("gps")) {
            this.provider = "gps";
            this.pairing.locationManager.requestLocationUpdates(this.provider, 0L, 0.0f, this.pairing.locationListener, mainLooper);
            try {
                // Waits up to 60 s for the listener's signal; an interrupt restores the flag so
                // the network fallback below is skipped.
                received = this.locationQueue.poll(60L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.w("LocationFetchTask", "Interrupted while waiting for a GPS fix", e);
                Thread.currentThread().interrupt();
            }
            // No GPS fix in time: fall back to the network provider
            if (received == null && !Thread.currentThread().isInterrupted() && this.pairing.locationManager.isProviderEnabled("network")) {
                this.provider = "network";
                // The GPS request stays active, so the first fix from either provider is used and
                // the wait lasts up to 120 s more.
                this.pairing.locationManager.requestLocationUpdates(this.provider, 0L, 0.0f, this.pairing.locationListener, mainLooper);
                try {
                    this.locationQueue.poll(120L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            }
        } else if (this.pairing.locationManager.isProviderEnabled("network")) {
            this.provider = "network";
            this.pairing.locationManager.requestLocationUpdates(this.provider, 0L, 0.0f, this.pairing.locationListener, mainLooper);
            try {
                this.locationQueue.poll(120L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }
        // Removes every request for this listener, including both providers on the fallback path.
        this.pairing.locationManager.removeUpdates(this.pairing.locationListener);
    }
}
