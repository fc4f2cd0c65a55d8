package com.belvelia.snapbridge.cmruact.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity;
import com.belvelia.snapbridge.cmruact.ui.etc.EtcTopActivity;
import com.belvelia.snapbridge.cmruact.ui.gallery.GalleryActivity;
import com.belvelia.snapbridge.cmruact.ui.tutorial.TU1TutorialStartActivity;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.media.ShadowMediaScanner;

/** The start of the app as a phone runs it: licence, splash and service, the four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowMediaScanner.class})
public class AppStartTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.shutDown();
    }

    private static boolean agreed() {
        return new PreferencesStore(RuntimeEnvironment.getApplication(), "act_admiral").getBoolean("key_licence_agreed");
    }

    /** First start: the licence; Agree leads through the splash, which starts and binds the service, to Connection. */
    @Test
    public void agreeLeadsThroughTheSplashToTheConnectionTab() {
        host.launch();
        assertTrue(host.top() instanceof NkLLicenceActivity);
        assertTrue(host.texts().contains("Agree"));
        assertFalse(agreed());

        host.tap("Agree");

        assertTrue(agreed());
        assertTrue(host.top() instanceof ConnectionTopActivity);
        assertNotNull(((LSApplication) RuntimeEnvironment.getApplication()).backgroundService);

        // a second start goes past the licence
        host.quit();
        host.launch();
        assertTrue(host.top() instanceof ConnectionTopActivity);
    }

    /** A fresh install started by a camera's NFC tag shows the licence first. */
    @Test
    public void tagStartShowsTheLicence() {
        host.touchTag("0C:1A:10:00:00:01");

        assertTrue(host.top() instanceof NkLLicenceActivity);
        assertFalse(agreed());
    }

    @Test
    public void declineClosesTheApp() {
        host.launch();

        host.tap("Decline");

        assertNull(host.top());
        assertFalse(agreed());
    }

    /** The tab strip and swipes move between Connection, Gallery, Camera and Etc. */
    @Test
    public void tabStripAndSwipesReachEveryTab() {
        host.launch();
        host.tap("Agree");

        host.tapTab(1);
        assertTrue(host.top() instanceof GalleryActivity);
        host.swipe(true);
        assertTrue(host.top() instanceof CameraTopActivity);
        host.swipe(true);
        assertTrue(host.top() instanceof EtcTopActivity);
        host.swipe(false);
        assertTrue(host.top() instanceof CameraTopActivity);
        host.tapTab(0);
        assertEquals(ConnectionTopActivity.class, host.top().getClass());
    }

    /** The screen turning off after the service went away (the system ended it) is no crash. */
    @Test
    public void theScreenTurningOffWithoutTheServiceIsNoCrash() {
        host.launch();
        host.tap("Agree");
        final LSApplication app = (LSApplication) RuntimeEnvironment.getApplication();
        final IBinder binder = app.backgroundService.asBinder();
        ((BaseActivity) host.top()).handleServiceDisconnected(null);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle();

        assertTrue(host.top() instanceof ConnectionTopActivity);
        ((BaseActivity) host.top()).handleServiceConnected(binder);
    }

    /** The first start's tutorial (started by its intent) ends on its own picture, not the first page's. */
    @Test
    public void firstStartTutorialEndsOnItsOwnPicture() {
        host.launch();
        host.tap("Agree");
        host.top().startActivity(new Intent(host.top(), TU1TutorialStartActivity.class));
        host.settle();
        ViewPager pager = host.top().findViewById(R.id.tutorial_image);
        // the last page, not yet laid out beside the first
        ImageView last = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(host.top()), 4);
        assertNotEquals(R.mipmap.tu1_3, shadowOf(last.getDrawable()).getCreatedFromResId());
    }
}
