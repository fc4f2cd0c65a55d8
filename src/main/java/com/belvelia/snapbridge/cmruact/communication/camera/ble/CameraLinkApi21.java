/*
 * Runs Bluetooth LE scanning for cameras on its own HandlerThread and ages out cameras that stop
 * advertising. setClientId, release and onStop post messages to ScanHandler, which picks a scan
 * mode, restarts the scan and calls startScan. The ScanCallback turns each result into
 * AdvertisementData, stamps the time for named ads without LSS info in mLastSeenCameras, and
 * passes every ad to onDeviceFound. While a scan runs, a timer message every second calls
 * removeStaleDevices, which drops entries unheard for over 5 seconds from the inherited
 * scannedDevices and scannedNames lists and then calls listener.onComplete.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.belvelia.snapbridge.cmruact.util.MessageFormatter;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Camera manager for API21 devices and above.
 */
public final class CameraLinkApi21 extends BluetoothCameraConnection {

    /**
     * Serves as the initial scan mode and, below API 21, as resolveScanMode's result.
     */
    private static int DEFAULT_SCAN_MODE = ScanSettings.SCAN_MODE_BALANCED;

    private Context appContext;

    private BluetoothLeScanner mBleScanner = null;
    private ScanCallback mScanCallback = null;
    private HandlerThread mScanningThread;
    private ScanHandler scanHandler;
    
    private PreferencesStore mPreferences = null;
	/**
	 * Set only from the constructor or resolveScanMode. setScanMode compares against it to decide
	 * whether a running scan must restart.
	 */
	private int mScanMode = DEFAULT_SCAN_MODE;
	/**
	 * Set when startScan issues a scan and cleared by stopScanning. It gates removeStaleDevices,
	 * the restart in setScanMode and the stop before a handler-driven start.
	 */
	private boolean mScanRunning = false;
	/**
	 * Keyed by complete name. It is written from the scan callback and read and pruned on the scan
	 * thread.
	 */
	private ConcurrentHashMap<String, SeenDevice>	mLastSeenCameras = new ConcurrentHashMap<>();
	
    public CameraLinkApi21(Context context, CameraCallback listener) {
    	super(context, listener);
    	this.appContext = context;
    	
        mPreferences = new PreferencesStore(appContext, "act_admiral");

        // The thread is started before getLooper is called, so every ScanHandler message runs in
        // order on this one background thread.
        mScanningThread = new HandlerThread("BLEScan" );
        mScanningThread.start();
        scanHandler = new ScanHandler( mScanningThread.getLooper() );
        
        if (mBleScanner == null && bluetoothAdapter != null && Build.VERSION.SDK_INT >= 21) {
            mBleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        //  A higher scan mode value is more aggressive.
		if(Build.VERSION.SDK_INT >= 21) {
			mScanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
		}
		if(Build.VERSION.SDK_INT >= 21) {
            if (mScanCallback == null) {
                // Batch and single results go through the same steps; onScanFailed only logs.
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        MessageFormatter.formatMessage("BLE", "ScanCallback.onBatchScanResults callback");
                        super.onBatchScanResults(results);
						MessageFormatter.formatMessage("BLE", "ScanResults start");
                        for (ScanResult result : results) {
                            if(Build.VERSION.SDK_INT >= 21) {
                                MessageFormatter.formatMessage("BLE", "    " + result.toString());
                            	if(result.getScanRecord() != null) {
									AdvertisementData advertisementData = new AdvertisementData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
									// Ads with LSS info or with no usable name never enter
									// mLastSeenCameras, so removeStaleDevices never removes them.
									// They still reach onDeviceFound.
									String name = advertisementData.completeName;
									// Store time when we last saw a non-LSS name
									if( name != null && !advertisementData.hasLssAdInfo && !name.isEmpty() ) {
										long now = System.currentTimeMillis();
										SeenDevice lastSeen = mLastSeenCameras.get(name);
										// An existing entry keeps the first AdvertisementData seen
										// under that name and only has its timestamp refreshed.
										if (lastSeen != null) {
											lastSeen.lastSeen = now;
										} else {
											mLastSeenCameras.put(name, new SeenDevice(advertisementData, now));
										}
									}
									onDeviceFound(advertisementData);
								}
                            }
                        }
                        MessageFormatter.formatMessage("BLE", "ScanResults end");
                    }

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        if(Build.VERSION.SDK_INT >= 21) {
                            MessageFormatter.formatMessage("BLE", "ScanCallback.onScanResult callback: callbackType = " + callbackType + ", result = " + result.toString());
                        }
                        super.onScanResult(callbackType, result);
                        if(Build.VERSION.SDK_INT >= 21) {
                        	if(result.getScanRecord() != null) {
								// Same handling as the batch path above, applied to a single
								// result.
								AdvertisementData advertisementData = new AdvertisementData(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
								String name = advertisementData.completeName;
								// Store time when we last saw a non-LSS name
								if( name != null && !advertisementData.hasLssAdInfo && !name.isEmpty() ) {
									long now = System.currentTimeMillis();
									SeenDevice lastSeen = mLastSeenCameras.get(name);
									if (lastSeen != null) {
										lastSeen.lastSeen = now;
									} else {
										mLastSeenCameras.put(name, new SeenDevice(advertisementData, now));
									}
								}
								onDeviceFound(advertisementData);
							}
                        }
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        MessageFormatter.formatMessage("BLE", "ScanCallback.onScanFailed callback: errorCode = " + errorCode);
                        super.onScanFailed(errorCode);
                    }
                };
            }
		}
    }

	@Override
	protected void onDeviceFound(AdvertisementData ad) {
	    super.onDeviceFound(ad);
	}

    /**
     * Maps a requested mode to the one used. On API 21 and later, BALANCED becomes LOW_LATENCY and
     * every other value becomes LOW_POWER, so the START handler's LOW_LATENCY resolves to
     * LOW_POWER.
     */
    private static int resolveScanMode(int mode) {
    	int result = DEFAULT_SCAN_MODE;

		if (Build.VERSION.SDK_INT >= 21) {
			result = (mode == ScanSettings.SCAN_MODE_BALANCED ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER);
		}

		return result;
	}

	// Whether position sync to the camera is enabled
	private boolean isSyncPositionEnabled()
	{
		// With no preferences store it reports true. Otherwise only a stored value of exactly 1
		// counts, and a missing key reads as 0.
		if( mPreferences == null )
			return true;
		else {
			return mPreferences.getInt( "act_key_sync_position_to_camera", 0 ) == 1 ? true : false;
		}
	}

	/**
	 * Starts a scan only when the adapter is on. The scanner is fetched lazily here when the
	 * constructor could not obtain one.
	 */
	public void startScan(byte[] clientId) {

		if (bluetoothAdapter == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
			return;
		}
		if (mBleScanner == null) {
			if (Build.VERSION.SDK_INT >= 21) {
				mBleScanner = bluetoothAdapter.getBluetoothLeScanner();
			}
		}
		if (mBleScanner != null) {
			if(Build.VERSION.SDK_INT >= 21) {
				// Without a client id, the scan is filtered to ads carrying the camera service
				// UUID. With one, every nearby device is reported, each result delivered at once
				// since the report delay is 0.
				if(clientId == null){
					ScanFilter scanFilter = new ScanFilter.Builder()
					.setServiceUuid(new ParcelUuid(GattUuids.CAMERA_SERVICE))
					.build();
					List<ScanFilter> filters = new ArrayList<ScanFilter>(1);
					filters.add(scanFilter);

					ScanSettings scanSettings = new ScanSettings.Builder()
					.setScanMode(mScanMode)
					.build();

					mBleScanner.startScan(filters, scanSettings, mScanCallback);
					MessageFormatter.formatMessage("BLE", "BluetoothLeScanner.startScan call. mode=" + mScanMode);
				} else {
					ScanSettings scanSettings;
					ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder()
					.setScanMode(mScanMode);
					
					scanSettingsBuilder.setReportDelay(0);

					scanSettings = scanSettingsBuilder.build();
					mBleScanner.startScan(null, scanSettings, mScanCallback);
					MessageFormatter.formatMessage("BLE", "BluetoothLeScanner.startScan call. mode=" + mScanMode);
				}
				// True as of when we start the scan
				mScanRunning = true;
				// Arms the first stale check one second out. removeStaleDevices re-arms it on each
				// pass while the scan runs.
				Message startScanTimerMessage = scanHandler.obtainMessage();
				startScanTimerMessage.what = scanHandler.MESSAGE_TIMEOUT_LAST_SEEN;
				scanHandler.sendMessageDelayed( startScanTimerMessage, REMOVE_STALE_DEVICES_TIMEOUT );
			}
		}

	}

	@Override
	public void setClientId(byte[] clientId, boolean optimiseConnection) {
		super.setClientId(clientId, optimiseConnection);
		// The base class records the id first, then the restart is left to the scan thread.
		scanHandler.enqueueScan(clientId, optimiseConnection);
	}
	
	@Override
	public void release() {
		// Restarts scanning with no client id. A service-filtered scan whose mode resolves from
		// BALANCED to LOW_LATENCY replaces the current one.
		setClientId(null, false);
	}

	@Override
	public void onStop() {
		// Stopping goes through the handler, so it runs after any start already queued.
		Message msg = scanHandler.obtainMessage();
		msg.what = scanHandler.STOP_SCANNING_MSG;
		scanHandler.sendMessage(msg);
	}

	/**
	 * Change the scan mode and restart a running scan if the mode changed
	 * @param newMode The requested mode
	 */
	public void setScanMode( int newMode )
	{
    	int oldScanMode = mScanMode;
		
		isSyncPositionEnabled();
		mScanMode = resolveScanMode(newMode);

		// Restarts only a running scan whose resolved mode differs. Example: old LOW_LATENCY with
		// new BALANCED resolves to the same mode, so nothing restarts.
		if( true == mScanRunning && mScanMode != oldScanMode )
		{
			stopScanning();
			// The 500 ms pause blocks the calling thread, which is the scan thread when this runs
			// for UPDATE_SCAN_MODE_MSG.
			SystemClock.sleep(500);
			// Restarts with the inherited clientId field, which decides whether the service filter
			// applies.
			startScan(this.clientId);
		}
	}

	/**
	 * Unconditional stop scanning
	 */
	public void stopScanning() {
		// Clear the last seen map
		mLastSeenCameras.clear();

		// Cancelling the pending timer, together with the mScanRunning check, ends the
		// once-per-second stale-check chain.
		scanHandler.removeMessages( scanHandler.MESSAGE_TIMEOUT_LAST_SEEN );
		mScanRunning = false;
		// The platform stop call is skipped when the adapter is off, but the map and running flag
		// are reset regardless.
		if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
			if (mBleScanner != null) {
				if(Build.VERSION.SDK_INT >= 21) {
					mBleScanner.stopScan(mScanCallback);
					MessageFormatter.formatMessage("BLE", "BluetoothLeScanner.stopScan call");
				}
			}
		}
	}

	// We'll wake up every second to get rid of any old devices we haven't heard from
	private static final long REMOVE_STALE_DEVICES_TIMEOUT = 1000;
	/**
	 * A camera becomes stale once more than 5000 ms pass since its last ad. Seen at 10000, it is
	 * kept at 15000 and dropped at 15001.
	 */
	private static final long DEVICE_LIFETIME              = 5000;
	public void removeStaleDevices()
	{
		if( false == mScanRunning ) return;

		long now = System.currentTimeMillis();

		// Stale entries are gathered first and removed in a second pass.
		ArrayList<SeenDevice> staleDevices = new ArrayList<>();
		for( String name : mLastSeenCameras.keySet() ) {
			SeenDevice lastSeen = mLastSeenCameras.get( name );
			if( lastSeen != null && now - lastSeen.lastSeen > DEVICE_LIFETIME )
				staleDevices.add( lastSeen );
		}

		boolean devicesAddedOrRemoved = false;
		for( SeenDevice flush : staleDevices ) {
			if( flush.advertisement != null ) {
				// Every ad and name equal to the stale complete name is removed from the inherited
				// lists, not only the first match.
				String name = flush.advertisement.completeName;
				if( name != null ) {
					// Remove the device from the scanned devices, the scanned names and the last seen map

					for( AdvertisementData testAd : scannedDevices ) // Scanned devices (full AD)
						if( name.equals( testAd.completeName ) ) {
							scannedDevices.remove( testAd );
							devicesAddedOrRemoved = true;
						}

					for( String testName : scannedNames )
						if( name.equals( testName ) ) {
							scannedNames.remove( testName );
							devicesAddedOrRemoved = true;
						}

					// Dropping the map entry means a later ad under this name starts a fresh
					// SeenDevice.
					mLastSeenCameras.remove( name );
				}
			}
		}

		// Notify the listener when a device was removed
		if( devicesAddedOrRemoved ) {
			// The listener is called only when at least one ad or name left the lists. Removing
			// just a map entry does not count.
			listener.onComplete();
		}

		//	Scan timer creation.
		Message message = scanHandler.obtainMessage();
		// Re-armed on every pass, whether or not anything was removed.
		message.what = scanHandler.MESSAGE_TIMEOUT_LAST_SEEN;
		scanHandler.sendMessageDelayed(message, REMOVE_STALE_DEVICES_TIMEOUT);
	}

	/**
	 * Pairs the first ad seen under a name with the latest time, in ms, it was heard. The
	 * callbacks update lastSeen in place.
	 */
	final class SeenDevice
	{
		AdvertisementData advertisement;
		long lastSeen = 0;
		SeenDevice( AdvertisementData ad, long last )
		{
			advertisement = ad;
			lastSeen      = last;
		}
	}


	/**
	 * Runs on mScanningThread, so scan starts, stops, mode changes and stale checks are handled
	 * one at a time, in arrival order, by msg.what codes 1 to 4.
	 */
	final class ScanHandler extends Handler {
		// This is set of messages that ScanHandler gets
		final int START_SCANNING_MSG = 1;
		final int STOP_SCANNING_MSG = 2;
		final int UPDATE_SCAN_MODE_MSG = 3;
		final int MESSAGE_TIMEOUT_LAST_SEEN = 4;

		public ScanHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SCANNING_MSG: {
				long timeNow = System.currentTimeMillis();
				// Holds the start until 3000 ms after the inherited turnedOnAt. With turnedOnAt
				// 1000 and now 2500, it sleeps 1500 ms and blocks every other queued message
				// meanwhile.
				if(turnedOnAt + 3000 > timeNow) {
					try {
						Thread.sleep(turnedOnAt + 3000 - timeNow);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				byte[] clientId = (byte[])msg.obj;
				boolean optimiseConnection = msg.arg1 == 1;

				// optimiseConnection picks LOW_LATENCY, which resolves to LOW_POWER. Otherwise
				// BALANCED resolves to LOW_LATENCY.
				int mode  = optimiseConnection ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED;
				isSyncPositionEnabled();
				mScanMode = resolveScanMode( mode );

				// Stopping first also clears the last-seen map and timer before startScan re-arms
				// them.
				if (mScanRunning) {
					stopScanning();
				}
				startScan(clientId);
				break;
			}
			case STOP_SCANNING_MSG:
				stopScanning();
				break;
			case UPDATE_SCAN_MODE_MSG:
				int mode = msg.arg1;
				setScanMode( mode );
				break;
            case MESSAGE_TIMEOUT_LAST_SEEN:
                removeStaleDevices();
                break;
			}
		}

		public void enqueueScan(byte[] clientId, boolean optimiseConnection) {
			Message m = this.obtainMessage();
			m.what = START_SCANNING_MSG;
			m.arg1 = optimiseConnection ? 1 : 0;
			// The id is copied so later changes to the caller's array do not reach the queued
			// message. Null leads to a service-filtered scan.
			if(clientId != null) {
				byte[] newClientId = new byte[clientId.length];
				System.arraycopy(clientId, 0, newClientId, 0, clientId.length);
				m.obj = newClientId;
			} else {
				m.obj = null;
			}
			this.sendMessage(m);
		}
	}

}
