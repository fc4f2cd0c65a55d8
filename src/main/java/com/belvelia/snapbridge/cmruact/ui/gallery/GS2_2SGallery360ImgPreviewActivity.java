/*
 * Shows one 360-degree still image in an OpenGL view through a PanoramaRenderer, and lets the user
 * look around by dragging, pinching and double tapping, or in a head-mounted mode where
 * accelerometer and gyroscope readings steer the view. onCreate reads the path, name, title and
 * flags from the launching intent. It loads a bitmap whose size depends on the device's GLES
 * version and wires gesture detectors that write roll, pitch and fov straight onto the renderer.
 * Info, edit, delete and share actions come from both the action bar and on-screen buttons. The
 * hmdMode flag decides which layout is shown and whether the lifecycle methods register or release
 * the sensors.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.image.BitmapLoader;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.PhotoInfoLines;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;
import com.ixsavo.liveview.PanoramaRenderer;

import java.io.File;

/**
 * Acts as its own sensor listener and click listener, so every registered sensor and every wired
 * button reports back into this one object.
 */
public class GS2_2SGallery360ImgPreviewActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
	/**
	 * Shared by the gesture callbacks, the sensor callbacks, the reset buttons and openEditor,
	 * which all read or assign its roll, pitch and fov directly.
	 */
	PanoramaRenderer renderer;
	ActionBar actionBar = null;
    private RelativeLayout hmdLayout = null;
    private View normalLayout = null;
    private ImageView hmdButton = null;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector detector;
    private LinearLayout infoLayout;
    private TextView infoText;
    private String filePath;
    private String fileName;

    /**
     * Divisors that turn drag pixels into degrees in onScroll. They start at 1024x512 rather than
     * the bitmap size, and the first scroll after layout replaces them with the GL view's size.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * True while head-mounted mode is active; it picks the layout that single taps toggle, stops
     * drags from moving the view, and makes onPause and onResume handle the sensors.
     */
    private boolean hmdMode = false;
	private boolean controlsHidden = false;
	private boolean infoShown = false;
	/**
	 * Read from the MODE extra; when true the head-mounted button stays hidden and the alternate
	 * action bar menu is inflated.
	 */
	private boolean modeFlag = false;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    private Sensor gyroscopeSensor;
    /**
     * Set in onStop when the camera cache was cleared, so onRestart knows to call startCameraTop
     * again.
     */
    private boolean cameraStopped = false;
    /**
     * Nanosecond timestamp of the previous gyroscope event; 0 means there is no previous sample,
     * so the next event only seeds it.
     */
    private long lastTimestamp = 0;
    /**
     * Rotation in radians about the x, y and z axes over one gyroscope interval, reused between
     * events.
     */
    private float[] gyroDelta = new float[3];

    /**
     * Uses INVISIBLE rather than GONE, so the hidden layout keeps its place in the view hierarchy.
     */
    private void updateViewMode() {
    	if (hmdMode) {
            actionBar.hide();
            hmdLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.INVISIBLE);
    	} else {
            actionBar.show();
            normalLayout.setVisibility(View.VISIBLE);
            hmdLayout.setVisibility(View.INVISIBLE);
    	}
    }

    /**
     * Needs both sensors to be non-null, which holds because the button that calls this is only
     * shown when both exist.
     */
    private void enterHmdMode() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        updateViewMode();

        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        
        sensorManager.registerListener(this, gyroscopeSensor,	SensorManager.SENSOR_DELAY_GAME);
        
        // Roll 90 and pitch 0 are the same starting view the reset buttons restore.
        renderer.roll = 90f;
        renderer.setPitch(0);
        
        // Clearing these makes the next gyroscope event only seed the timestamp and the next
        // accelerometer event set a fresh starting pitch from gravity.
        lastTimestamp = 0;
        initialPitchSet = false;
        pitchRemainder = 0;
    }

    private void updateInfoText() {
		try {
            // The portrait flag is the opposite of the current orientation, so the text is laid
            // out for whichever way the screen is held; on any exception the old text stays.
            String info = PhotoInfoLines.describeImage(filePath,!isLandscape(), getApplicationContext());
            this.infoText.setText(info);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }

    private boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

	@Override
	public final void onSetupComplete() {
		// Request code 16 is the delete confirmation launched from onOptionsItemSelected;
		// returning RESULT_OK with action=delete hands the deletion to the caller, and other codes
		// are ignored.
		if (currentRequest == 16) {
    	    Intent intent = new Intent();
    	    intent.putExtra("action","delete");
    	    setResult(RESULT_OK, intent);
    	    finish();
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onBackPressed() {
		// In head-mounted mode, back only leaves that mode, unlike file_hmd_btn it leaves roll and
		// pitch as they are; unregisterListener(this) drops both sensors at once.
		if (this.hmdMode) {
			this.hmdMode = false;
            actionBar.show();
            hmdLayout.setVisibility(View.INVISIBLE);
            normalLayout.setVisibility(View.VISIBLE);
    	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            sensorManager.unregisterListener(this);
            setKeepScreenOn(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
        // Both reset buttons, one per layout, share this case.
        case R.id.gs_viewReset_btn:
        case R.id.view_reset_button:
            renderer.roll = 90f;
            renderer.setPitch(0);
    		break;
        case R.id.gs_edit_btn:
			openEditor();
    		break;
        case R.id.gs_info_btn:
    		if (this.infoShown) {
    			this.infoShown = false;
    		    // The shown/hidden choice is stored as 1 or 0 under this key; the text is
    		    // refreshed only when the panel becomes visible.
    		    putIntPref("act_key_full_screen_info_show", 0);
    			infoLayout.setVisibility(View.INVISIBLE);
    		} else {
    			this.infoShown = true;
    		    putIntPref("act_key_full_screen_info_show", 1);
    			infoLayout.setVisibility(View.VISIBLE);
    			this.updateInfoText();
    		}
        	break;

        case R.id.hmd_button:
        	this.hmdMode = true;
        	this.enterHmdMode();
			setKeepScreenOn(true);
        	break;

        case R.id.file_hmd_btn:
    	    // Unlocks orientation and releases sensors before updateViewMode so the normal layout
    	    // returns, then recentres the view.
    	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	this.hmdMode = false;
            sensorManager.unregisterListener(this);
            updateViewMode();
            renderer.roll = 90f;
            renderer.setPitch(0);
			setKeepScreenOn(false);
	        break;
		}
	};
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The info text is built for a given orientation, so it is rebuilt whenever the
        // configuration changes while it is shown.
        if (this.infoShown) {
        	this.updateInfoText();
        }
    	super.onConfigurationChanged(newConfig);	
        hmdButton.setLayoutParams(adjustHmdLayout(getResources(), hmdButton));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs2_2s_gallery_360img_preview);
        File temp = null;

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        // To disable an application icon on the ActionBar
        actionBar.setIcon(null);

        Intent intent = this.getIntent();

        // MODE, NAME, TITLE, INFO and PATH are the extras this screen expects from its launcher.
        modeFlag = intent.getBooleanExtra("MODE", false);
        this.fileName = intent.getStringExtra("NAME");
        actionBar.setTitle(intent.getStringExtra("TITLE"));
        
        infoShown = intent.getBooleanExtra("INFO", false);
        infoLayout = (LinearLayout)findViewById(R.id.infoLayout);
        infoText = (TextView)findViewById(R.id.info);
        findViewById(R.id.file_hmd_btn).setOnClickListener(this);

        hmdButton = (ImageView) findViewById(R.id.hmd_button);
        hmdButton.setOnClickListener(this);
        findViewById(R.id.view_reset_button).setOnClickListener(this);

        hmdLayout = (RelativeLayout) findViewById(R.id.hmdLayout);
        hmdLayout.setVisibility(View.INVISIBLE);
        normalLayout = findViewById(R.id.normalLayout);

        this.filePath = intent.getStringExtra("PATH");
		temp = new File(this.filePath);
		// finish() only schedules closing, so the rest of onCreate still runs after a missing file
		// sets the gs73 cancel result.
		if (!temp.exists()) {
	        Intent retData = new Intent();
	        retData.putExtra("result", "gs73");
	        this.setResult(RESULT_CANCELED, retData);
	        this.finish();
		}

        if (this.infoShown) {
        	this.updateInfoText();
			infoLayout.setVisibility(View.VISIBLE);
        }

        GLSurfaceView glView = (GLSurfaceView) findViewById(R.id.videoView);

        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls must stay in this order.
        glView.setEGLContextClientVersion(2);
        renderer = new PanoramaRenderer(getApplicationContext(), null);

        glView.setRenderer(renderer);

        try {
            // On GLES 3.0 or newer the bitmap is loaded at up to 4096x2048, otherwise at 1024x512,
            // keeping a 2:1 shape either way.
            boolean is30 = PanoramaRenderer.isVersionAtLeast30(((ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion());
            Bitmap img = null;

            if (is30) {
                img = BitmapLoader.getInstance(this).loadBitmap(filePath, 4096, 2048);
            } else {
                img = BitmapLoader.getInstance(this).loadBitmap(filePath, 1024, 512);
            }

            // These values are fixed whichever size was loaded; they serve only as drag divisors,
            // not as the bitmap's size.
            this.imageWidth = 1024;
            this.imageHeight = 512;

            // Throwable is caught around the whole load, so a failed decode, including an
            // out-of-memory error, leaves the renderer with no image instead of crashing.
            if(img != null) {
            	renderer.setImage(img, -1);
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // This local lookup returns the same view as the hmdButton field. It is shown only outside
        // modeFlag and only when both motion sensors exist.
        View hmdButton = findViewById(R.id.hmd_button);
        hmdButton.setVisibility(!modeFlag
                && accelerometerSensor != null && gyroscopeSensor != null ?
                View.VISIBLE : View.INVISIBLE);
        hmdButton.setOnClickListener(this);

        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Dividing fov by the scale factor narrows the view as the fingers spread; for
                // example, fov 90 with factor 1.5 becomes 60.
                renderer.setFov(renderer.fov/detector.getScaleFactor(), 0);
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return super.onScaleBegin(detector);
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
            }

        };

        scaleDetector = new ScaleGestureDetector(glView.getContext(), scaleListener);

        GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap toggles the controls of whichever mode is active; the action bar is
                // hidden only in normal mode, since head-mounted mode already hides it.
                if (controlsHidden) {
                	controlsHidden = false;
                    if (!hmdMode) {
                        actionBar.show();
                        normalLayout.setVisibility(View.VISIBLE);
                    } else {
                    	hmdLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                	controlsHidden = true;
                    if (!hmdMode) {
                	    actionBar.hide();
                    	normalLayout.setVisibility(View.INVISIBLE);
                    } else {
                    	hmdLayout.setVisibility(View.INVISIBLE);
                    }
                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between setFov(0, 0) and screenFov; any other fov, such as one left by a
                // pinch, goes back to screenFov.
                if (renderer.fov == PanoramaRenderer.screenFov) {
                    renderer.setFov(0, 0);
                } else {
                    renderer.setFov(PanoramaRenderer.screenFov, 0);
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In head-mounted mode the sensors own the view, so drags are ignored.
                if (hmdMode) {
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    // The first scroll moves imageWidth from 0 to 1024, and the first scroll at
                    // 1024 after the GL view has a width switches to the view's own size.
                    if (imageWidth == 0) {
                        imageWidth = 1024;
                        imageHeight = 512;
                    } else if (imageWidth == 1024) {
                        if (glView.getWidth() != 0) {
                            imageWidth = glView.getWidth();
                            imageHeight = glView.getHeight();
                        }
                    }

                    if (imageWidth != 0) {
                        // Degrees moved equal fov times pixels over a divisor, which is width/1.5
                        // when wider than tall. For example, fov 90 on a 1500x800 view gives
                        // divisor 1000, so a 100 px drag adds 9 to roll.
                        renderer.roll = renderer.roll + renderer.fov * distanceX / (imageHeight < imageWidth ? imageWidth / 1.5 : imageWidth);
                    } else {
                        renderer.roll = renderer.roll + distanceX/3f;
                    }


                    // Roll has already been applied; at a pole only the vertical part of a drag
                    // that would push past ±90 is skipped, since negative distanceY raises pitch.
                    if (renderer.pitch == 90 && distanceY < 0) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    if (renderer.pitch == -90 && distanceY > 0) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    if (imageHeight != 0) {
                        // A false result from setPitch is passed on as false from onScroll.
                        if (!renderer.setPitch(renderer.pitch -  renderer.fov * distanceY / (imageWidth < imageHeight ? imageHeight / 1.5 : imageHeight))) {
                            return false;
                        }
                    } else {
                        if (!renderer.setPitch(renderer.pitch -  distanceY/2f)) {
                            return false;
                        }
                    }
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };

        detector = new GestureDetector(glView.getContext(), listener);

        // Runs after all detectors are built so the button's size and position match the starting
        // configuration.
        this.hmdButton.setLayoutParams(adjustHmdLayout(getResources(), this.hmdButton));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Both menus are expected to contain action_info, because its icon is set right after
    	// inflation: gs_7a while the info panel is shown and gs_7b while hidden.
    	if (!this.modeFlag) {
	        getMenuInflater().inflate(R.menu.img360_preview_actionbar, menu);
    	} else {
	        getMenuInflater().inflate(R.menu.cs_360img_preview_actionbar, menu);
    	}
    	if (this.infoShown) {
	        MenuItem item = menu.findItem(R.id.action_info);
	        item.setIcon(R.drawable.gs_7a);
    	} else {
	        MenuItem item = menu.findItem(R.id.action_info);
	        item.setIcon(R.drawable.gs_7b);
    	}
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit:
    			openEditor();
                break;
            case R.id.action_info:
        		if (this.infoShown) {
        			this.infoShown = false;
        		    putIntPref("act_key_full_screen_info_show", 0);
        			infoLayout.setVisibility(View.INVISIBLE);
			        item.setIcon(R.drawable.gs_7b);
        		} else {
        			this.infoShown = true;
        		    putIntPref("act_key_full_screen_info_show", 1);
        			infoLayout.setVisibility(View.VISIBLE);
        			this.updateInfoText();
			        item.setIcon(R.drawable.gs_7a);
        		}
        		break;
            case R.id.action_delete:
                // With no file name only a warning with a return-to-gallery listener is shown;
                // otherwise the confirmation uses request code 16, whose result ends in
                // onSetupComplete.
                if (this.fileName.isEmpty()) {
                    GalleryDialogs.showWarningDialog(this,
                            GalleryDialogs.createReturnToGalleryListener(this));
                } else {
    			    launchDialogActivity(16,
		    		        getString(R.string.M_672, 1));
                }
                break;

            case R.id.app_extension:
		        File file = new File(filePath);
		        if(file.exists()){
		            ContentResolver contentResolver = getContentResolver();
		            // Finds the MediaStore row whose DATA column matches this path, so the image
		            // can be shared through a content Uri instead of a file path.
		            Cursor androidMediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                    new String[] {
		                            MediaStore.Images.Media._ID
		                    },
		                    MediaStore.Images.Media.DATA + " LIKE ?", new String[] { Uri.fromFile(file).getPath() },
		                    null);
		    		if(androidMediaCursor != null && androidMediaCursor.moveToFirst()){
		                // The cursor is closed as soon as the id is read, and the else branch
		                // closes it too, so it does not leak on either path.
		                long itemId = androidMediaCursor.getLong(androidMediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
		                androidMediaCursor.close();

		                Uri mediaUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(itemId));
		                Intent intent = new Intent();
		                intent.setAction(Intent.ACTION_SEND);
		                intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
		                intent.setType("image/*");
		                Intent chooser = Intent.createChooser(intent, getString(R.string.IDS_ALERT_LAUNCH_APP));

		                // The check is made on the inner ACTION_SEND intent; the chooser opens
		                // only if some app can receive an image.
		                if (intent.resolveActivity(getPackageManager()) != null) {
		                    startActivity(chooser);
		                }
		    		}else{
		    			// The file is not registered in the media store
		    			if (androidMediaCursor != null) {
		    				androidMediaCursor.close();
		    			}
			            // Request code 12 with M_849 is shown both when the image is not in the
			            // media store and when the file no longer exists.
			            launchDialogActivity(12,
			                getString(R.string.M_849));
		    		}
		        }else{
		            launchDialogActivity(12,
		                getString(R.string.M_849));
		        }

                break;
        }
        // super is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
		super.onPause();
        // Sensors and the screen-on flag are only in use in head-mounted mode, so only then are
        // they released.
        if (hmdMode) {
            sensorManager.unregisterListener(this);
            setKeepScreenOn(false);
        }
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// cameraStopped is set only by onStop, so the camera restarts only if onStop cleared its
		// cache.
		if (cameraStopped) {
			startCameraTop(getApplicationContext());
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Clears the base class's showDisconnectDialog flag on every resume.
        showDisconnectDialog = false;
        
        if (hmdMode) {
            // enterHmdMode registers the same listeners and also resets roll, pitch and the pitch
            // state, so coming back in head-mounted mode always recentres the view.
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
            enterHmdMode();
			setKeepScreenOn(true);
        }
    }

    /**
     * Accelerometer x and y with readings of 1.0 or less in magnitude zeroed as noise; they are
     * written only in onSensorChanged.
     */
    private float accelX = 0f;
    private float accelY = 0f;
    /**
     * Lets the first accelerometer event after enterHmdMode set the starting pitch once; later
     * pitch changes come from the gyroscope.
     */
    private boolean initialPitchSet = false;
    /**
     * Virtual pitch beyond ±90 while the view is pinned at a pole; 0 means not pinned.
     */
    private double pitchRemainder = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float noise = 1.0f;

            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) > noise) {
            	accelX = x;
            } else {
            	accelX = 0;
            }
            if (Math.abs(y) > noise) {
            	accelY = y;
            } else {
            	accelY = 0;
            }
            
            if (!this.initialPitchSet) {
	            // r is the cosine of the angle between gravity and the device's y axis in the x-y
	            // plane. The clamp keeps rounding within acos's domain, and if x and y are both 0
	            // then r is NaN, (int) gives 0 and pitch becomes -90.
	            double dis = Math.sqrt(x*x + y*y);
	            double r = y / dis;
	
	            if (r > 1.0) {
	                r = 1.0;
	            } else if (r < -1) {
	                r = -1;
	            }
	
	            // acos gives 0 to 180 degrees, cut to an int, and subtracting 90 maps it to -90 to
	            // 90. For example, y=9.8, x=0 gives 0 and pitch -90, while x=9.8, y=0 gives 90 and
	            // pitch 0.
	            int pitch = (int)(Math.acos(r) * 180.0 / Math.PI);
	            renderer.setPitch(pitch - 90);
	            this.initialPitchSet = true;
            }
        } else if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            //---------------------------------------------------------------
            // Exclude the first output
            //---------------------------------------------------------------
            if(lastTimestamp != 0) {

                // Calculate the displacement
                final float dT = (event.timestamp - lastTimestamp) * 1e-9f;
                // Angular rate in rad/s times elapsed seconds, with nanoseconds scaled by 1e-9.
                // For example, 0.5 rad/s over 0.02 s is 0.01 rad, about 0.57 degrees.
                gyroDelta[0] = event.values[0] * dT; // Angle around the x-axis
                gyroDelta[1] = event.values[1] * dT; // Angle around the y-axis
                gyroDelta[2] = event.values[2] * dT; // Angle around the z-axis

                float AngrvX = (float) Math.toDegrees(gyroDelta[0]);
                float AngrvY = (float) Math.toDegrees(gyroDelta[1]);
                float AngrvZ = (float) Math.toDegrees(gyroDelta[2]);

                //------------------------------------------------------
                // Render by input yaw and pitch angle
                //------------------------------------------------------

                double newValue = (double) ((renderer.roll - AngrvX));

                // Yaw comes from rotation about the device's x axis, subtracted so the view turns
                // with the head in the forced landscape orientation; roll is not wrapped, so it
                // can grow past 360.
                renderer.roll = newValue;
                double pitchValue = renderer.pitch;
                // A pitch of exactly ±90 with a tracked overshoot means the view is pinned at a
                // limit, so integration continues from the overshoot rather than the pinned value.
                if (((pitchValue == 90) || (pitchValue == -90)) && this.pitchRemainder != 0) {
                    pitchValue = this.pitchRemainder;
                }
                // For example, pitch 85 with AngrvY -10 gives 95, which pins the view at 90 and
                // stores 95. AngrvY 3 then carries on from 95 to 92, still pinned, and AngrvY 4
                // brings it to 88, below the limit, so the view moves again.
                newValue = pitchValue - AngrvY;

                // Beyond the vertical limits the pitch is pinned and the overshoot is tracked instead
                if ((newValue > 90) || (newValue < -90)) {
                    // Only the first overshoot pins the renderer; later ones just move the stored
                    // remainder, so the head must come back past the overshoot before the view
                    // moves.
                    if (this.pitchRemainder == 0) {
                        this.pitchRemainder = newValue;
                    	if (newValue > 90) {
                    		renderer.setPitch(90);
                    	} else {
                    		renderer.setPitch(-90);
                    	}
                    } else {
                        this.pitchRemainder -= AngrvY;
                    }
                } else {
	                renderer.setPitch(newValue);
	                // Back within range the remainder is cleared, which ends the pinned state.
	                this.pitchRemainder = 0;
                }
            }

            //------------------------------------------
            // Update the last time stamp
            //------------------------------------------
            lastTimestamp = event.timestamp;
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		// Only when the app has left the foreground and the background service reports connection
		// state 4 is the camera cache cleared and cameraStopped set; a RemoteException from the
		// service is logged and nothing changes.
		if (!isForeground) {
		    try {
		        if (app.backgroundService.getConnectionState() == 4) {
		        	setKeepScreenOn(false);
			        clearCameraCache();
		        	cameraStopped = true;
		        }
		    } catch (RemoteException e) {
		            ErrorLog.logStackTrace("GS2_2S", e);
		    }
    	}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first; while a pinch is in progress the gesture
		// detector is skipped, so a pinch does not also scroll or tap.
		if (!scaleDetector.onTouchEvent(event)) {
			return false;
		}
		if (scaleDetector.isInProgress()) {
			return super.onTouchEvent(event);
		}
		if (!detector.onTouchEvent(event)) {
			return false;
		}
		return super.onTouchEvent(event);
	}
	
	private void openEditor() {
        try {
        	// TrimMenuFragment is fetched as a single instance, so a second call returns while it
        	// is already added rather than showing it twice.
        	TrimMenuFragment dialog = TrimMenuFragment.getInstance();
        	if (dialog.isAdded()) {
        		return;
        	}
            Bundle bundle = new Bundle();
            bundle.putString("extra_media_name", this.fileName);
            bundle.putString("extra_media_path", this.filePath);
            bundle.putBoolean("extra_is_360", true);
            // Passes the current view so the editor opens at the same place: roll as angle_x,
            // pitch as angle_y and fov as angle_f.
            bundle.putDouble("extra_angle_x", renderer.roll);
            bundle.putDouble("extra_angle_y", renderer.pitch);
            bundle.putDouble("extra_angle_f", renderer.fov);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "gs3_3s");
        } catch (Exception e) {
            ErrorLog.logStackTrace("GS2_2SGallery360", e);
        }
		
	}

}
