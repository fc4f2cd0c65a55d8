/*
 * Shows one gallery item as a pager page. After the first layout pass, it loads the item's bitmap
 * on a background thread, fits and centres it, and then lets the user drag, pinch and double-tap
 * to zoom plain images, while taps on videos and 360 items open preview screens. Every gesture
 * path rebuilds the shared imageMatrix, then runs clampTranslation followed by centerImage before
 * applying the matrix, and savedMatrix keeps the state from the start of the gesture. The host
 * activity must implement PageHost, which supplies the items, the bitmaps and the callbacks. The
 * static swipeLocked and stopState fields on FullScreenActivity are shared by all pages to hold
 * pager swiping until enough pages are laid out.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.camera.NkLDetailImageActivity;
import com.belvelia.snapbridge.cmruact.ui.camera.NkLLikeFullScreenActivity;
import com.belvelia.snapbridge.cmruact.ui.common.ImageViewerActivity;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.ui.etc.PhotoInfoLines;
import com.belvelia.snapbridge.cmruact.ui.pickout.CW2_3PickOutImgTrans360ImgPreviewActivity;
import com.belvelia.snapbridge.cmruact.ui.pickout.CW2_3PickOutImgTransMoviePreviewActivity;
import com.belvelia.snapbridge.cmruact.ui.pickout.ImageBuffer;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.IOException;

public final class ImagePageFragment extends android.support.v4.app.Fragment {
    private ImageView imageView;
    /**
     * Touch state: 0 is idle, 1 is a one-finger drag and 2 is a pinch (set by scaleListener). A
     * drag only moves the image in state 1, so once a pinch starts, dragging stops until the pinch
     * ends.
     */
    private int touchState = 0;
    /**
     * Bitmap size in pixels, set by the background load. clampTranslation and centerImage map it
     * through imageMatrix to get the on-screen rectangle, and it stays 0,0 until a bitmap loads.
     */
    private PointF imageSize = new PointF();
    /**
     * Screen point of the first finger at ACTION_DOWN. Moves are measured from here against
     * savedMatrix, not from the previous move.
     */
    private PointF lastTouch = new PointF();
    /**
     * Fit-to-view scale, min(viewWidth/bitmapWidth, viewHeight/bitmapHeight), or 1 when no bitmap
     * loaded. It is the pinch floor, the double-tap reset target and the value compared to decide
     * whether the pager may swipe.
     */
    private float minScale;
    private Matrix imageMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken when a drag or pinch begins and after a double tap. Drag and
     * pinch steps start again from it each event, so offsets do not pile up.
     */
    private Matrix savedMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float scaleBase = 0.0f;
    private Bitmap bitmap;
    public TextView infoText;
    public ImageView videoIcon;
    public ImageView icon360;
    /**
     * Not assigned in this class. While it is null, onTouch leaves pager interception alone, and a
     * tap on a non-plain item does nothing beyond the default handling.
     */
    ViewPager viewPager;
    /**
     * Item kind chosen in onCreateView or updateIcons: 0 is a 360 image, 1 a 360 video, 2 a plain
     * image and 3 a plain video. Only mode 2 zooms; every other mode opens a preview on single
     * tap.
     */
    public int mode;
    public View bottomBar;
    /**
     * Last value passed to setInfoVisible. isBarAndInfoShown needs it to be true before the info
     * text can show.
     */
    public boolean infoVisible;
    /**
     * Set by clampTranslation only when it had to pin the horizontal offset; vertical clamping
     * leaves it unchanged.
     */
    private boolean boundsClamped = false;
    /**
     * True once the background load returned no bitmap and the placeholder drawable was shown
     * instead.
     */
    public boolean imageLoadFailed = false;

    // Last translation while scaling; restored when the maximum scale is reached.
    private float transX = 15.0f;
    /**
     * Both start at 15 and are overwritten at the end of every onScale pass, so the start values
     * only apply if the very first pinch step already goes past the maximum scale.
     */
    private float transY = 15.0f;

    public int pageIndex;

    /**
     * Stores the page index in the fragment arguments, which Android keeps when it recreates the
     * fragment. onCreateView reads it back from there rather than from a field.
     */
    public static ImagePageFragment newInstance(final int pageIndex) {
        final ImagePageFragment f = new ImagePageFragment();
        final Bundle args = new Bundle();
        args.putInt("pageIndex", pageIndex);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the page. It picks the layout by host type, sets the icons and mode from the item,
     * creates the gesture detectors and defers the bitmap load to the first global layout, because
     * the view's width and height are still zero at this point and minScale depends on them.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Every newly created page relocks swiping; only onPostExecute clears the lock, once
        // stopState reaches its threshold.
        FullScreenActivity.swipeLocked = true;

        final int layoutId;
        if ((this.getActivity() instanceof FullScreenActivity)) {
            layoutId = R.layout.fragment_fullscreen_gs;
        } else {
            layoutId = R.layout.fragment_fullscreen;
        }
        final View layout = inflater.inflate(layoutId, null);
        this.imageView = (ImageView) layout.findViewById(R.id.fullscreen_image);
        this.videoIcon = (ImageView) layout.findViewById(R.id.fullscreen_video_icon);
        this.infoText = (TextView) layout.findViewById(R.id.fullscreen_info);
        this.infoText.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);
        this.icon360 = (ImageView) layout.findViewById(R.id.fullscreen_360_icon);
        this.bottomBar = layout.findViewById(R.id.fragment_fullscreen_parts_bottom);

        // Needs arguments written by newInstance; a fragment built any other way has none here.
        this.pageIndex = this.getArguments().getInt("pageIndex");

        // The host activity must implement PageHost, or this cast throws. The item may be null,
        // and every branch below checks for that.
        final GalleryItem item = ((PageHost) getActivity()).getPageItem(this.pageIndex);

        if (((PageHost) getActivity()).processNextRequest()) {
            this.infoText.setVisibility(View.VISIBLE);
        } else {
            this.infoText.setVisibility(View.INVISIBLE);
        }
        // The like-screen host decides 360-ness through PageHost.is360Page. The other hosts read
        // the tag from the media file itself.
        if ((this.getActivity() instanceof NkLLikeFullScreenActivity)) {
            this.updateIcons(item);
        } else {
            if ((item != null) && (item.mediaType == 3)) {
                // Video, not like-type
                this.videoIcon.setVisibility(View.VISIBLE);
                final String path = item.folderPath + "/" + item.fileName;
                // The file-based check decides between the 360 video icon (mode 1) and the plain
                // video icon (mode 3).
                final boolean isSpherical = MediaFileUtil.checkSpecialTag(path);
                if (isSpherical) {
                    // 360 video
                    this.icon360.setImageResource(R.drawable.gs_9_ac_2);
                    this.mode = 1;
                } else {
                    // Non-360 video
                    this.icon360.setImageResource(R.drawable.gs_9);
                    this.mode = 3;
                }
                this.icon360.setVisibility(View.VISIBLE);
            } else if ((item != null) && MediaFileUtil.checkSpecialTagInJpeg(item.folderPath + "/" + item.fileName)) {
                // Image, 360
                this.videoIcon.setVisibility(View.VISIBLE);
                this.icon360.setImageResource(R.drawable.gs_9_ac_1);
                this.icon360.setVisibility(View.VISIBLE);
                this.mode = 0;
            } else {
                // Image, non-360
                this.videoIcon.setVisibility(View.INVISIBLE);
                this.icon360.setVisibility(View.INVISIBLE);
                this.mode = 2;
            }
        }

        // The listeners are field initialisers, so they already exist when the detectors are built
        // here.
        this.scaleDetector = new ScaleGestureDetector(this.getActivity(), this.scaleListener);
        this.gestureDetector = new GestureDetector(this.getActivity(), this.gestureListener);

        // Runs once the image view has real dimensions, so minScale and centering can use getWidth
        // and getHeight.
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public final void onGlobalLayout() {
                if (ImagePageFragment.this.imageView == null) {
                    return;
                }
                // The listener removes itself before starting the load, so each view triggers only
                // one load. Before API 16 the method has the older name.
                if (Build.VERSION.SDK_INT < 16) {
                    ImagePageFragment.this.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ImagePageFragment.this.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected final Void doInBackground(final Void... params) {

                        // The page may be detached or its view destroyed by the time this runs, so
                        // the activity and view are checked again on the worker thread.
                        final Activity activity = ImagePageFragment.this.getActivity();
                        if ((activity == null)
                                || (ImagePageFragment.this.imageView == null)
                                || (activity.isDestroyed())) {
                            return null;
                        }
                        final PageHost pageHost = (PageHost) activity;
                        final GalleryItem item = pageHost.getPageItem(ImagePageFragment.this.pageIndex);

                        if (item != null) {
                            // PageHost.loadBitmap is called on the background thread.
                            Bitmap b = pageHost.loadBitmap(item);
                            final String path = item.folderPath + "/" + item.fileName;

                            // Read EXIF orientation tag and rotate the bitmap if needed
                            if ((activity instanceof FullScreenActivity)
                                    || (activity instanceof NkLDetailImageActivity)) {
                                // Only these two host types apply EXIF rotation; the other hosts
                                // show the bitmap as loaded.
                                final int angle = readExifRotation(path);
                                if ((angle != 0) && (b != null)) {
                                    final Matrix mat = new Matrix();
                                    final int w = b.getWidth();
                                    final int h = b.getHeight();
                                    mat.postRotate(angle);
                                    try {
                                        // Rotating by 90 or 270 degrees swaps the dimensions, for
                                        // example 4000x3000 becomes 3000x4000, which is why
                                        // minScale and imageSize below read the rotated bitmap. On
                                        // OutOfMemoryError the unrotated bitmap is kept.
                                        b = Bitmap.createBitmap(b, 0, 0, w, h, mat, true);
                                    } catch (final OutOfMemoryError e) {
                                        Log.getStackTraceString(e);
                                    }
                                }
                            }

                            // With no bitmap, the bitmap field stays null and imageSize stays
                            // unset, so onPostExecute shows the placeholder.
                            if (b == null) {
                                minScale = 1;
                            } else {
                                // Example: a 1080x1920 view with a 4000x3000 bitmap gives
                                // min(0.27, 0.64) = 0.27, so the width fills the view.
                                minScale = (ImagePageFragment.this.imageView == null) ? 0
                                        : Math.min((float) ImagePageFragment.this.imageView.getWidth() / b.getWidth(),
                                        (float) ImagePageFragment.this.imageView.getHeight() / b.getHeight());

                                imageSize.set(b.getWidth(), b.getHeight());
                                bitmap = b;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected final void onPostExecute(final Void bitmap) {

                        final Activity activity = ImagePageFragment.this.getActivity();
                        final boolean isLikeScreen = (activity instanceof NkLLikeFullScreenActivity);

                        // The same detached-or-destroyed check as the worker thread, repeated on
                        // the UI thread before any view is touched.
                        if ((activity == null)
                                || (ImagePageFragment.this.imageView == null)
                                || (activity.isDestroyed())) {
                            return;
                        }

                        // The like-screen progress is hidden before the bitmap check, so it also
                        // goes away when loading failed.
                        if (isLikeScreen) {
                            ((NkLLikeFullScreenActivity) activity).hideProgressSilently();
                        }
                        if (ImagePageFragment.this.bitmap != null) {

                            // On a freshly created page imageMatrix is still the identity, so
                            // after this it scales both axes by exactly minScale.
                            imageMatrix.postScale(minScale, minScale);
                            ImagePageFragment.this.imageView.setImageBitmap(ImagePageFragment.this.bitmap);

                            // Center the fitted image
                            final float[] v = new float[9];
                            imageMatrix.getValues(v);
                            // Continuing the example, the fitted image is 1080x810 in a 1080x1920
                            // view, so centerImage leaves x alone, sets y to (1920 - 810) / 2 =
                            // 555 and returns true.
                            if (centerImage(v)) {
                                imageMatrix.setValues(v);
                                // Static counter shared by all pages. It counts laid-out pages
                                // whose fitted image needed centering.
                                FullScreenActivity.stopState++;
                                new StringBuilder(" PagerFragment Num:")
                                        .append(FullScreenActivity.stopState);
                                // The pending index comes only from ImageViewerActivity hosts, and
                                // the item count comes from whichever host type matches. For any
                                // other host both stay 0.
                                int pandingCount = 0;
                                if (activity instanceof ImageViewerActivity) {
                                    pandingCount = ((ImageViewerActivity) activity).pageIndex;
                                }
                                int maxCount = 0;
                                if (activity instanceof FullScreenActivity) {
                                    maxCount = ((FullScreenActivity) activity).getSavedGalleryMode();
                                } else if (isLikeScreen) {
                                    maxCount = ((NkLLikeFullScreenActivity) activity).totalCount;
                                } else if (activity instanceof NkLDetailImageActivity) {
                                    maxCount = ((NkLDetailImageActivity) activity).imageCount;
                                }
                                // Unlock swiping after two laid-out pages, or three when the
                                // pending page is not the last one
                                if ((pandingCount == 0) || ((maxCount - 1) == pandingCount)) {
                                    // Example with maxCount 10: pandingCount 0 or 9 unlocks at
                                    // stopState 2, while pandingCount 4 needs stopState 3.
                                    if (FullScreenActivity.stopState >= 2) {
                                        FullScreenActivity.swipeLocked = false;
                                    }
                                } else {
                                    if (FullScreenActivity.stopState >= 3) {
                                        FullScreenActivity.swipeLocked = false;
                                    }
                                }
                            }
                            // Applied whether or not centering changed anything, so the fitted
                            // scale always reaches the view.
                            ImagePageFragment.this.imageView.setImageMatrix(imageMatrix);
                            // The info text is refreshed only after the image is in place, using
                            // the host's current flag.
                            setInfoVisible(((PageHost) activity).processNextRequest());
                        } else {
                            // On failure the placeholder is centred without scaling, and the view
                            // is still re-enabled below so taps work.
                            ImagePageFragment.this.imageView.setImageResource(R.drawable.gs_2);
                            ImagePageFragment.this.imageView.setScaleType(ImageView.ScaleType.CENTER);
                            ImagePageFragment.this.imageLoadFailed = true;
                        }
                        if (ImagePageFragment.this.imageView != null) {
                            ImagePageFragment.this.imageView.setEnabled(true);
                        }
                    }

                    @Override
                    protected final void onPreExecute() {
                        // Disabled while loading. onTouch returns isEnabled, so touches during the
                        // load are not consumed.
                        if (ImagePageFragment.this.imageView != null) {
                            ImagePageFragment.this.imageView.setEnabled(false);
                        }
                    }

                };

                final Activity activity = ImagePageFragment.this.getActivity();
                if ((activity != null)
                        && (ImagePageFragment.this.imageView != null)
                        && (!activity.isDestroyed())) {
                    // NkLDetailImageActivity hosts use plain execute, which runs tasks one after
                    // another. The other hosts use the thread pool, so neighbouring pages load in
                    // parallel.
                    if ((activity instanceof NkLDetailImageActivity)) {
                        task.execute();
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        this.imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] v = new float[9];
                {
                    int pointers = event.getPointerCount();
                    // ACTION_MASK strips the pointer index, so a second finger's down and up
                    // arrive as other actions and fall through this switch.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: // first finger down only
                            // A drag only starts when idle with one finger, so a touch that begins
                            // as a pinch never becomes a drag.
                            if ((touchState == 0) && (pointers == 1)) {
                                touchState = 1;
                                lastTouch.set(event.getX(), event.getY());
                                savedMatrix.set(imageMatrix);
                            }
                            break;

                        case MotionEvent.ACTION_UP: // first finger lifted
                            if (touchState == 1) {
                                touchState = 0;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE: // first finger drag
                            if (touchState == 1) {
                                // Each move recomputes from the down-time matrix. For example,
                                // down at (100,200) and now at (160,180) gives a translate of
                                // (60,-20) from savedMatrix.
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postTranslate(
                                        event.getX() - lastTouch.x, event.getY() - lastTouch.y);

                                // Clamping runs before centering: clamping pins edges to the view,
                                // and centering then overrides any axis where the image is smaller
                                // than the view.
                                imageMatrix.getValues(v);
                                if (clampTranslation(v)) {
                                    imageMatrix.setValues(v);
                                }
                                imageMatrix.getValues(v);
                                if (centerImage(v)) {
                                    imageMatrix.setValues(v);
                                }
                                imageView.setImageMatrix(imageMatrix);
                            }
                            break;
                    }

                    // Determine if we should scale
                    if (pointers >= 2) {
                        // The scale detector only sees events while two or more fingers are down.
                        scaleDetector.onTouchEvent(event);
                    }
                }

                // Let the pager swipe only while the image is at its fitted scale.
                if (viewPager != null) {
                    final float[] matrix = new float[9];
                    imageMatrix.getValues(matrix);

                    // matrix[0] is scale factor of X-axis and matrix[4] is Y-axis
                    if ((Float.compare(matrix[0], minScale) == 0) && (Float.compare(matrix[4], minScale) == 0)) {
                        viewPager.requestDisallowInterceptTouchEvent(false);
                    } else {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }
                }

                // Every event reaches the tap detector regardless of touch state, so taps and
                // double taps are recognised during drags too.
                gestureDetector.onTouchEvent(event);

                // Returning false while the view is disabled means the rest of that gesture is not
                // delivered here.
                return imageView.isEnabled();
            }
        });
        return layout;
    }

    /**
     * True only when the action bar exists, is currently showing and the last setInfoVisible call
     * passed true.
     */
    private boolean isBarAndInfoShown() {
        final ActionBar actionBar = this.getActivity().getActionBar();
        if ((actionBar == null) || (!actionBar.isShowing()) || (!this.infoVisible)) {
            return false;
        }
        return true;
    }

    /**
     * The request codes match the startActivityForResult calls in onSingleTapConfirmed: 1001 to
     * 1003 come from the local gallery previews, and 1004 and 1005 from the like-screen previews.
     * Each pair of result code and extra maps to one PageHost callback or a dialog.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1001: // fall through
            case 1002: // fall through
            case 1003: // fall through
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final String action = data.getExtras().getString("action");
                        if ((action != null) && action.equals("delete")) {
                            ((PageHost) this.getActivity()).hasLocationPermission();
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        final String check = data.getExtras().getString("result");
                        if ((check != null) && check.equals("gs73")) {
                            // Pending fragment transactions are run first, so the warning dialog
                            // is added after them.
                            getFragmentManager().executePendingTransactions();
                            GalleryDialogs.showWarningDialog(this.getActivity(),
                                    GalleryDialogs.createReturnToGalleryListener(this.getActivity()));
                        }
                    }
                }
                break;
            case 1004: // fall through
            case 1005: // fall through
                if (resultCode == Activity.RESULT_OK) {
                    final String action = data.getExtras().getString("action");
                    if ((action != null) && action.equals("finish")) {
                        ((PageHost) this.getActivity()).proceedWithLocation();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same icon and mode mapping as in onCreateView, except that both the video and image 360
     * checks ask PageHost.is360Page with the item's own index instead of reading file tags.
     */
    public final void updateIcons(final GalleryItem item) {
        if ((item != null) && (item.mediaType == 3)) {
            // Video (like-type)
            this.videoIcon.setVisibility(View.VISIBLE);
            if (((PageHost) this.getActivity()).is360Page(item.index)) {
                // 360
                this.icon360.setImageResource(R.drawable.gs_9_ac_2);
                this.mode = 1;
            } else {
                // non-360
                this.icon360.setImageResource(R.drawable.gs_9);
                this.mode = 3;
            }
            this.icon360.setVisibility(View.VISIBLE);
        } else if ((item != null) && (((PageHost) this.getActivity()).is360Page(item.index))) {
            // Full spherical image file (Like-type)
            this.videoIcon.setVisibility(View.VISIBLE);
            this.icon360.setImageResource(R.drawable.gs_9_ac_1);
            this.icon360.setVisibility(View.VISIBLE);
            this.mode = 0;
        } else {
            // Other items (like-type)
            this.videoIcon.setVisibility(View.INVISIBLE);
            this.icon360.setVisibility(View.INVISIBLE);
            this.mode = 2;
        }
    }

    /**
     * Double tap only acts in mode 2 (plain image). It toggles between the fitted scale and a zoom
     * around the tap point, then applies and saves the result.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public final boolean onDoubleTap(final MotionEvent e) {
            if ((ImagePageFragment.this.mode != 1) && (ImagePageFragment.this.mode != 3)
                    && (ImagePageFragment.this.mode != 0)) {
                float[] matrix = new float[9];
                imageMatrix.getValues(matrix);
                // Writing the scale entries directly leaves the old translation in place. The
                // clamp and centre passes below correct it.
                if (matrix[0] > minScale) {
                    matrix[0] = minScale;
                    matrix[4] = minScale;
                    imageMatrix.setValues(matrix);
                } else {
                    // Set magnification to twice
                    float scaleFactor = 2f;
                    // Doubling around the tap point keeps that point fixed. Example: minScale 0.27
                    // becomes 0.54, and minScale 0.2 becomes 0.4, which the check below raises to
                    // 0.5.
                    imageMatrix.postScale(scaleFactor, scaleFactor, e.getX(), e.getY());
                    imageMatrix.getValues(matrix);

                    // Adjust scale factor if it is smaller than 0.5f
                    if (matrix[0] < 0.5f) {
                        matrix[0] = 0.5f;
                        matrix[4] = 0.5f;
                        imageMatrix.setValues(matrix);
                    }
                }
                imageMatrix.getValues(matrix);
                if (clampTranslation(matrix)) {
                    imageMatrix.setValues(matrix);
                }
                imageMatrix.getValues(matrix);
                if (centerImage(matrix)) {
                    imageMatrix.setValues(matrix);
                }
                imageView.setImageMatrix(imageMatrix);
                // Saved so the next drag starts from the double-tap result and not from the state
                // before it.
                savedMatrix.set(imageMatrix);

                return super.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public final boolean onSingleTapConfirmed(final MotionEvent e) {
            if ((ImagePageFragment.this.mode != 2)) {

                if (ImagePageFragment.this.viewPager == null) {
                    return super.onSingleTapConfirmed(e);
                }

                final int index = ImagePageFragment.this.viewPager.getCurrentItem();
                final GalleryItem item = ((PageHost) ImagePageFragment.this.getActivity()).getPageItem(index);

                if ((ImagePageFragment.this.getActivity() instanceof NkLLikeFullScreenActivity)) {
                    // Like-screen items
                    if ((item != null) && (item.mediaType == 3)) {

                        // Without camera or movie details the tap is consumed and nothing opens.
                        if ((item.cameraInfo == null) || (item.movieInfo == null)) {
                            // Item details not available
                            return true;
                        }
                        // Movie
                        final Intent intentCW2 = new Intent(ImagePageFragment.this.getActivity().getApplicationContext(),
                                CW2_3PickOutImgTransMoviePreviewActivity.class);
                        intentCW2.putExtra("MOVIE_360_ID", item.cameraItemId);
                        intentCW2.putExtra("MOVIE_360_NAME", item.cameraInfo.label);
                        intentCW2.putExtra("MOVIE_360_INFO",
                                PhotoInfoLines.formatCameraLine(item.cameraInfo, ImagePageFragment.this.getActivity().getApplicationContext()));
                        intentCW2.putExtra("IS_MOVIE_360", ((PageHost) ImagePageFragment.this.getActivity()).is360Page(item.index));
                        ImagePageFragment.this.startActivityForResult(intentCW2, 1004);
                    } else {
                        if (item != null && ((PageHost) ImagePageFragment.this.getActivity()).is360Page(item.index)) {

                            if ((item.cameraInfo == null) || (item.movieInfo == null)) {
                                // Item details not available
                                return true;
                            }
                            final Intent intentCW2 = new Intent(ImagePageFragment.this.getActivity().getApplicationContext(),
                                    CW2_3PickOutImgTrans360ImgPreviewActivity.class);
                            intentCW2.putExtra("IMAGE_360_ID", item.cameraItemId);
                            intentCW2.putExtra("IMAGE_360_NAME", item.cameraInfo.label);

                            // The 360 image preview receives the item's movieInfo data wrapped in
                            // an ImageBuffer, plus this page's index.
                            final ImageBuffer imageBuffer = new ImageBuffer();
                            imageBuffer.data = item.movieInfo.data;

                            intentCW2.putExtra("IMAGE_360_INDEX", ImagePageFragment.this.pageIndex);
                            intentCW2.putExtra("IMAGE_360_JPEG", imageBuffer);
                            intentCW2.putExtra("IMAGE_360_INFO",
                                    PhotoInfoLines.formatCameraInfo(item.cameraInfo, ImagePageFragment.this.getActivity().getApplicationContext()));
                            ImagePageFragment.this.startActivityForResult(intentCW2, 1005);
                        }
                        // Non-video like-screen taps always return the default result, whether or
                        // not a preview was started.
                        return super.onSingleTapConfirmed(e);
                    }
                } else if (item != null && item.mediaType == 3) {
                    // Movie in the local gallery
                    final EditMenuFragment editMenuFragment = EditMenuFragment.getInstance();
                    if ((editMenuFragment != null) && editMenuFragment.isVisible()) {
                        editMenuFragment.dismiss();
                    }
                    final String fullPath = item.folderPath + "/" + item.fileName;

                    // 360 movies open without an existence check; plain movies only open when the
                    // file exists on disk.
                    if (MediaFileUtil.checkSpecialTag(fullPath)) {
                        // 360 movie
                        Intent i = new Intent(ImagePageFragment.this.getActivity().getApplicationContext(),
                                GS2_2MGallery360MoviePreviewActivity.class);
                        i.putExtra("PATH", fullPath);
                        i.putExtra("NAME", item.fileName);
                        i.putExtra("INFO",
                                ((PageHost) ImagePageFragment.this.getActivity()).processNextRequest());
                        ImagePageFragment.this.startActivityForResult(i, 1002);
                    } else {
                        // Check if file exists or not
                        final File imageFile = new File(fullPath);
                        if (!imageFile.exists()) {
                            return super.onSingleTapConfirmed(e);
                        }
                        Intent i = new Intent(ImagePageFragment.this.getActivity().getApplicationContext(),
                                GS2_2MGalleryMoviePreviewActivity.class);
                        i.putExtra("PATH", fullPath);
                        i.putExtra("NAME", item.fileName);
                        i.putExtra("INFO",
                                ((PageHost) ImagePageFragment.this.getActivity()).processNextRequest());
                        ImagePageFragment.this.startActivityForResult(i, 1003);
                    }

                } else {
                    // For a non-video item, only a JPEG carrying the 360 tag opens a preview;
                    // other images fall through.
                    if (item == null) {
                        return super.onSingleTapConfirmed(e);
                    }
                    if (!MediaFileUtil.checkSpecialTagInJpeg(item.folderPath + "/" + item.fileName)) {
                        return super.onSingleTapConfirmed(e);
                    }
                    final TrimMenuFragment trimMenuFragment = TrimMenuFragment.getInstance();
                    if ((trimMenuFragment != null) && trimMenuFragment.isVisible()) {
                        trimMenuFragment.dismiss();
                    }
                    final Intent i = new Intent(
                            ImagePageFragment.this.getActivity().getApplicationContext(),
                            GS2_2SGallery360ImgPreviewActivity.class);
                    // Detail-screen hosts pass MODE true and their action bar title, while other
                    // hosts pass false and the file name as the title.
                    if (ImagePageFragment.this.getActivity() instanceof NkLDetailImageActivity) {
                        i.putExtra("MODE", true);
                        i.putExtra("TITLE", ImagePageFragment.this.getActivity().getActionBar().getTitle());
                    } else {
                        i.putExtra("MODE", false);
                        i.putExtra("TITLE", item.fileName);
                    }
                    i.putExtra("NAME", item.fileName);
                    i.putExtra("PATH",
                            item.folderPath + "/" + item.fileName);
                    i.putExtra("INFO",
                            ((PageHost) ImagePageFragment.this.getActivity()).processNextRequest());
                    ImagePageFragment.this.startActivityForResult(i, 1001);

                }
                return true;
            } else {
                // Show/Hide action bar
                ImagePageFragment.this.toggleActionBar();
                return super.onSingleTapConfirmed(e);
            }
        }

    };

    /**
     * Pinch zoom, active only in mode 2. The focus point is captured once at the start of the
     * pinch, so scaling stays anchored there even if the fingers move.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private PointF focusPoint = new PointF();

        @Override
        public final boolean onScale(final ScaleGestureDetector detector) {
            if ((ImagePageFragment.this.mode != 1) && (ImagePageFragment.this.mode != 3)
                    && (ImagePageFragment.this.mode != 0)) {
                float[] matrixVal = new float[9];
                // Each pass starts again from savedMatrix and scales by the detector's current
                // factor about the captured focus.
                imageMatrix.set(savedMatrix);
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        focusPoint.x, focusPoint.y);
                imageMatrix.getValues(matrixVal);

                // If any entry becomes infinite, imageMatrix falls back to savedMatrix.
                for (int i = 0; i < 9; i++) {
                    if ((matrixVal[i] == Float.NEGATIVE_INFINITY)
                            || (matrixVal[i] == Float.POSITIVE_INFINITY)) {
                        imageMatrix.set(savedMatrix);
                        break;
                    }
                }

                // The scale is kept between minScale and four times minScale, for example 0.27 to
                // 1.08. Hitting the ceiling also restores the previous pass's translation, so the
                // image does not jump at the limit.
                float maxScale = minScale * 4;
                if (matrixVal[0] < minScale) {
                    matrixVal[0] = minScale;
                    matrixVal[4] = minScale;
                    imageMatrix.setValues(matrixVal);
                } else if (matrixVal[0] > maxScale) {
                    matrixVal[0] = maxScale;
                    matrixVal[4] = maxScale;
                    matrixVal[2] = transX;
                    matrixVal[5] = transY;
                    imageMatrix.setValues(matrixVal);
                }
                imageMatrix.getValues(matrixVal);
                if (clampTranslation(matrixVal)) {
                    imageMatrix.setValues(matrixVal);
                }
                imageMatrix.getValues(matrixVal);
                if (centerImage(matrixVal)) {
                    imageMatrix.setValues(matrixVal);
                }

                imageView.setImageMatrix(imageMatrix);

                // The final translation is recorded after clamping and centering, for use if the
                // next pass goes past the maximum.
                imageMatrix.getValues(matrixVal);
                transX = matrixVal[2];
                transY = matrixVal[5];

                return super.onScale(detector);
            }
            return super.onScale(detector);
        }

        @Override
        public final boolean onScaleBegin(final ScaleGestureDetector detector) {
            // State 2 blocks drag moves. Because ACTION_UP only resets state 1, onScaleEnd is what
            // returns the state to 0.
            touchState = 2;
            savedMatrix.set(imageMatrix);
            focusPoint.set(detector.getFocusX(), detector.getFocusY());
            return super.onScaleBegin(detector);
        }

        @Override
        public final void onScaleEnd(final ScaleGestureDetector detector) {
            touchState = 0;
            super.onScaleEnd(detector);
        }

    };

    /**
     * Flips the action bar. The host gets setForegroundDispatch(true) only when the bar was just
     * shown, and false when it was hidden or no bar exists.
     */
    public final void toggleActionBar() {
        final Activity activity = getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getActionBar();
            boolean isShowing = false;
            if (actionBar != null) {
                if (actionBar.isShowing()) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                    isShowing = true;
                }
            }

            ((PageHost) getActivity()).setForegroundDispatch(isShowing);
        }
    }

    /**
     * Edits the translation entries of v so the image cannot leave a gap at the view edges, and
     * returns whether v changed. The on-screen rectangle comes from imageMatrix while the scale
     * comes from v, so callers read v from imageMatrix just before calling. Example: view width
     * 1080, image width 2160 and tx -1200 give -1200 + 2160 = 960 <= 1080, so tx becomes -1080.
     */
    public final boolean clampTranslation(final float[] v) {
        if (this.imageView == null) {
            return false;
        }
        boolean changed = false;
        final RectF r = new RectF(0, 0, this.imageSize.x, this.imageSize.y);
        this.imageMatrix.mapRect(r);

        this.boundsClamped = false;

        // tx must be between 0 and viewWidth - imageWidth
        // ty must be between 0 and viewHeight - imageHeight
        if (v[2] >= 0) {
            // An offset already at exactly 0 still counts as changed.
            v[2] = 0;
            changed = true;
            this.boundsClamped = true;
        } else if (v[2] + r.width() <= this.imageView.getWidth()) {
            v[2] = this.imageView.getWidth() - r.width();
            changed = true;
            this.boundsClamped = true;
        }

        if (v[5] >= 0) {
            v[5] = 0;
            changed = true;
        } else if (v[5] + r.height() <= this.imageView.getHeight()) {
            v[5] = this.imageView.getHeight() - r.height();
            changed = true;
        }

        // When the scaled image is narrower than the view, the offset is reset to 0 here, and
        // centerImage then moves it to the middle.
        if ((this.imageSize.x * v[0]) < this.imageView.getWidth()) {
            v[2] = 0;
            changed = true;
            this.boundsClamped = true;
        }
        if ((this.imageSize.y * v[4]) < this.imageView.getHeight()) {
            v[5] = 0;
            changed = true;
        }
        return changed;
    }

    /**
     * For each axis where the mapped image is smaller than the view, writes an offset that splits
     * the spare space evenly, and returns whether it wrote one. Before a bitmap loads imageSize is
     * 0,0, so nothing changes and it returns false.
     */
    public final boolean centerImage(final float[] v) {
        boolean changed = false;
        final RectF r = new RectF(0, 0, this.imageSize.x, this.imageSize.y);
        this.imageMatrix.mapRect(r);
        if ((this.imageSize.x == 0) && (this.imageSize.y == 0)) {
            new StringBuilder("rect.width :").append(r.width());
            new StringBuilder("rect.height :").append(r.height());
        } else {
            if (r.width() < this.imageView.getWidth()) {
                v[2] = (this.imageView.getWidth() - r.width()) / 2;
                changed = true;
            }
            if (r.height() < this.imageView.getHeight()) {
                v[5] = (this.imageView.getHeight() - r.height()) / 2;
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Returns a zoomed image to the fitted scale, then clamps and centres it. It does nothing
     * before a load has set a positive minScale or after the view is gone.
     */
    public final void resetScale() {
        if ((this.imageView == null) || (this.minScale <= 0)) {
            return;
        }
        final float[] v = new float[9];
        this.imageMatrix.getValues(v);
        if (v[0] > this.minScale) {
            v[0] = this.minScale;
            v[4] = this.minScale;
            this.imageMatrix.setValues(v);
        }

        this.imageMatrix.getValues(v);
        if (clampTranslation(v)) {
            this.imageMatrix.setValues(v);
        }
        this.imageMatrix.getValues(v);
        if (centerImage(v)) {
            this.imageMatrix.setValues(v);
        }

        this.imageView.setImageMatrix(this.imageMatrix);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.imageView != null) {
            // The drawable is cleared before recycling, so the view no longer references the
            // recycled bitmap.
            this.imageView.setImageDrawable(null);
            // Nulling the view makes a pending layout listener or load task stop at its null
            // checks.
            this.imageView = null;
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.viewPager = null;
        this.videoIcon = null;
        this.scaleDetector = null;
        this.gestureDetector = null;
    }

    /**
     * Contract the host activity must implement; every PageHost cast in this class relies on it.
     * loadBitmap is called from the background thread, and the other methods are called on the UI
     * thread.
     */
    public interface PageHost {
        GalleryItem getPageItem(int position);

        boolean processNextRequest();

        void hasLocationPermission();

        Boolean is360Page(int index);

        Bitmap loadBitmap(GalleryItem item);

        void setForegroundDispatch(boolean start);

        void proceedWithLocation();
    }

    /**
     * Turns the EXIF orientation tag into clockwise degrees: 90, 180 or 270. Any other value,
     * including undefined or mirrored orientations, and any IOException give 0.
     */
    private static int readExifRotation(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                    return (orientation != ExifInterface.ORIENTATION_ROTATE_270) ? 0 : 270;
                } else {
                    return 180;
                }
            } else {
                return 90;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Records the flag, hides the text, fills it for the current page and shows it again only when
     * visible is true and the action bar is showing.
     */
    public final void setInfoVisible(final boolean visible) {
        this.infoVisible = visible;
        final Activity context = this.getActivity();
        if ((context == null) || context.isFinishing()) {
            return;
        }
        this.infoText.setVisibility(View.INVISIBLE);
        if ((context instanceof NkLLikeFullScreenActivity)) {
            final GalleryItem item = ((PageHost) this.getActivity()).getPageItem(this.pageIndex);
            if ((item.movieInfo != null) && (item.cameraInfo != null)) {
                String info = null;
                boolean showInstructionText = false;
                // These three delay values select the single-line camera text; any other value
                // gets the full camera info.
                if ((item.cameraInfo.delay == 12301) || (item.cameraInfo.delay == 12299)
                        || (item.cameraInfo.delay == -18046)) {
                    showInstructionText = true;
                }
                if (showInstructionText) {
                    info = PhotoInfoLines.formatCameraLine(item.cameraInfo, this.getActivity().getApplicationContext());
                } else {
                    final int orientation = this.getResources().getConfiguration().orientation;
                    info = PhotoInfoLines.formatCameraInfo(item.cameraInfo, this.getActivity().getApplicationContext());
                }
                if (this.infoText != null) {
                    this.infoText.setText(info);
                    if (this.isBarAndInfoShown()) {
                        this.infoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            final GalleryItem item = ((PageHost) this.getActivity()).getPageItem(this.pageIndex);
            if (item != null) {
                String pathInfo;
                // Items whose load state is NKL_ORI_MOVE get file-based text; other items get
                // image text laid out for the current screen orientation.
                final boolean moveOriUsed = (item.loadState != null) && (item.loadState == TransferSettings.ImageSize.NKL_ORI_MOVE);
                final String path = item.folderPath + "/" + item.fileName;
                if (moveOriUsed) {
                    pathInfo = PhotoInfoLines.describeFile(path, context.getApplicationContext());
                } else {
                    final boolean portrait = (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                    pathInfo = PhotoInfoLines.describeImage(path, portrait,
                            context.getApplicationContext());
                }
                this.infoText.setText(pathInfo);
            }
        }
        if (visible) {
            if (this.isBarAndInfoShown()) {
                this.infoText.setVisibility(View.VISIBLE);
            }
        } else {
            // When hidden, the text view only requests a new layout with its new text.
            this.infoText.requestLayout();
        }
    }
}
