package com.belvelia.snapbridge.cmruact.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.ui.background.BleDeviceHolder;
import com.belvelia.snapbridge.cmruact.ui.background.BleState;
import com.belvelia.snapbridge.cmruact.ui.background.CameraEntry;
import com.belvelia.snapbridge.cmruact.ui.common.LSApplication;
import com.belvelia.snapbridge.cmruact.media.CreditDatabaseHelper;
import com.belvelia.snapbridge.cmruact.ui.credit.CP1CreditAddCreditActivity;
import com.belvelia.snapbridge.cmruact.ui.credit.CP3_1CreditAddNewCreditActivity;
import com.belvelia.snapbridge.cmruact.ui.credit.CP3_6CreditSetCreditRecInfoActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.NisConfirmationActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.NisLoginActivity;
import com.belvelia.snapbridge.cmruact.ui.connection.T5_2ConnectAutoUploadSettingActivity;
import com.belvelia.snapbridge.cmruact.ui.init.NkLLicenceActivity;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;
import com.belvelia.snapbridge.cmruact.utils.PreferenceStore;
import com.belvelia.snapbridge.stubs.ServerStandIn;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.sb360170.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.media.ShadowMediaScanner;

/** The Etc tab's jobs, from the app's start behind the licence's Agree button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowMediaScanner.class})
public class EtcJobsTest {
    private final AppHost host = new AppHost();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerStandIn server;

    @After
    public void tearDown() {
        host.shutDown();
        if (server != null) {
            server.stop();
            System.clearProperty("act.server.url");
        }
    }

    @Before
    public void setUp() {
        TestMedia.clearAppFolder();
    }

    private void startServer() throws Exception {
        server = new ServerStandIn(0);
        System.setProperty("act.server.url", server.url());
    }

    /** Lets the app run until the condition holds (a server's reply has come in). */
    private void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); host.settle()) {
            assertTrue("timed out on " + host.describe(), System.currentTimeMillis() < end);
        }
    }

    private static int autoUpload() {
        return new PreferencesStore(RuntimeEnvironment.getApplication(), "act_admiral").getInt("act_key_auto_upload_picture", -1);
    }

    /** The image-store login, a screen nothing starts: its intent is sent as the system would. */
    private void logIn(String password) {
        host.top().startActivity(new Intent(host.top(), NisLoginActivity.class));
        host.settle();
        type(R.id.editText_nisPassword, password);
        host.tap("Log in");
    }

    private void menu(int id) {
        shadowOf(host.top()).clickMenuItem(id);
        host.settle();
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    private static int brightPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += (bitmap.getPixel(x, y) & 0xFF) > 0xC0 ? 1 : 0;
            }
        }
        return count;
    }

    /** The credit set in the Etc tab (shooting information at the top left) is drawn on a saved photo. */
    @Test
    public void theCreditSetInTheEtcTabStampsASavedPhotoAndKeepsItsExif() throws Exception {
        host.launch();
        host.tap("Agree");
        host.tapTab(3);
        host.tap("Credit");
        host.tap("Off");
        host.tap("Type");
        host.tap("Shooting information");
        host.tap("Position");
        host.tap("Top left");
        host.tap("OK");
        menu(R.id.item_apply);
        assertTrue(host.top() instanceof NkLCreditAddActivity);

        // a photo the camera sent, saved as the transfer's ImageSaveTask saves it
        File photo = TestMedia.jpegWithExif(folder.newFile("photo.jpg"), 640, 480, ExifInterface.ORIENTATION_NORMAL);
        ImageFileManager files = new ImageFileManager();
        files.initialize(RuntimeEnvironment.getApplication());
        TransferSettings record = new TransferSettings();
        record.lastFileName = "DSC_0001.JPG";
        record.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
        assertTrue(files.saveImageData(record, Files.readAllBytes(photo.toPath())));

        File saved = new File(TransferSettings.appDirectory, record.lastFileName);
        Bitmap stamped = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(brightPixels(stamped, 0, 0, 320, 240) > 100);
        assertEquals(0, brightPixels(stamped, 320, 240, 640, 480));
        ExifInterface exif = new ExifInterface(saved.getPath());
        assertEquals(TestMedia.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals(TestMedia.DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
    }

    /**
     * The older credit screens on a fresh install, CP1 started by its intent: a preset of CP2_1 is
     * saved (its position kept when saved again without a pick), and its last tile adds a credit.
     */
    @Test
    public void theOlderCreditScreensSaveAPresetCredit() throws Exception {
        host.launch();
        host.tap("Agree");
        host.top().startActivity(new Intent(host.top(), CP1CreditAddCreditActivity.class));
        host.settle();
        assertTrue(host.top() instanceof CP1CreditAddCreditActivity);

        host.tap("Type");
        host.tap("New credit");
        assertTrue(host.top() instanceof CP3_6CreditSetCreditRecInfoActivity);
        host.tap("Bottom right");
        host.tap("Top left");
        menu(R.id.action_enter);

        assertTrue(host.top() instanceof CP1CreditAddCreditActivity);
        assertTrue(host.texts().contains("Photo info"));
        assertEquals(1, new PreferenceStore(host.top()).getCreditSelectNum());
        host.tap("Type");
        host.tap("New credit");
        assertTrue(host.texts().contains("Top left"));
        menu(R.id.action_enter);
        try (SQLiteDatabase db = new CreditDatabaseHelper(host.top()).getReadableDatabase()) {
            assertEquals(Gravity.LEFT | Gravity.TOP, CreditDatabaseHelper.loadCredit(db, 1).primaryItem.position);
        }

        // CP2_1's last tile adds a credit: CP3_1 opens on the new slot, and its content is saved there
        host.tap("Type");
        final GridView tiles = host.top().findViewById(R.id.credit_item_gridview);
        tiles.performItemClick(tiles.getChildAt(4), 4, tiles.getItemIdAtPosition(4));
        host.settle();
        assertTrue(host.top() instanceof CP3_1CreditAddNewCreditActivity);
        host.tap("Change preview image");
        host.top().findViewById(R.id.previewImageC).performClick();
        host.settle();
        assertTrue(host.top() instanceof CP3_1CreditAddNewCreditActivity);
        try (SQLiteDatabase db = new CreditDatabaseHelper(host.top()).getReadableDatabase()) {
            assertEquals(R.drawable.credit_preview_logo, CreditDatabaseHelper.loadCredit(db, 0).imageRes);
        }
        host.tap("Setting 1");
        host.tap("Comment");
        menu(R.id.action_enter);
        assertEquals(5, new PreferenceStore(host.top()).getCreditSelectNum());
        try (SQLiteDatabase db = new CreditDatabaseHelper(host.top()).getReadableDatabase()) {
            assertEquals(5, CreditDatabaseHelper.loadCredit(db, 5).primaryItem.kind);
            assertEquals(R.drawable.credit_preview_logo, CreditDatabaseHelper.loadCredit(db, 5).imageRes);
        }
    }

    /**
     * Sign-up from the account row: terms, an address the servers do not know, a password (a
     * mismatched confirmation is refused), the camera product; then the new account signs in to
     * the image store, which turns auto upload on, and its switch turns it off.
     */
    @Test
    public void signsUpFromTheAccountRowAndThenSignsIn() throws Exception {
        startServer();
        host.launch();
        host.tap("Agree");
        host.tapTab(3);
        host.tap("Sign up or change account");
        host.tap("Next");
        host.tap("Agree");
        type(R.id.editText_mailAddress, "new@example.org");
        menu(R.id.menu_common_send);
        await(() -> host.top() instanceof NkLUserRegistrationPasswordActivity);

        type(R.id.editText_userRegistrationPassword, "secret-12");
        type(R.id.editText_userRegistrationConfirmPassword, "secret-13");
        menu(R.id.menu_common_next);
        assertTrue(host.texts().contains("The passwords do not match."));
        host.tap("OK");
        type(R.id.editText_userRegistrationConfirmPassword, "secret-12");
        menu(R.id.menu_common_next);

        assertTrue(host.top() instanceof NkLUserRegistrationProductActivity);
        type(R.id.editText_productModel, "BLE-CAM");
        type(R.id.editText_productSerial, "00042");
        menu(R.id.menu_common_send);
        await(() -> host.top() instanceof NkLUserRegistrationCompleteActivity);

        // the image-store login knows the new account's address, and its password signs in
        logIn("secret-12");
        await(() -> autoUpload() == 1);
        assertTrue(host.top() instanceof NkLUserRegistrationCompleteActivity);

        // the auto upload screen, started by its intent, shows it on
        host.top().startActivity(new Intent(host.top(), T5_2ConnectAutoUploadSettingActivity.class));
        host.settle();
        assertTrue(((Switch) host.top().findViewById(R.id.auto_upload_switch)).isChecked());

        // its confirmation screen, also started by its intent, turns auto upload off
        host.top().startActivity(new Intent(host.top(), NisConfirmationActivity.class));
        host.settle();
        assertTrue(host.texts().contains("new@example.org"));
        host.tap("On");
        host.tap("OK");
        assertEquals(0, autoUpload());
    }

    @Test
    public void aWrongPasswordIsRefusedAtLogin() throws Exception {
        startServer();
        server.addImageStoreAccount("ann@example.org", "secret");
        host.launch();
        host.tap("Agree");

        host.top().startActivity(new Intent(host.top(), NisLoginActivity.class));
        host.settle();
        type(R.id.editText_nisID, "ann@example.org");
        type(R.id.editText_nisPassword, "wrong");
        host.tap("Log in");
        await(() -> host.texts().contains("Login failed."));

        assertTrue(host.top() instanceof NisLoginActivity);
        assertEquals(0, autoUpload());
    }

    /** The news list shows what the firmware check found, and an item opens its page. */
    @Test
    public void theNewsListShowsTheFirmwareCheckAndOpensAnItem() throws Exception {
        startServer();
        server.publishFirmware("BLE-CAM", "Stand-in camera", "1.20", "http://127.0.0.1/fw/notes.html", "2024-05-01");
        host.launch();
        host.tap("Agree");
        // the check the app sends when a camera connects (sendFirmwareRequest), for a camera at 1.00
        BleDeviceHolder request = new BleDeviceHolder();
        request.info = new BleState("SnapBridge360", "1.0", "en", "Android", "15", "en_US");
        request.entries = new CameraEntry[] {new CameraEntry("BLE-CAM", "", "1.00", "")};
        LSApplication app = (LSApplication) RuntimeEnvironment.getApplication();
        assertEquals(20001, app.backgroundService.putValues(Collections.singletonMap("act_NkLNISParameterGetLatestFirmwareInfo", request)));
        await(() -> new File(app.getFilesDir(), "FirmWareData.txt").exists());

        host.tapTab(3);
        host.tap("News");
        host.tap("Firmware update for Stand-in camera: version 1.20");

        assertTrue(host.top() instanceof NkLInformationWebActivity);
        assertTrue(host.texts().contains("(web page http://127.0.0.1/fw/notes.html)"));
    }

    /** The tutorial, a screen nothing starts, opened by its intent: five pages, then back. */
    @Test
    public void theTutorialPagesThroughToItsEnd() {
        host.launch();
        host.tap("Agree");
        host.top().startActivity(new Intent(host.top(), NkLTutorialActivity.class));
        host.settle();
        assertTrue(host.texts().contains("Welcome"));
        for (int page = 0; page < 4; page++) {
            host.tap("Next");
        }
        assertTrue(host.texts().contains("You can open this tutorial again from the Other tab."));
        // the host draws no frames, so the pager's scroll never settles and the button keeps its label
        host.tap("Next");
        assertTrue(host.top() instanceof com.belvelia.snapbridge.cmruact.ui.connection.ConnectionTopActivity);
    }

    /** The notices list, a screen nothing starts: a notice opens its detail. */
    @Test
    public void aNoticeOfTheListOpensItsDetail() {
        host.launch();
        host.tap("Agree");
        host.top().startActivity(new Intent(host.top(), S2_1EtcNoticeActivity.class));
        host.settle();
        host.tap("2015/12/1");
        assertTrue(host.top() instanceof S3_1EtcDetailNoticeActivity);
        assertTrue(host.texts().contains("お知らせサンプル　年末年始休業について"));
    }

    /** Info and settings: the app's version, and the about row opens the licence to read only. */
    @Test
    public void infoAndSettingsShowTheVersionAndTheLicence() {
        host.launch();
        host.tap("Agree");
        host.tapTab(3);
        host.tap("Info and settings");
        assertTrue(host.texts().contains("Version"));
        host.tap("About this app");
        assertTrue(host.top() instanceof NkLLicenceActivity);
        assertTrue(host.top().getIntent().getBooleanExtra("LicenceViewOnly", false));
    }

    /** A comment typed for a new credit's comment item is saved with the credit. */
    @Test
    public void aCommentTypedOnTheNewCreditIsSaved() throws Exception {
        host.launch();
        host.tap("Agree");
        host.top().startActivity(new Intent(host.top(), CP1CreditAddCreditActivity.class));
        host.settle();
        host.tap("Type");
        final GridView tiles = host.top().findViewById(R.id.credit_item_gridview);
        tiles.performItemClick(tiles.getChildAt(4), 4, tiles.getItemIdAtPosition(4));
        host.settle();
        host.tap("Setting 1");
        host.tap("Comment");
        type(R.id.inputUserComment1, "Taken by Ann");
        menu(R.id.action_enter);
        try (SQLiteDatabase db = new CreditDatabaseHelper(host.top()).getReadableDatabase()) {
            assertEquals("Taken by Ann", CreditDatabaseHelper.loadCredit(db,
                    new PreferenceStore(host.top()).getCreditSelectNum()).primaryItem.text);
        }
    }

    /** A movie whose first box runs to the end of the file (size 0) is read without hanging. */
    @Test(timeout = 10000)
    public void aMovieBoxRunningToTheEndOfTheFileEndsTheTimescaleSearch() throws Exception {
        final File movie = folder.newFile("open.mp4");
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 0, 'm', 'd', 'a', 't'});
        final Mp4VideoInfo info = new Mp4VideoInfo();
        info.readTimescales(movie.getPath());
        assertEquals(1, info.getFrameDivisor());
    }
}
