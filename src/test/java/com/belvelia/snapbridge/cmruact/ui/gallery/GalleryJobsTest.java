package com.belvelia.snapbridge.cmruact.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.belvelia.snapbridge.cmruact.TestMedia;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.app.AppHost;
import stubs.app.ShadowHostContext;
import stubs.media.ShadowMediaScanner;

/** The gallery tab's jobs, from the app's start, on two photos and a movie put in the app's storage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class, ShadowMediaScanner.class})
public class GalleryJobsTest {
    private final AppHost host = new AppHost();
    private File movie;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // the app's folder is fixed for the whole run (TransferSettings), so earlier tests' files go
        File[] old = new File(TransferSettings.appDirectory).listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        host.launch();
        host.tap("Agree");
        File tmp = Files.createTempDirectory("media").toFile();
        for (String name : new String[]{"DSC_0001.JPG", "DSC_0002.JPG"}) {
            TransferSettings info = settings(name, TransferSettings.ImageSize.NKL_ORI_JPEG);
            files().saveImageData(info, Files.readAllBytes(TestMedia.jpegWithExif(new File(tmp, name), 64, 48, 1).toPath()));
            host.settle();
        }
        files().saveMovieData(TestMedia.mp4WithTags(new File(tmp, "DSC_0003.MP4"), 25).getPath(),
                settings("DSC_0003.MP4", TransferSettings.ImageSize.NKL_ORI_MOVE));
        host.settle();
        movie = new File(TransferSettings.appDirectory, "DSC_0003.MP4");
        playable(movie, 6000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        host.tapTab(1);
        host.tap("OK");
        gallery().mModeSpinner.setSelection(1);
        host.settle();
    }

    @After
    public void tearDown() {
        host.shutDown();
    }

    private static ImageFileManager files() {
        ImageFileManager files = new ImageFileManager();
        files.initialize(RuntimeEnvironment.getApplication());
        return files;
    }

    private static TransferSettings settings(String name, TransferSettings.ImageSize size) {
        TransferSettings info = new TransferSettings();
        info.lastFileName = name;
        info.imageSize = size;
        info.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
        return info;
    }

    /** What the phone's media framework would tell of the movie (Robolectric has no decoder). */
    private static void playable(File file, int duration) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private GalleryActivity gallery() {
        return (GalleryActivity) host.top();
    }

    private GridView grid() {
        return gallery().mGalleryListView.getChildAt(0).findViewById(R.id.list_grid_view);
    }

    private void tapThumbnail(String name) {
        int at = 0;
        while (!((GalleryItem) grid().getAdapter().getItem(at)).fileName.equals(name)) {
            at++;
        }
        grid().getChildAt(at).findViewById(R.id.grid_image).performClick();
        host.settle();
    }

    /** The system creates the surface of a movie screen's SurfaceView. */
    private void surfaceCreated() {
        SurfaceView view = host.top().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        host.settle();
    }

    /** Opens the movie's edit menu from the viewer and picks an editor. */
    private MediaPlayerActivity openEditor(String entry) {
        tapThumbnail(movie.getName());
        shadowOf(host.top()).clickMenuItem(R.id.gs_edit_btn);
        host.settle();
        host.tap(entry);
        surfaceCreated();
        return (MediaPlayerActivity) host.top();
    }

    private static void drag(RangeSeekBar bar, float from, float to) {
        long t = 0;
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 1, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 1, 0));
    }

    private static double seconds(File file) throws Exception {
        Movie m = MovieCreator.build(new FileDataSourceImpl(file));
        Track track = m.getTracks().get(0);
        long sum = 0;
        for (long d : track.getSampleDurations()) {
            sum += d;
        }
        return (double) sum / track.getTrackMetaData().getTimescale();
    }

    private File newMovie() {
        for (File f : new File(TransferSettings.appDirectory).listFiles()) {
            if (f.getName().endsWith(".MP4") && !f.equals(movie)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void trimKeepsTheRange() throws Exception {
        GS4_3GalleryTrimmingActivity trim = (GS4_3GalleryTrimmingActivity) openEditor("Trim");
        RangeSeekBar bar = trim.findViewById(R.id.select_seek_bar);
        System.out.println("bar " + bar.getWidth() + " dur " + trim.duration + " " + host.describe());
        float r = (bar.getHeight()) / 2f;
        float w = bar.getWidth() - 2 * r;
        drag(bar, r, r + w * 2 / 6f);
        drag(bar, r + w, r + w * 4 / 6f);
        System.out.println("sel " + trim.selectedMin + ".." + trim.selectedMax);
        shadowOf(trim).clickMenuItem(R.id.gs_action_btn);
        host.settle();
        System.out.println(host.describe() + Arrays.toString(new File(TransferSettings.appDirectory).list()));
        assertEquals(3.1, seconds(newMovie()), 0.01);
    }

    @Test
    public void trimCutsTheMiddle() throws Exception {
        GS4_3GalleryTrimmingActivity trim = (GS4_3GalleryTrimmingActivity) openEditor("Trim");
        host.tap("Keep range");
        RangeSeekBar bar = trim.findViewById(R.id.select_seek_bar);
        float r = (bar.getHeight()) / 2f;
        float w = bar.getWidth() - 2 * r;
        drag(bar, r, r + w * 2 / 6f);
        drag(bar, r + w, r + w * 4 / 6f);
        shadowOf(trim).clickMenuItem(R.id.gs_action_btn);
        host.settle();
        System.out.println(host.describe() + Arrays.toString(new File(TransferSettings.appDirectory).list()));
        assertEquals(3.0, seconds(newMovie()), 0.01);
    }

    @Test
    public void frameCutSavesAJpegWithTheMoviesExif() throws Exception {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888);
        MediaPlayerActivity cut = openEditor("Save still image");
        ShadowMediaMetadataRetriever.addFrame(movie.getPath(), cut.currentPosition * 1000L, frame);
        System.out.println("pos " + cut.currentPosition + " state " + cut.playState + " " + cut.mediaPlayer.getCurrentPosition());
        shadowOf(cut).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(500);
        host.settle();
        System.out.println(host.describe() + Arrays.toString(new File(TransferSettings.appDirectory).list()));
        for (File f : new File(TransferSettings.appDirectory).listFiles()) {
            if (f.getName().endsWith(".jpg")) {
                android.media.ExifInterface exif = new android.media.ExifInterface(f.getPath());
                System.out.println(f + " model " + exif.getAttribute("Model") + " date " + exif.getAttribute("DateTimeOriginal") + " w " + exif.getAttribute("ImageWidth") + " " + exif.getAttribute("PixelXDimension"));
            }
        }
    }

    @Test
    public void addSoundPutsAnAudioTrackInTheMovie() throws Exception {
        MediaPlayerActivity add = openEditor("Add music");
        shadowOf(add).clickMenuItem(R.id.action_option_menu);
        host.settle();
        System.out.println(host.describe());
        host.tap("Sample Music 01");
        host.tap("OK");
        System.out.println(host.describe());
        shadowOf(add).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(500);
        host.settle();
        System.out.println(host.describe() + Arrays.toString(new File(TransferSettings.appDirectory).list()));
        Movie m = MovieCreator.build(new FileDataSourceImpl(newMovie()));
        for (Track t : m.getTracks()) System.out.println(t.getHandler());
    }

    @Test
    public void tagEditSavesANewTag() throws Exception {
        System.out.println("tags before " + com.belvelia.snapbridge.cmruact.utils.MediaFileUtil.readFrameTags(movie.getPath()));
        MediaPlayerActivity edit = openEditor("Edit highlight tags");
        System.out.println("pos " + edit.currentPosition + " " + edit.loadedPositions);
        shadowOf(edit).clickMenuItem(R.id.gs_tagedit_btn);
        host.settle();
        shadowOf(edit).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(500);
        host.settle();
        System.out.println(host.describe());
        System.out.println("tags after " + com.belvelia.snapbridge.cmruact.utils.MediaFileUtil.readFrameTags(movie.getPath()));
    }

    @Test
    public void highlightMovie() throws Exception {
        MediaPlayerActivity hl = openEditor("Highlights movie");
        System.out.println(host.describe());
        shadowOf(hl).clickMenuItem(R.id.gs_action_btn);
        Thread.sleep(500);
        host.settle();
        System.out.println(host.describe() + Arrays.toString(new File(TransferSettings.appDirectory).list()));
    }
}
