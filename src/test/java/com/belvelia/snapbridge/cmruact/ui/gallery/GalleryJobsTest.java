/*
 * Robolectric tests that drive the app through AppHost to its gallery tab and check the tab's
 * jobs: listing and thumbnails, sharing, deleting, importing, the photo viewer and the movie
 * editors. setUp stores two JPEGs and a tagged MP4 through ImageFileManager, gives the movie a
 * 6000 ms duration for the media shadows, opens the gallery tab and picks mode 1. Helpers find the
 * grid and its thumbnails and fire surface callbacks so movie screens start. They also poll
 * background work by sleeping 100 ms and settling, up to 20 times. New files count as editor
 * output only if their names differ from the three stored ones, and seconds() measures an MP4 by
 * summing its first track's sample durations.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.cmruact.utils.fileinfo.resolver.DownloadsResolver;
import com.belvelia.snapbridge.sb360170.R;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.media.ShadowMediaScanner;

/**
 * The gallery tab's jobs from the app's start, on two photos and a 6 s movie (sync frame every
 * second, a highlight tag) put in the app's storage; the tab is switched to all pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowMediaScanner.class})
public class GalleryJobsTest {
    // Each test drives the app only through this host: launch, tap by visible text, settle posted
    // work, read the top activity and the texts on screen, go back and shut down.
    private final AppHost host = new AppHost();
    // The stored movie's path in the app's folder; tests register shadow frames and metadata under
    // it and read its tags back.
    private File movie;

    // The media info provider is set before the launch so that every player the app creates later
    // gets the 6000 ms duration.
    @Before
    public void setUp() throws Exception {
        // what the phone's decoders tell of any movie or sound (Robolectric has none)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Emptying the folder first leaves it with exactly the three files saved below;
        // importRefusesAFileThatIsNotAJpeg counts 3 entries, and newMovie takes any other name as
        // an editor's output.
        TestMedia.clearAppFolder();
        host.launch();
        host.tap("Agree");
        // The sources are built in a temporary folder; saveImageData gets their bytes and writes
        // the app's own copy under TransferSettings.appDirectory.
        File tmp = Files.createTempDirectory("media").toFile();
        for (String name : new String[]{"DSC_0001.JPG", "DSC_0002.JPG"}) {
            // The host settles after each save so that work posted by one save finishes before the
            // next starts.
            files().saveImageData(settings(name, TransferSettings.ImageSize.NKL_ORI_JPEG),
                    Files.readAllBytes(TestMedia.jpegWithExif(new File(tmp, name), 64, 48, 1).toPath()));
            host.settle();
        }
        // Unlike the photos, the movie is handed over as a source path, and the stored file is
        // expected under the same name in the app's folder.
        files().saveMovieData(TestMedia.mp4WithTags(new File(tmp, "DSC_0003.MP4"), 25).getPath(),
                settings("DSC_0003.MP4", TransferSettings.ImageSize.NKL_ORI_MOVE));
        host.settle();
        movie = new File(TransferSettings.appDirectory, "DSC_0003.MP4");
        // The retriever shadow reports no duration for a path unless one is registered; the trim
        // bar spreads this 6000 ms over its width, which select2To4 relies on.
        ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        host.tapTab(1);
        // "OK" dismisses a dialog the tab shows when it first opens; the spinner change needs a
        // settle before the grid is rebuilt.
        host.tap("OK");
        gallery().mModeSpinner.setSelection(1);
        host.settle();
    }

    @After
    public void tearDown() {
        // Shutting the host down after each test keeps one test's activities from reaching the
        // next.
        host.shutDown();
    }

    // A fresh manager on the application context on every call; tests use it both to store files
    // and to look up image records.
    private static ImageFileManager files() {
        ImageFileManager files = new ImageFileManager();
        files.initialize(RuntimeEnvironment.getApplication());
        return files;
    }

    // Only the name, size and transfer mode are filled in; NKL_MANUAL marks these as manual
    // transfers, so mode 0 ("New") lists none of them.
    private static TransferSettings settings(String name, TransferSettings.ImageSize size) {
        TransferSettings info = new TransferSettings();
        info.lastFileName = name;
        info.imageSize = size;
        info.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
        return info;
    }

    // Valid only while the gallery is the top activity; once the viewer or an editor is open,
    // tests read host.top() instead.
    private GalleryActivity gallery() {
        return (GalleryActivity) host.top();
    }

    // The grid is found in the first child of the gallery's list view.
    private GridView grid() {
        return gallery().mGalleryListView.getChildAt(0).findViewById(R.id.list_grid_view);
    }

    // Names from every group are flattened and then sorted in natural order (sort(null)), so
    // assertions hold whatever grouping or order the gallery uses.
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        for (GalleryGroup group : gallery().galleryItems) {
            for (GalleryItem item : group.images) {
                names.add(item.fileName);
            }
        }
        names.sort(null);
        return names;
    }

    // Scans the adapter with no upper bound, so the name must be listed; the matching index is
    // reused as a child index, which only works while every item up to it has a child view.
    private ImageView thumbnail(String name) {
        int at = 0;
        while (!((GalleryItem) grid().getAdapter().getItem(at)).fileName.equals(name)) {
            at++;
        }
        return grid().getChildAt(at).findViewById(R.id.grid_image);
    }

    /** The grid loads a photo's thumbnail (from its media store row) on its own thread. */
    private void awaitThumbnail(String name) throws InterruptedException {
        // At most 20 polls of 100 ms, about 2 s; on timeout it returns silently and the caller's
        // next assert reports the failure.
        for (int i = 0; i < 20 && !(thumbnail(name).getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            host.settle();
        }
    }

    private void tapThumbnail(String name) {
        thumbnail(name).performClick();
        host.settle();
    }

    // Depth-first search that returns the first view of the given type whose content description
    // equals text; a null text matches any description, including none.
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(String.valueOf(view.getContentDescription())))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The system creates the surface of a movie screen's SurfaceView. */
    private void surfaceCreated(Activity screen) {
        // Robolectric's fake holder only records callbacks, so calling surfaceCreated on each of
        // them stands in for the system; the movie screens start only after this call.
        SurfaceView view = find(screen.getWindow().getDecorView(), SurfaceView.class, null);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        host.settle();
    }

    /** Opens the movie in the viewer, its edit menu, and there an editor. */
    private MediaPlayerActivity openEditor(String entry) {
        // Path to an editor: the thumbnail opens the viewer, gs_edit_btn opens its edit menu, and
        // the entry is tapped by its label.
        tapThumbnail(movie.getName());
        shadowOf(host.top()).clickMenuItem(R.id.gs_edit_btn);
        host.settle();
        host.tap(entry);
        surfaceCreated(host.top());
        return (MediaPlayerActivity) host.top();
    }

    /** Saves in an editor, whose work runs on its own thread. */
    private void save(Activity editor) throws InterruptedException {
        // The action button starts the save on a background thread; polling stops as soon as
        // newMovie() finds a file, or after about 2 s, and the last settle lets the screen react
        // to the save's end.
        shadowOf(editor).clickMenuItem(R.id.gs_action_btn);
        for (int i = 0; i < 20 && newMovie() == null; i++) {
            Thread.sleep(100);
            host.settle();
        }
        host.settle();
    }

    // One full gesture at y = 1: down at from, move to to, up at to, with event times of 0, 10 and
    // 20 ms.
    private static void drag(RangeSeekBar bar, float from, float to) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 1, 0));
    }

    /** Drags the trim bar's thumbs to 2 s and 4 s of the 6 s movie. */
    private static void select2To4(GS4_3GalleryTrimmingActivity trim) {
        // The thumbs are inset by half the bar's height at each end, so the usable width is width
        // − 2·radius. For a 600×40 bar, radius = 20 and width = 560: the left thumb moves from 20
        // to 20 + 560·2/6 ≈ 206.7 (2000 ms), and the right one from 580 to 20 + 560·4/6 ≈ 393.3
        // (4000 ms).
        RangeSeekBar bar = trim.findViewById(R.id.select_seek_bar);
        float radius = bar.getHeight() / 2f;
        float width = bar.getWidth() - 2 * radius;
        drag(bar, radius, radius + width * 2 / 6f);
        drag(bar, radius + width, radius + width * 4 / 6f);
        assertEquals(2000, trim.selectedMin);
        assertEquals(4000, trim.selectedMax);
    }

    /** The file an editor added to the app's storage, if any. */
    private File newMovie() {
        // "DSC_0001.JPG" has 12 characters, so the three stored files fail both tests. Any other
        // name counts as new, and the first one in listing order is returned.
        for (File f : new File(TransferSettings.appDirectory).listFiles()) {
            if (!f.getName().startsWith("DSC_000") || f.getName().length() > 12) {
                return f;
            }
        }
        return null;
    }

    private static double seconds(File file) throws Exception {
        // Sample durations are in timescale units; for example, 75 samples of 1000 at a timescale
        // of 25000 sum to 75000, which gives 3.0 s.
        Track track = MovieCreator.build(new FileDataSourceImpl(file)).getTracks().get(0);
        long sum = 0;
        for (long d : track.getSampleDurations()) {
            sum += d;
        }
        return (double) sum / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void gridListsTheStoredPicturesWithThumbnails() throws Exception {
        assertEquals(List.of("DSC_0001.JPG", "DSC_0002.JPG", "DSC_0003.MP4"), listed());
        // The default thumbnail size gives 3 columns.
        assertEquals(3, grid().getNumColumns());
        awaitThumbnail("DSC_0001.JPG");
        awaitThumbnail("DSC_0002.JPG");
        // Once it has been awaited, the drawable holds a real bitmap and not just the placeholder
        // type.
        assertNotNull(((BitmapDrawable) thumbnail("DSC_0002.JPG").getDrawable()).getBitmap());
        // loading the thumbnails leaves the pictures in place
        assertTrue(new File(TransferSettings.appDirectory, "DSC_0001.JPG").exists());
        assertTrue(new File(TransferSettings.appDirectory, "DSC_0002.JPG").exists());

        // "New" shows the automatic transfers of the last two days only
        gallery().mModeSpinner.setSelection(0);
        host.settle();
        assertEquals(List.of(), listed());
        assertEquals(View.VISIBLE, gallery().mNoneText.getVisibility());
    }

    @Test
    public void largeThumbnailsTakeTwoColumns() {
        // Size menu, then the "Large" choice confirmed with OK; the grid switches to 2 columns and
        // still lists the same 3 files.
        shadowOf(gallery()).clickMenuItem(R.id.menu_gallery_size);
        host.settle();
        host.tap("Large");
        host.tap("OK");
        assertEquals(2, grid().getNumColumns());
        assertEquals(3, listed().size());
    }

    @Test
    public void selectedPhotoIsSharedByItsMediaUri() throws Exception {
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(gallery().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gallery().getPackageManager()).addIntentFilterForActivity(sharer, filter);
        // The thumbnail is read from the photo's media store row, so once it shows, that row
        // exists for the share URI to point at.
        awaitThumbnail("DSC_0002.JPG");
        shadowOf(gallery()).clickMenuItem(R.id.menu_gallery_select);
        host.settle();
        tapThumbnail("DSC_0002.JPG");
        // Selection mode starts from the menu, and tapping a thumbnail then selects it instead of
        // opening it.
        assertTrue(host.texts().contains("1 selected"));

        // The share button is found by its content description.
        find(gallery().getWindow().getDecorView(), View.class, "Share").performClick();

        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a media store URI, and its DATA column must give the stored file's
        // path.
        try (Cursor row = gallery().getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(new File(TransferSettings.appDirectory, "DSC_0002.JPG").getPath(),
                    row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void selectedPhotoIsDeleted() {
        shadowOf(gallery()).clickMenuItem(R.id.menu_gallery_select);
        host.settle();
        tapThumbnail("DSC_0001.JPG");
        host.tap("Delete");
        assertTrue(host.texts().contains("Delete 1 item(s)?"));

        // Confirming the dialog deletes on the spot; no wait is needed before the asserts.
        host.tap("OK");

        assertFalse(new File(TransferSettings.appDirectory, "DSC_0001.JPG").exists());
        assertEquals(List.of("DSC_0002.JPG", "DSC_0003.MP4"), listed());
    }

    /** Delete in the viewer: the file, its record in the image table and its place in the grid go. */
    @Test
    public void viewerDeletesThePhotoShown() throws Exception {
        awaitThumbnail("DSC_0001.JPG");
        tapThumbnail("DSC_0001.JPG");
        // The viewer opened from the thumbnail deletes through its own menu item and asks the same
        // confirmation as the grid.
        shadowOf(host.top()).clickMenuItem(R.id.menu_fullscreen_delete);
        host.settle();
        assertTrue(host.texts().contains("Delete 1 item(s)?"));

        host.tap("OK");
        // the viewer deletes on its own thread, the record last
        for (int i = 0; i < 20 && files().getImageInfoByName(TransferSettings.appDirectory, "DSC_0001.JPG") != null; i++) {
            Thread.sleep(100);
            host.settle();
        }

        assertNull(files().getImageInfoByName(TransferSettings.appDirectory, "DSC_0001.JPG"));
        assertFalse(new File(TransferSettings.appDirectory, "DSC_0001.JPG").exists());
        // Back to the gallery, whose list no longer holds the deleted photo.
        host.back();
        assertEquals(List.of("DSC_0002.JPG", "DSC_0003.MP4"), listed());
    }

    /** Import from the overflow menu; the device's picker answers with the given files. */
    private void importFiles(File picked) {
        // The OK dialog comes before the picker; the picker is checked as ACTION_GET_CONTENT and
        // answered with a ClipData holding one file URI and an empty label.
        shadowOf(gallery()).clickMenuItem(R.id.menu_gallery_import);
        host.tap("OK");
        Intent picker = shadowOf(gallery()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", Uri.fromFile(picked)));
        shadowOf(gallery()).receiveResult(picker, Activity.RESULT_OK, result);
        host.settle();
    }

    @Test
    public void importRefusesAFileThatIsNotAJpeg() throws Exception {
        // An empty temporary .png: the import shows the AM_6012 message and the folder keeps its 3
        // files.
        importFiles(Files.createTempFile("picked", ".png").toFile());

        assertTrue(host.texts().contains(gallery().getString(R.string.AM_6012)));
        assertEquals(3, new File(TransferSettings.appDirectory).list().length);
    }

    @Test
    public void importCopiesAJpegIntoTheGallery() throws Exception {
        // The copy runs in the background, so the test polls until "Copy finished" appears and
        // then dismisses it.
        File picked = TestMedia.jpegWithExif(Files.createTempFile("picked", ".jpg").toFile(), 32, 32, 1);
        importFiles(picked);
        for (int i = 0; i < 20 && !host.texts().contains("Copy finished"); i++) {
            Thread.sleep(100);
            host.settle();
        }
        host.tap("OK");

        // Counting by frequency shows the picked file was listed exactly once, not twice.
        assertEquals(1, Collections.frequency(listed(), picked.getName()));
    }

    @Test
    public void viewerShowsThePhotoInfo() {
        // The viewer overlays the photo's EXIF data from TestMedia; gs_info_btn hides that overlay
        // again.
        tapThumbnail("DSC_0001.JPG");

        assertTrue(host.top() instanceof FullScreenActivity);
        String info = TestMedia.MODEL + ", 4.5mm, f/2.8, 1/250s";
        assertTrue(String.join("\n", host.texts()).contains(info));
        shadowOf(host.top()).clickMenuItem(R.id.gs_info_btn);
        host.settle();
        assertFalse(String.join("\n", host.texts()).contains(info));
    }

    @Test
    public void trimKeepsTheRange() throws Exception {
        GS4_3GalleryTrimmingActivity trim = (GS4_3GalleryTrimmingActivity) openEditor("Trim");
        // select2To4 already asserts 2000 and 4000 ms before the save.
        select2To4(trim);

        save(trim);

        // 2 s to 4 s widened to the sync frames at 2 s and 5 s, the frame at 5 s kept
        assertEquals(3.1, seconds(newMovie()), 0.001);
    }

    @Test
    public void trimCutsTheMiddle() throws Exception {
        GS4_3GalleryTrimmingActivity trim = (GS4_3GalleryTrimmingActivity) openEditor("Trim");
        // Tapping the gallery_trim_keep label switches the trim so that the selected range is cut
        // out and the parts around it are kept.
        host.tap(trim.getString(R.string.gallery_trim_keep));
        select2To4(trim);

        save(trim);

        // 0 s to 2 s (widened to the sync frame at 3 s, kept) and 4 s to the end
        assertEquals(3.1 + 2.0, seconds(newMovie()), 0.001);
    }

    @Test
    public void frameCutSavesAJpegWithTheMoviesExif() throws Exception {
        // Frame times in MediaMetadataRetriever are in microseconds, so the screen's millisecond
        // position is multiplied by 1000; the shadow gives this bitmap only for that exact time.
        MediaPlayerActivity cut = openEditor("Save still image");
        // the frame the phone's decoder gives at the position shown
        ShadowMediaMetadataRetriever.addFrame(movie.getPath(), cut.currentPosition * 1000L,
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));

        save(cut);

        // The still image is saved as .jpg; its 64-pixel width and the movie's date and model must
        // appear in its EXIF.
        assertTrue(newMovie().getName().endsWith(".jpg"));
        ExifInterface exif = new ExifInterface(newMovie().getPath());
        assertEquals(TestMedia.DATE, exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals(TestMedia.MODEL.substring(0, 7), exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("64", exif.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION));
    }

    @Test
    public void tagEditSavesANewTag() throws Exception {
        // mp4WithTags gives the movie one tag; gs_tagedit_btn adds another before the save.
        MediaPlayerActivity edit = openEditor("Edit highlight tags");
        assertEquals(1, edit.loadedPositions.size());
        shadowOf(edit).clickMenuItem(R.id.gs_tagedit_btn);
        host.settle();

        // A fixed 300 ms wait replaces polling, since saving tags writes no new file for newMovie
        // to find.
        shadowOf(edit).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(300);
        host.settle();

        assertEquals(2, MediaFileUtil.readFrameTags(movie.getPath()).size());
    }

    @Test
    public void highlightMovieIsSaved() throws Exception {
        // The highlights movie is a new .MP4 shorter than the 6 s source.
        MediaPlayerActivity highlights = openEditor("Highlights movie");

        save(highlights);

        assertTrue(newMovie().getName().endsWith(".MP4"));
        assertTrue(seconds(newMovie()) < seconds(movie));
    }

    @Test
    public void addSoundPutsAnAudioTrackInTheMovie() throws Exception {
        // The option menu lists the sample tracks; the chosen track's name must show on the screen
        // before the save.
        MediaPlayerActivity add = openEditor("Add music");
        shadowOf(add).clickMenuItem(R.id.action_option_menu);
        host.settle();
        host.tap("Sample Music 01");
        host.tap("OK");
        assertTrue(host.texts().contains("Sample Music 01"));

        save(add);

        // Handlers in track order: the video track comes first and the added sound track second.
        List<String> handlers = new ArrayList<>();
        for (Track track : MovieCreator.build(new FileDataSourceImpl(newMovie())).getTracks()) {
            handlers.add(track.getHandler());
        }
        assertEquals(List.of("vide", "soun"), handlers);
    }

    /** A movie is kept when the app's folder is gone: the move makes the folder again. */
    @Test
    public void aMovieIsSavedWhenTheAppFolderIsMissing() throws Exception {
        // File.delete only removes an empty folder, so the folder is cleared before it is deleted.
        TestMedia.clearAppFolder();
        File folder = new File(TransferSettings.appDirectory);
        assertTrue(folder.delete());
        File source = TestMedia.mp4WithTags(new File(Files.createTempDirectory("media").toFile(), "DSC_0009.MP4"), 25);
        assertTrue(files().saveMovieData(source.getPath(), settings("DSC_0009.MP4", TransferSettings.ImageSize.NKL_ORI_MOVE)));
        assertTrue(new File(folder, "DSC_0009.MP4").exists());
    }

    @Test
    public void highlightMovieWithTooLittleSpaceShowsTheSpaceDialog() throws Exception {
        MediaPlayerActivity highlights = openEditor("Highlights movie");
        // 50 MB free: more than the screen's estimate asks, less than the 100 MB a clip needs
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12800, 12800);

        // A fixed 500 ms wait: no file should appear, so there is nothing to poll for, and the
        // I_5010 space dialog is expected in its place.
        shadowOf(highlights).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(500);
        host.settle();

        assertTrue(host.texts().contains(highlights.getString(R.string.I_5010)));
        assertNull(newMovie());
    }

    /** The viewer's pager, first asked while the list is still empty, counts the pictures that come. */
    @Test
    public void pagerCountsPicturesAddedAfterAnEmptyList() {
        List<GalleryGroup> groups = new ArrayList<>();
        // The adapter gets the same list the test adds to later, with no context; the count of 1
        // shows that it reads the live list.
        GalleryPagerAdapter pager = new GalleryPagerAdapter(null, groups);
        assertEquals(0, pager.getCount());
        groups.add(new GalleryGroup(0, new ArrayList<>(List.of(
                new GalleryItem("DSC_0001.JPG", TransferSettings.appDirectory, 0, 1)))));
        assertEquals(1, pager.getCount());
    }

    @Test
    public void aDownloadsFileWithAPathIdResolves() {
        // A "raw:" document id holds a file path, and the resolver takes the display name from
        // that path.
        Uri uri = DocumentsContract.buildDocumentUri(
                "com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/picked.jpg");
        assertEquals("picked.jpg", new DownloadsResolver(gallery(), uri).resolve().displayName);
    }

    /** A movie the phone cannot open closes its player, which then starts nothing. */
    @Test
    public void aMovieThatCannotBeOpenedClosesItsPlayer() throws Exception {
        // The player's data source throws IOException for this path, and ASSERT makes any call out
        // of the player's state fail. Reaching the asserts therefore shows that no start was
        // tried.
        ShadowMediaPlayer.addException(DataSource.toDataSource(movie.getPath()), new IOException("unreadable"));
        // a call the player does not take in its state fails, as it throws on a phone
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // setup() runs create, start and resume with the PATH and NAME extras; the player opens
        // the movie only once its surface exists.
        ActivityController<GS2_2MGalleryMoviePreviewActivity> player = Robolectric.buildActivity(GS2_2MGalleryMoviePreviewActivity.class,
                new Intent().putExtra("PATH", movie.getPath()).putExtra("NAME", movie.getName())).setup();

        surfaceCreated(player.get());

        assertTrue(player.get().isFinishing());
        // The controller is taken through pause, stop and destroy so that the finished screen is
        // torn down.
        player.pause().stop().destroy();
    }
}
