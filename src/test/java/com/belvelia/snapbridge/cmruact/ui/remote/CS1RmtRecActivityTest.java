package com.belvelia.snapbridge.cmruact.ui.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTabHost;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.app.ShadowHostContext;
import stubs.ble.ShadowCameraGatt;
import stubs.media.ShadowMediaScanner;
import stubs.wifi.ShadowCameraWifi;

/** Remote shooting from the Camera tab: the camera's live view, and its release. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowCameraGatt.class, ShadowMediaScanner.class, ShadowCameraWifi.class})
public class CS1RmtRecActivityTest {
    private CameraTabHost app;

    @Before
    public void setUp() throws Exception {
        app = new CameraTabHost();
        app.startPaired();
        app.openTile("Remote photography", CS1RmtRecActivity.class);
        // the live view shows the camera's frames
        app.await(() -> {
            final ImageView liveView = (ImageView) app.host.top().findViewById(R.id.rmt_rec_live_view);
            return liveView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) liveView.getDrawable()).getBitmap() != null;
        });
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    @Test
    public void theShutterTakesAPictureOnTheCamera() throws Exception {
        app.host.tap("Shoot remotely");

        app.await(() -> app.camera.objectCount() == 3);
        assertTrue(app.cameraGot(0x9201) && app.cameraGot(0x9203));
    }

    @Test
    public void aBusyCameraIsToldAndTakesNoPicture() throws Exception {
        app.camera.busy = true;

        app.host.tap("Shoot remotely");

        app.await(() -> app.host.texts().contains("The camera cannot take pictures now."));
        assertTrue(app.cameraGot(0x9207));
        assertEquals(2, app.camera.objectCount());
    }
}
