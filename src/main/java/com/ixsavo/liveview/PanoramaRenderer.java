/*
 * Renders an equirectangular panorama onto the inside of a sphere mesh built from two hemispheres,
 * using OpenGL ES 2.0. The picture comes either from a Bitmap passed to setImage or from
 * MediaPlayer video frames that arrive through a SurfaceTexture. GLSurfaceView calls
 * onSurfaceCreated first, to build the program, the texture and the player surface, then
 * onSurfaceChanged, to set the viewport and field of view, then onDrawFrame for each frame.
 * onDrawFrame advances a playback clock, draws through drawFrame and, on request, saves the frame
 * as a JPEG. onFrameAvailable and onDrawFrame share pendingFrames, displayFrame, lastFrameTime and
 * the interval rings under the instance lock. The playback control methods only set playbackState
 * codes, and the next onDrawFrame acts on them.
 */
package com.ixsavo.liveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaTimestamp;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.belvelia.snapbridge.cmruact.rec.encoder.VideoEncoder;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;
import com.belvelia.snapbridge.cmruact.util.exif.ExifContext;
import com.belvelia.snapbridge.cmruact.util.exif.ExifDetector;
import com.belvelia.snapbridge.cmruact.util.exif.JpegWriter;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * SurfaceTexture may call onFrameAvailable on a thread other than the GL thread, so every piece of
 * state that both callbacks touch is guarded by synchronized (this).
 */
public final class PanoramaRenderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    /**
     * The bitmap uploaded to the GL texture: either the same object as sourceBitmap or a 512x512
     * scaled copy of it when useScaledTexture is set.
     */
    private Bitmap texBitmap;
    /**
     * Panorama canvas assembled by setImage; later strips are pasted into it at a vertical offset.
     */
    private Bitmap sourceBitmap;
    private int surfaceHeight;
    private int surfaceWidth;
    private int textureId;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    /**
     * Row of the per-frame quaternion table that drawFrame reads; drawFrame clamps it again to [0,
     * count - 1] before use.
     */
    private int frameIndex;
    /**
     * Number of video frames delivered, incremented in onFrameAvailable and realigned to the media
     * clock; during playback it is a lower bound for frameIndex.
     */
    private int displayFrame;
    private float aspect;
    public int sourceType = 0;
    private float[] projMatrix = new float[16];
    /**
     * Orientation quaternion with w at index 0, starting at the identity rotation.
     */
    private float[] rotationQuat = new float[]{1.0f, 0, 0, 0};
    /**
     * Flipped on each onDrawFrame so that frameCallback runs only on every second draw.
     */
    private boolean flipToggle = true;
    private boolean ready = false;
    private float[] texMatrix = new float[16];
    private SurfaceTexture surfaceTexture;
    /**
     * Playback control code read by onDrawFrame: 0 starts the clock, -1 resumes, -2 resumes from
     * stepping, -3 holds and steps per frame. Any other value is the wall-clock start time in
     * milliseconds that elapsed time is measured from.
     */
    public long playbackState;
    /**
     * Four floats per video frame; drawFrame reorders them as [0], [2], [3], [1] into a w-first
     * quaternion, the same reordering setRotation applies.
     */
    private float[] frameTimes;
    /**
     * Used only when frameTimes is null, because getFrameCount prefers the table length.
     */
    private int frameCount;
    public double fov;
    /**
     * Degrees about the quaternion's index-3 axis; the default of 90 gives a half-angle of 45
     * degrees in drawFrame.
     */
    public double roll = 90.0;
    public double pitch;
    private double prevPitch;
    private double prevRoll;
    private float[] sphereVertices;
    private short[] sphereIndices;
    private int indexCount;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private int mvpHandle;
    private int stMatrixHandle;
    /**
     * Five floats per vertex, x, y, z then u, v, which matches the 20-byte stride drawFrame passes
     * to glVertexAttribPointer.
     */
    private final float[] quadVertices = new float[]{
            -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
    };

    /**
     * Places vertices with uMVPMatrix and passes texture coordinates through uSTMatrix, so one
     * shader serves both the SurfaceTexture transform and the identity used for bitmaps.
     */
    private final String vertexShaderSource =
            "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = uMVPMatrix * aPosition;\n" +
                    "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                    "}\n";
    /**
     * External-texture sampler chosen in onSurfaceCreated when a MediaPlayer is present, because
     * SurfaceTexture frames can only be sampled through samplerExternalOES.
     */
    private final String oesFragmentSource =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";
    /**
     * Plain sampler2D chosen for the bitmap path.
     */
    private final String fragmentSource =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";
    private Context context = null;

    public interface OnLoadedListener {
        void onReady();
    }

    public OnLoadedListener readyListener;
    public TransferSettings lastSaved;

    /**
     * Keeps only the digits and compares the first two. For example, "OpenGL ES 3.2 ..." gives 32
     * and returns true, while "OpenGL ES 2.0" gives 20 and returns false. A string with no digits
     * makes parseInt throw NumberFormatException.
     */
    public static boolean isVersionAtLeast30(String glVersionString) {
        String digits = glVersionString.replaceAll("[^0-9]", "");
        if (digits.length() > 2) {
            digits = digits.substring(0, 2);
        }

        int num = Integer.parseInt(digits);
        return num >= 30;
    }

    /**
     * A non-null player selects the video path throughout: the OES shader, the SurfaceTexture and
     * the playback clock.
     */
    public MediaPlayer mediaPlayer;
    public boolean frozen = false;
    /**
     * When set, setRotation discards sensor input and keeps the identity orientation.
     */
    public boolean lockOrientation = false;
    /**
     * Static, so the value written by the latest onSurfaceCreated applies to every instance.
     */
    private static boolean useScaledTexture = false;
    /**
     * A held state (-3) becomes -2 so the clock is back-dated to the current frame; any other
     * state becomes -1 so the clock restarts. onDrawFrame applies either on its next call.
     */
    public void requestResume() {
        if (playbackState == -3L) {
            playbackState = -2L;
        } else {
            playbackState = -1L;
        }
        pendingOffset = 0L;
    }

    /**
     * targetFrame is scaled on the duration's scale, not counted in frames. With 300 frames and a
     * duration of 10000, a value of 5000 gives frameIndex 150. A nonzero value also puts playback
     * into the held state (-3).
     */
    public void seekToFrame(int targetFrame) {
        if (targetFrame != 0) {
            playbackState = -3L;
        }
        int total = getFrameCount();

        if (duration == 0) {
            frameIndex = 0;
        } else {
            // The multiplication is done in long before dividing, so total * targetFrame cannot
            // overflow int.
            frameIndex = (int) ((long) total * targetFrame / duration);
        }

        if (frameIndex >= total) {
            frameIndex = total - 1;
        }

        displayFrame = frameIndex;
        // Clearing lastFrameTime makes the next onFrameAvailable reseed the interval ring and
        // resync to the media clock.
        lastFrameTime = 0L;
    }

    /**
     * Keeps sourceBitmap as a 2:1 canvas. A 2:1 image replaces it outright. A narrower strip is
     * pasted into an existing canvas at row yofs, where a negative offset means 0.
     */
    public void setImage(Bitmap image, int yofs) {
        int wb = image.getWidth();
        int hb = image.getHeight();

        if (sourceBitmap == null) {
            // On the first call, a 2:1 image, or any image when yofs is -1, is copied into a
            // mutable bitmap. Otherwise a blank canvas width x width/2 is created; the strip
            // itself is not pasted on this call.
            if (wb == hb * 2 || yofs == -1) {
                sourceBitmap = image.copy(image.getConfig(), true);
            } else {
                sourceBitmap = Bitmap.createBitmap(image.getWidth(), image.getWidth() / 2, image.getConfig());
            }
        } else if (wb != hb * 2) {
            int yOffset = yofs < 0 ? 0 : yofs;
            int hib = sourceBitmap.getHeight();

            // The strip is pasted only when it fits. For example, a 4000x1000 strip at yofs 500
            // fits a 4000x2000 canvas, since 2000 >= 1500, and fills rows 500 to 1499. Strips that
            // do not fit are dropped without notice.
            if (hib >= hb + yOffset) {
                int[] pixelsb = new int[image.getWidth() * image.getHeight()];
                image.getPixels(pixelsb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
                sourceBitmap.setPixels(pixelsb, 0, image.getWidth(), 0, yOffset, image.getWidth(), image.getHeight());
            }
        } else {
            // A 2:1 image on a later call is used by reference, not copied.
            sourceBitmap = image;
        }

        // Recomputed on every call so texBitmap always follows the latest canvas.
        if (useScaledTexture) {
            texBitmap = Bitmap.createScaledBitmap(sourceBitmap, 512, 512, false);
        } else {
            texBitmap = sourceBitmap;
        }
    }

    /**
     * Input quaternion order is remapped into the stored w-first layout as [0], [2], [3], [1].
     */
    public void setRotation(float[] quaternion) {
        // An all-zero quaternion is not a rotation, so the stored orientation is reset to
        // identity.
        if (quaternion[0] == 0f && quaternion[1] == 0f && quaternion[2] == 0f && quaternion[3] == 0f) {
            rotationQuat[0] = 1f;
            rotationQuat[1] = 0;
            rotationQuat[2] = 0;
            rotationQuat[3] = 0;
        } else if (!Float.isNaN(quaternion[0]) && !Float.isNaN(quaternion[1]) &&
                !Float.isNaN(quaternion[2]) && !Float.isNaN(quaternion[3])) {
            // Only reached when no component is NaN; NaN input leaves the previous orientation in
            // place.
            rotationQuat[0] = quaternion[0];
            rotationQuat[1] = quaternion[2];
            rotationQuat[2] = quaternion[3];
            rotationQuat[3] = quaternion[1];
        }

        // Applied last, so a locked view stays at identity whatever the input.
        if (lockOrientation) {
            rotationQuat[0] = 1f;
            rotationQuat[1] = 0;
            rotationQuat[2] = 0;
            rotationQuat[3] = 0;
        }
    }

    /**
     * Enters the held state; onDrawFrame then advances frameIndex by at most one per delivered
     * video frame.
     */
    public void rewind() {
        playbackState = -3L;
        pendingOffset = 0L;
    }

    /**
     * Clamps to [-90, 90] degrees and returns false when it had to clamp, so callers can detect
     * hitting a limit.
     */
    public boolean setPitch(double newPitch) {
        boolean success = true;
        if (newPitch < -90.0) {
            pitch = -90.0;
            success = false;
        } else if (newPitch > 90.0) {
            pitch = 90.0;
            success = false;
        } else {
            pitch = newPitch;
        }
        return success;
    }

    /**
     * Above 180 the value is clamped and false is returned. When direction is 0, the value is
     * floored at half of screenFov and true is returned. For example, with screenFov 57.3, a
     * request for 20 becomes 28.65. Any other direction accepts small values as given.
     */
    public boolean setFov(double newFov, int direction) {
        if (newFov > 180.0) {
            fov = 180.0;
            return false;
        }

        if (newFov < screenFov / 2.0 && direction == 0) {
            fov = screenFov / 2.0;
            return true;
        }

        fov = newFov;
        return true;
    }
    /**
     * GL client-side pointers need a direct buffer in native byte order; the position is reset so
     * reads start at element 0.
     */
    private static FloatBuffer toFloatBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Returns 0 if glCreateShader fails or compilation fails; a failed shader is deleted first.
     */
    private static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Could not compile shader ").append(shaderType).append(":");
                sb.append(GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Returns 0 if either shader or the link fails, and onSurfaceCreated stops setting up when it
     * sees 0.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(35633, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int fragmentShader = compileShader(35632, fragmentSource);
        if (fragmentShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // The link status is 1 on success; on any other value the program is deleted.
            if (linkStatus[0] != 1) {
                GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * glGetError reports one pending error flag per call, and any nonzero code is turned into a
     * RuntimeException naming the operation.
     */
    private static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(op).append(": glError ").append(error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    // Builds two hemispheres: the left one samples the left half of the texture, the right one the right half.
    private void initSphere() {
        // With a grid of 32, each hemisphere has 33 x 33 = 1089 vertices, and startIndex 1089
        // marks where the right hemisphere begins. Each hemisphere has 32 x 32 x 6 = 6144 indices.
        // The largest index, 2177, fits in a short.
        int gridSize = 32;
        indexCount = gridSize * gridSize * 6;
        int startIndex = (gridSize + 1) * (gridSize + 1);
        sphereVertices = new float[(gridSize + 1) * (gridSize + 1) * 2 * 5];
        sphereIndices = new short[indexCount * 2];

        for (int j = 0; j <= gridSize; j++) {
            // gridSize / 2 is integer division, so j = 0 gives latitude -pi/2, j = 16 the equator
            // and j = 32 gives +pi/2.
            double latitude = (j - gridSize / 2) * 3.141592653589793 / gridSize;

            for (int i = 0; i <= gridSize; i++) {
                int offset = j * (gridSize + 1) + i;
                // The left hemisphere spans longitude -pi/2 to +pi/2, and the right one is the
                // same sweep shifted by pi.
                double left = -1.5707963267948966 + i * 3.141592653589793 / gridSize;
                double right = left + 3.141592653589793;
                double leftX = Math.cos(latitude) * Math.sin(left);
                double leftY = Math.sin(latitude);
                double leftZ = Math.cos(latitude) * Math.cos(left);
                double rightX = Math.cos(latitude) * Math.sin(right);
                double rightY = Math.sin(latitude);
                double rightZ = Math.cos(latitude) * Math.cos(right);

                sphereVertices[offset * 5 + 0] = (float) leftX;
                sphereVertices[offset * 5 + 1] = (float) leftY;
                sphereVertices[offset * 5 + 2] = (float) leftZ;
                // Left-hemisphere u runs from 0 to 0.5; for example, i = 16 gives 0.25.
                sphereVertices[offset * 5 + 3] = i / (float) gridSize / 2.0f;
                // v runs from 1 at the bottom row to 0 at the top; the constructor inverts it for
                // the bitmap path.
                sphereVertices[offset * 5 + 4] = (gridSize - j) / (float) gridSize;

                // The right hemisphere is stored after the first startIndex vertices and reuses
                // the left v with u shifted by 0.5, covering the texture's other half.
                sphereVertices[(offset + startIndex) * 5 + 0] = (float) rightX;
                sphereVertices[(offset + startIndex) * 5 + 1] = (float) rightY;
                sphereVertices[(offset + startIndex) * 5 + 2] = (float) rightZ;
                sphereVertices[(offset + startIndex) * 5 + 3] = sphereVertices[offset * 5 + 3] + 0.5f;
                sphereVertices[(offset + startIndex) * 5 + 4] = sphereVertices[offset * 5 + 4];
            }
        }
        for (int j = 0; j < gridSize; j++) {
            for (int i = 0; i < gridSize; i++) {
                // Each grid cell becomes two triangles, (v0, v1, v2) and (v0, v2, v3), sharing the
                // v0-v2 diagonal.
                int idx = (j * gridSize + i) * 6;
                int v0 = j * (gridSize + 1) + i;
                int v1 = j * (gridSize + 1) + i + 1;
                int v2 = (j + 1) * (gridSize + 1) + i + 1;
                int v3 = (j + 1) * (gridSize + 1) + i;
                sphereIndices[idx + 0] = (short) v0;
                sphereIndices[idx + 1] = (short) v1;
                sphereIndices[idx + 2] = (short) v2;
                sphereIndices[idx + 3] = (short) v0;
                sphereIndices[idx + 4] = (short) v2;
                sphereIndices[idx + 5] = (short) v3;
                // The right hemisphere's indices are the same pattern offset by startIndex and
                // stored after the first indexCount entries.
                sphereIndices[idx + 0 + indexCount] = (short) (v0 + startIndex);
                sphereIndices[idx + 1 + indexCount] = (short) (v1 + startIndex);
                sphereIndices[idx + 2 + indexCount] = (short) (v2 + startIndex);
                sphereIndices[idx + 3 + indexCount] = (short) (v0 + startIndex);
                sphereIndices[idx + 4 + indexCount] = (short) (v2 + startIndex);
                sphereIndices[idx + 5 + indexCount] = (short) (v3 + startIndex);
            }
        }
    }

    /**
     * Prefers the quaternion table, four floats per frame, so 1200 floats give 300 frames;
     * otherwise it uses frameCount.
     */
    private int getFrameCount() {
        if (frameTimes != null) {
            return frameTimes.length / 4;
        } else {
            return frameCount;
        }
    }

    /**
     * The sphere mesh is built before any GL context exists, since it only fills Java arrays and
     * direct buffers.
     */
    public PanoramaRenderer(Context context, MediaPlayer primaryPlayer) {
        initSphere();
        if (sphereVertices == null) {
            vertexBuffer = toFloatBuffer(quadVertices);
        } else {
            // Without a player, v is replaced by 1 - v so the bitmap texture is sampled the other
            // way up from the video frames.
            if (primaryPlayer == null) {
                for (int j = 4; j < sphereVertices.length; j += 5) {
                    sphereVertices[j] = 1.0f - sphereVertices[j];
                }
            }
            vertexBuffer = toFloatBuffer(sphereVertices);
            // The index buffer is direct with native order, like the vertex buffer, so
            // glDrawElements can read it; it holds 2 bytes per short.
            ByteBuffer ib = ByteBuffer.allocateDirect(sphereIndices.length * 2).order(ByteOrder.nativeOrder());
            indexBuffer = ib.asShortBuffer();
            indexBuffer.put(sphereIndices).position(0);
        }
        // In bitmap mode texMatrix is never overwritten by a SurfaceTexture, so it stays the
        // identity that drawFrame passes as uSTMatrix.
        Matrix.setIdentityM(texMatrix, 0);
        mediaPlayer = primaryPlayer;
        this.context = context;
    }

    /**
     * frames is set before count, and getFrameCount ignores count whenever frames is non-null.
     */
    public PanoramaRenderer(Context context, MediaPlayer primaryPlayer, float[] frames, int count) {
        this(context, primaryPlayer, frames);
        frameCount = count;
    }

    public PanoramaRenderer(Context context, MediaPlayer primaryPlayer, float[] frames) {
        this(context, primaryPlayer);
        frameTimes = frames;
    }

    /**
     * Ring of the last five onDrawFrame intervals in milliseconds, seeded with 16 on the first
     * draw.
     */
    private int[] drawIntervals = new int[5];
    private int drawIntervalIndex;
    private long lastDrawTime;
    /**
     * frameIndex remembered by the playback smoothing in onDrawFrame and restored once a video
     * frame is overdue.
     */
    private int savedFrame;

    /**
     * Draws one frame with the current fov, roll, pitch and orientation. transformMatrix goes to
     * uSTMatrix, and aspectRatio picks which screen axis the field angle spans.
     */
    public void drawFrame(float[] transformMatrix, float aspectRatio) {
        synchronized (this) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(0x4100);
            GLES20.glUseProgram(program);
            checkGlError("glUseProgram");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            if (surfaceTexture != null) {
                GLES20.glBindTexture(textureTarget, textureId);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            }
            // The bitmap path reuploads texBitmap on every draw, so canvas changes made by
            // setImage show up. texSubImage2D needs the bitmap to fit inside the texture allocated
            // in onSurfaceCreated.
            if (surfaceTexture == null) {
                if (useScaledTexture) {
                    texBitmap = Bitmap.createScaledBitmap(texBitmap, 512, 512, false);
                }
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, texBitmap);
            }
            // One interleaved buffer feeds both attributes: positions start at float 0 and texture
            // coordinates at float 3, with a 20-byte stride each.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(positionHandle);
            checkGlError("glEnableVertexAttribArray maPositionHandle");
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
            checkGlError("glVertexAttribPointer maTextureHandle");
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            checkGlError("glEnableVertexAttribArray maTextureHandle");
            float[] viewMatrix = new float[16];
            float[] proj = new float[16];
            // The orthographic half-extent is sin(fov / 2). For example, fov 80 gives sin 40
            // degrees, about 0.643. In portrait the narrow width gets that value and the height is
            // divided by the aspect; in landscape the width is multiplied by it.
            if (aspectRatio < 1.0f) {
                float dim = (float) Math.sin(fov * 3.141592653589793 / 360.0);
                Matrix.orthoM(proj, 0, -dim, dim, -dim / aspectRatio, dim / aspectRatio, 0.1f, 1.0f);
            } else {
                float dim = (float) Math.sin(fov * 3.141592653589793 / 360.0);
                Matrix.orthoM(proj, 0, -dim * aspectRatio, dim * aspectRatio, -dim, dim, 0.1f, 1.0f);
            }
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, -1, 0, 0, 0, 1);
            Matrix.multiplyMM(projMatrix, 0, proj, 0, viewMatrix, 0);
            lastFov = fov;
            // A fixed quaternion with zero w, which is a half-turn about an axis in the y-z plane,
            // applied after roll.
            float[] q1 = new float[]{0, 0, (float) Math.cos(2.356194490192345), (float) Math.sin(2.356194490192345)};
            float[] q2 = new float[]{1, 0, 0, 0};
            float[] q3 = new float[4];
            float[] q4 = new float[4];
            float[] q5 = new float[4];
            float[] q6 = new float[4];
            float[] q7 = new float[4];
            float[] q8 = new float[4];
            float[] matrix = new float[16];
            // Degrees are converted to radians and halved, because a quaternion encodes half its
            // rotation angle.
            double angleR = roll * 0.017453292519943295 * 0.5;
            q3[0] = (float) Math.cos(angleR);
            q3[1] = 0;
            q3[2] = 0;
            q3[3] = (float) Math.sin(angleR) * 1;
            double angleP = pitch * 0.017453292519943295 * 0.5;
            q4[0] = (float) Math.cos(angleP);
            q4[1] = (float) Math.sin(angleP) * 1;
            q4[2] = 0;
            q4[3] = 0;
            // The rotation is composed as pitch * (roll * fixed) * orientation, with
            // multiplyQuaternions giving a * b. q2 is the identity, so q6 is just the pitch.
            multiplyQuaternions(q5, q3, q1);
            multiplyQuaternions(q6, q4, q2);
            multiplyQuaternions(q7, q6, q5);
            // A live orientation comes from setRotation when no table exists; otherwise the table
            // row for frameIndex is used, clamped to the valid range.
            if (frameTimes == null) {
                multiplyQuaternions(q8, q7, rotationQuat);
            } else {
                int idx = frameIndex;
                if (idx < 0) {
                    idx = 0;
                }
                if (idx >= frameTimes.length / 4) {
                    idx = frameTimes.length / 4 - 1;
                }
                // The table row is remapped the same way as setRotation input.
                float[] keyQ = new float[4];
                keyQ[0] = frameTimes[idx * 4 + 0];
                keyQ[1] = frameTimes[idx * 4 + 2];
                keyQ[2] = frameTimes[idx * 4 + 3];
                keyQ[3] = frameTimes[idx * 4 + 1];
                multiplyQuaternions(q8, q7, keyQ);
            }
            quaternionToMatrix(matrix, q8);
            viewMatrix = new float[16];
            // The final MVP is the projection times the rotation matrix built from q8.
            Matrix.multiplyMM(viewMatrix, 0, projMatrix, 0, matrix, 0);
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, viewMatrix, 0);
            GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, transformMatrix, 0);
            // The quad path draws four vertices from quadVertices; the sphere path draws every
            // index, both hemispheres, in one call.
            if (sphereVertices == null) {
                GLES20.glDrawArrays(5, 0, 4);
            } else {
                GLES20.glDrawElements(4, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
            }
            checkGlError("glDrawArrays");
            GLES20.glFlush();
        }
    }

    private double lastFov;
    /**
     * -1 means no video frame has arrived since the surface was created, and onFrameAvailable sets
     * 1. onDrawFrame latches the texture only when the value is at least 0 and draws only when it
     * is at most 0.
     */
    private int pendingFrames = -1;
    /**
     * Fixed quaternion indices for w (0) and x (1) used by quaternionToMatrix.
     */
    private final int valueZero = 0;
    private final int valueOne = 1;

    /**
     * Wall-clock time of the last delivered video frame; 0 means the next frame reseeds the
     * interval ring.
     */
    private long lastFrameTime = 0L;

    /**
     * Converts a unit w-first quaternion into a column-major 4x4 rotation matrix, the layout
     * android.opengl.Matrix uses. The input must be normalised or the matrix also scales.
     */
    private void quaternionToMatrix(float[] m, float[] q) {
        float xx2 = 2.0F * (q[valueOne] * q[valueOne]);
        float yy2 = 2.0F * (q[2] * q[2]);
        float zz2 = 2.0F * (q[3] * q[3]);
        float xy2 = 2.0F * (q[valueOne] * q[2]);
        float yz2 = 2.0F * (q[2] * q[3]);
        float zx2 = 2.0F * (q[3] * q[valueOne]);
        float wx2 = 2.0F * (q[valueOne] * q[valueZero]);
        float wy2 = 2.0F * (q[2] * q[valueZero]);
        float wz2 = 2.0F * (q[3] * q[valueZero]);

        m[0] = 1.0F - yy2 - zz2;
        m[1] = xy2 + wz2;
        m[2] = zx2 - wy2;
        m[3] = 0.0F;
        m[4] = xy2 - wz2;
        m[5] = 1.0F - zz2 - xx2;
        m[6] = yz2 + wx2;
        m[7] = 0.0F;
        m[8] = zx2 + wy2;
        m[9] = yz2 - wx2;
        m[10] = 1.0F - xx2 - yy2;
        m[11] = 0.0F;
        m[12] = 0.0F;
        m[13] = 0.0F;
        m[14] = 0.0F;
        m[15] = 1.0F;
    }

    /**
     * Hamilton product out = a * b, with w at index 0. out must be a different array from a and b,
     * because later lines read inputs that earlier lines would otherwise have overwritten.
     */
    private static void multiplyQuaternions(float[] out, float[] a, float[] b) {
        out[0] = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
        out[1] = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
        out[2] = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
        out[3] = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];
    }

    /**
     * Viewport size applied before each draw, set in onSurfaceChanged.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Counts the remaining frames to realign with the player's clock; set to 4 when the interval
     * ring is reseeded.
     */
    private int timestampSkip = 0;

    /**
     * Runs once per decoded frame. It marks one frame pending, counts it in displayFrame, and
     * records the gap since the previous frame in a five-slot ring that onDrawFrame averages.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        synchronized (this) {
            synchronized (this) {
                pendingFrames = 1;
                displayFrame++;

                // For the first few frames, align the displayed frame with the player's media clock
                if (Build.VERSION.SDK_INT > 22) {
                    // MediaPlayer.getTimestamp needs API 23, which is why this branch is guarded
                    // by SDK_INT > 22.
                    if (mediaPlayer != null) {
                        MediaTimestamp ts = mediaPlayer.getTimestamp();
                        if (lastFrameTime == 0L) {
                            timestampSkip = 4;
                        }

                        if (timestampSkip > 0) {
                            long mediaTimeUs = ts.getAnchorMediaTimeUs();
                            // Maps the media time in microseconds to a frame. For example,
                            // 2,000,000 us with 300 frames and a duration of 10000 ms gives
                            // 2,000,000 * 300 / 1000 / 10000 = 60.
                            displayFrame = (int) (mediaTimeUs * getFrameCount() / 1000 / duration);
                            timestampSkip--;
                        }
                    }
                }

                long now;
                // The first frame seeds all five intervals with the nominal duration/count, e.g.
                // 10000 / 300 = 33 ms. With no frames counted they are seeded with 0.
                if (lastFrameTime == 0L) {
                    int count = getFrameCount();
                    for (int i = 0; i < 5; i++) {
                        frameIntervals[i] = count > 0 ? duration / count : 0;
                    }
                    intervalIndex = 0;
                    now = System.currentTimeMillis();
                } else {
                    now = System.currentTimeMillis();
                    // Each later frame overwrites the oldest slot, so the ring always holds the
                    // five most recent gaps.
                    frameIntervals[intervalIndex] = (int) (now - lastFrameTime);
                    intervalIndex++;
                    if (intervalIndex >= 5) {
                        intervalIndex = 0;
                    }
                }
                lastFrameTime = now;
            }
        }
    }

    private static String TAG = "XCGLSphereVideoRenderer";

    public interface OnPlaybackListener {
        void onCaptureStart();

        void onSurfaceReady();

        void onCaptureDone();

        void onSaveFailed();
    }

    public OnPlaybackListener captureListener;
    public VideoEncoder frameCallback;

    /**
     * Used for screenFov when the screen shape yields an angle of zero.
     */
    public static double defaultFov = 80;
    /** Field angle a double tap toggles to; the screens toggle it with 0, the closest view. */
    public static double doubleTapFov = 80;
    /**
     * Static and rewritten by onSurfaceChanged; setFov uses half of it as its zoom-in floor.
     */
    public static double screenFov = 80;

    /**
     * The long side's angle over the short side lies between 45 and 90 degrees, and Math.floor on
     * radians leaves 0 or 1. For a 1080x2340 screen, atan2 gives about 1.138, which floors to 1
     * and gives 57.3 degrees. A square screen gives 0.785, which floors to 0 and falls back to
     * defaultFov.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        float[] tempProj = new float[16];
        float[] tempView = new float[16];
        float radius = 1.0f;
        aspect = (float) width / (float) height;
        double angle;
        if (width < height) {
            angle = Math.atan2(height, width);
        } else {
            angle = Math.atan2(width, height);
        }

        screenFov = Math.toDegrees(Math.floor(angle));
        if (screenFov == 0.0) {
            screenFov = defaultFov;
        }

        // fov is set only when still 0, so a zoom level survives a resize.
        if (fov == 0.0) {
            fov = screenFov;
        }

        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;

        // drawFrame rebuilds this projection on every draw, so this one only holds until the first
        // draw.
        if (aspect < 1.0f) {
            radius = (float) Math.sin(fov * 3.141592653589793 / 360.0);
            Matrix.orthoM(tempProj, 0, -radius, radius, -radius / aspect, radius / aspect, 0.1f, 1.0f);
        } else {
            radius = (float) Math.sin(fov * 3.141592653589793 / 360.0);
            Matrix.orthoM(tempProj, 0, -radius * aspect, radius * aspect, -radius, radius, 0.1f, 1.0f);
        }

        Matrix.setLookAtM(tempView, 0, 0, 0, 0, 0, -1, 0, 0, 0, 1);
        Matrix.multiplyMM(projMatrix, 0, tempProj, 0, tempView, 0);
        lastFov = fov;
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Target used when the SurfaceTexture exists; bitmaps use GL_TEXTURE_2D.
     */
    private static int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    /**
     * Runs on the GL thread with a new context, so the program, handles and texture are all
     * created here. In bitmap mode setImage must have been called first, because texBitmap is
     * uploaded here.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        String extensions = unused.glGetString(GLES20.GL_EXTENSIONS);
        String glVersionString = GLES10.glGetString(GLES10.GL_VERSION);
        String graphicServerName = unused.glGetString(GLES20.GL_RENDERER);

        boolean softwareRenderer = graphicServerName.contains("PixelFlinger");
        boolean supportDrawTexture = extensions.contains("draw_texture");
        int[] textureMaxSize = new int[1];
        unused.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureMaxSize, 0);
        boolean useXRAPI = !softwareRenderer && supportDrawTexture && textureMaxSize[0] >= 2048;

        StringBuilder sb = new StringBuilder();
        sb.append("Graphics using ").append(useXRAPI ? "OpenGL EOS draw texture" : "Canvas");
        sb.append(". OpenGL renderer: ").append(graphicServerName);
        sb.append(". Software renderer: ").append(softwareRenderer);
        sb.append(". Support draw texture: ").append(supportDrawTexture);
        sb.append(". Texture max size: ").append(textureMaxSize[0]);
        sb.append(". version: ").append(glVersionString);
        // Contexts below version 3.0 get 512x512 scaled textures from here on, for this and every
        // other instance.
        useScaledTexture = !isVersionAtLeast30(glVersionString);

        program = createProgram(vertexShaderSource, mediaPlayer != null ? oesFragmentSource : fragmentSource);
        if (program == 0) {
            return;
        }

        // Each lookup throws if the name is missing from the linked program, so a mismatched
        // shader fails here rather than at draw time.
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        if (positionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (texCoordHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        checkGlError("glGetUniformLocation uMVPMatrix");
        if (mvpHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }

        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        checkGlError("glGetUniformLocation uSTMatrix");
        if (stMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uSTMatrix");
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        if (mediaPlayer != null) {
            GLES20.glBindTexture(textureTarget, textureId);
            checkGlError("glBindTexture mTextureID");
            GLES20.glTexParameterf(textureTarget, 10241, 9729.0f);
            GLES20.glTexParameterf(textureTarget, 10240, 9729.0f);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            checkGlError("glBindTexture mTextureID");
            // Scaled before the first upload so the texture is allocated at the size later
            // reuploads use.
            if (useScaledTexture) {
                texBitmap = Bitmap.createScaledBitmap(texBitmap, 512, 512, false);
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, texBitmap, 0);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10241, 9729.0F);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10240, 9729.0F);
        }

        Matrix.setIdentityM(projMatrix, 0);
        if (mediaPlayer != null) {
            // The SurfaceTexture wraps the new texture, and its Surface is handed to the player.
            // The local Surface is released after setSurface, with the player holding its own
            // reference.
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            surface.release();

            try {
                // A prepare failure is swallowed; onReady then does not fire and duration is read
                // regardless.
                mediaPlayer.prepare();
                if (readyListener != null) {
                    readyListener.onReady();
                }
            } catch (Exception ignored) {
            }

            // Duration in milliseconds; it is the divisor for every frame-index calculation.
            duration = mediaPlayer.getDuration();
        }

        synchronized (this) {
            // Reset so no stale frame is latched before the new texture receives one.
            pendingFrames = -1;
        }

        if (mediaPlayer != null) {
            // With a capture listener, starting playback is left to that listener. Otherwise the
            // player is rewound and state 0 starts the clock on the next draw.
            if (captureListener != null) {
                captureListener.onSurfaceReady();
            } else {
                mediaPlayer.seekTo(0);
                playbackState = 0L;
            }
        }
    }

    /**
     * Millisecond offset added to the restart time by the -1 state; resume and rewind clear it.
     */
    private long pendingOffset = 0L;
    /**
     * Ring of the last five gaps between video frames, averaged by the playback smoothing.
     */
    private int[] frameIntervals = new int[5];
    public int duration = 0;
    private int intervalIndex = 0;
    /**
     * Set by a caller to save the next drawn frame; onDrawFrame clears it when handling the save.
     */
    public boolean captureRequested = false;
    /**
     * fileName and filePath must be set before a capture, because new File(filePath) throws
     * NullPointerException on null.
     */
    public String fileName = null;
    public String filePath = null;

    /**
     * In video mode, the texture is latched first and the playback state is applied, then the
     * frame is drawn. After that come an optional capture, the every-second-draw callback and the
     * draw-interval ring.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        synchronized (this) {
            // surfaceTexture is non-null only when mediaPlayer is, so the mediaPlayer calls below
            // cannot see null.
            if (surfaceTexture != null && pendingFrames >= 0) {
                surfaceTexture.updateTexImage();

                surfaceTexture.getTransformMatrix(texMatrix);
                // The first draw after setup starts the clock now and resets frame tracking.
                if (playbackState == 0L) {
                    playbackState = System.currentTimeMillis();
                    frameIndex = 0;
                    displayFrame = 1;
                    lastFrameTime = 0L;
                } else if (playbackState == -1L) {
                    playbackState = System.currentTimeMillis() + pendingOffset;
                    int count;
                    if (frameTimes != null) {
                        count = getFrameCount();
                        frameIndex = (int) (pendingOffset * count / duration);
                        pendingOffset = 0L;
                    }
                } else if (playbackState == -2L) {
                    if (pendingFrames > 0) {
                        frameIndex++;
                    }
                    int count = getFrameCount();
                    if (frameIndex >= count) {
                        frameIndex = count - 1;
                    }
                    playbackState = System.currentTimeMillis() - (long) frameIndex * duration / count;
                    lastFrameTime = 0L;
                } else if (playbackState == -3L) {
                    if (pendingFrames > 0) {
                        frameIndex++;
                    }
                    int count = getFrameCount();
                    if (frameIndex >= count) {
                        frameIndex = count - 1;
                    }
                } else if (mediaPlayer.isPlaying()) {
                    if (frameTimes == null) {
                        frameIndex = 0;
                    } else {
                        int count = getFrameCount();
                        frameIndex = (int) (((System.currentTimeMillis() - playbackState) * count) / duration);
                        if (displayFrame > frameIndex) {
                            frameIndex = displayFrame;
                        }

                        if (lastFrameTime != 0L) {
                            long now = System.currentTimeMillis();
                            int totalInterval = 0;
                            int totalGL = 0;

                            for (int i = 0; i < 5; i++) {
                                totalInterval += frameIntervals[i];
                                totalGL += drawIntervals[i];
                            }

                            // For example, with an average video gap of 33, an average draw gap of
                            // 16 and dt of 20: 20 < 33 and 36 >= 33, so the frame is saved. A dt
                            // of 35 restores the saved frame, and a dt of 10 keeps the clock-based
                            // one.
                            int avgInterval = totalInterval / 5;
                            int avgGL = totalGL / 5;
                            int dt = (int) (now - lastFrameTime);
                            // Remember the frame if the next video frame is due within one draw interval,
                            // otherwise hold the remembered frame once the video frame is overdue
                            if (dt < avgInterval && (int) (now - lastFrameTime + avgGL) >= avgInterval) {
                                savedFrame = frameIndex;
                            } else if (now - lastFrameTime >= (long) avgInterval) {
                                frameIndex = savedFrame;
                            }
                        }

                        if (frameIndex >= count) {
                            frameIndex = count - 1;
                        }
                    }
                }

                // Consumes the pending frame, so the draw below happens once it reaches 0.
                if (pendingFrames > 0) {
                    pendingFrames--;
                }
            }

            // The bitmap path stays at -1 and so draws on every call.
            if (pendingFrames <= 0) {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
                drawFrame(texMatrix, aspect);
            }
        }

        try {
            // The save runs after the draw, so glReadPixels reads the frame just rendered.
            if (captureRequested) {
                lastSaved = null;
                captureRequested = false;
                if (captureListener != null) {
                    captureListener.onCaptureStart();
                }

                int pixelCount = surfaceWidth * surfaceHeight;
                int r;
                int b;
                int[] plist = new int[pixelCount];
                int[] ybl = new int[pixelCount];
                IntBuffer buf = IntBuffer.wrap(plist);
                buf.position(0);
                // The read fills plist through the wrapped IntBuffer, with the bottom row first.
                GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);

                // Swap red and blue channels and flip the image vertically
                for (int i = 0; i < surfaceHeight; i++) {
                    for (int j = 0; j < surfaceWidth; j++) {
                        int pix = plist[i * surfaceWidth + j];
                        // Swaps the lowest and third bytes and keeps the other two. For example,
                        // 0xAA112233 becomes 0xAA332211.
                        r = pix >> 16 & 255;
                        b = pix & ~0xff00ff;
                        pix = r | b | pix << 16 & 16711680;
                        // GL rows start at the bottom and Bitmap rows at the top, so row i goes to
                        // row height - 1 - i.
                        ybl[(surfaceHeight - i - 1) * surfaceWidth + j] = pix;
                    }
                }

                Bitmap picture = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                picture.copyPixelsFromBuffer(buf);
                Bitmap mask;
                mask = Bitmap.createBitmap(ybl, surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                mask.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
                File cc = new File(MediaFileUtil.getStorageRoot(context));
                cc.mkdirs();
                // The name is built from filePath's parent folder and fileName, while the file is
                // created under the storage root.
                String filename = MediaFileUtil.buildUniqueFileName(new File(filePath).getParent(), fileName, MediaFileUtil.Mode.MODE_THREE);
                File file = new File(cc, filename);
                try {
                    // The JPEG is written through the exif helpers; any failure is printed and the
                    // save continues, so the read-back below then fails.
                    ExifDetector.isJpegFile(ExifContext.getPath());
                    ExifContext.setBitmap(mask);
                    new JpegWriter();
                    JpegWriter.writeFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ImageFileManager ifm = new ImageFileManager();
                TransferSettings ts = new TransferSettings();
                ts.lastFileName = filename;
                ts.imageSize = TransferSettings.ImageSize.NKL_ORI_JPEG;
                ts.transferMode = TransferSettings.TransferMode.NKL_MANUAL;
                ts.autoTransfer = true;
                // Starts as a one-byte read buffer and is later replaced by the full file
                // contents, or by null.
                byte[] readData = new byte[1];

                // Reads the written JPEG back into memory. If this fails, readData is set to
                // null.
                try {
                    File rf = cc;
                    rf = rf.getCanonicalFile();
                    FileInputStream fis = new FileInputStream(rf + "/" + filename);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    while (fis.read(readData) > 0) {
                        outputStream.write(readData);
                    }

                    outputStream.close();
                    fis.close();
                    readData = outputStream.toByteArray();
                } catch (Exception ignored) {
                    readData = null;
                }

                ifm.initialize(context);
                // onSaveFailed fires only when a listener exists. Without one, ts is stored in
                // lastSaved whenever the file was read back, regardless of the save result.
                if (readData == null) {
                    if (captureListener != null) {
                        captureListener.onSaveFailed();
                    }
                } else if (!ifm.saveImageData(ts, readData) && captureListener != null) {
                    captureListener.onSaveFailed();
                } else {
                    lastSaved = ts;
                }

                // The written file is deleted whether or not the data was saved through
                // ImageFileManager.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally and outside the captureRequested check, so onCaptureDone fires after
            // every draw whenever a listener is set.
            if (captureListener != null) {
                captureListener.onCaptureDone();
            }
        }

        // The toggle starts true and is flipped before the test, so the callback skips the first
        // draw and runs on every second one after that.
        flipToggle = !flipToggle;
        if (flipToggle) {
            synchronized (this) {
                if (frameCallback != null) {
                    frameCallback.onFrameRendered(this, texMatrix);
                }
            }
        }

        // The first draw seeds all five slots with 16 ms; after that, each draw records its gap in
        // the ring that the playback smoothing reads.
        if (lastDrawTime == 0L) {
            for (int i = 0; i < 5; i++) {
                drawIntervals[i] = 16;
            }
            lastDrawTime = System.currentTimeMillis();
            drawIntervalIndex = 0;
        } else {
            long now = System.currentTimeMillis();
            drawIntervals[drawIntervalIndex] = (int) (now - lastDrawTime);
            drawIntervalIndex++;
            if (drawIntervalIndex >= 5) {
                drawIntervalIndex = 0;
            }

            lastDrawTime = now;
        }
    }

}
