package com.belvelia.snapbridge.cmruact.rec.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.ixsavo.liveview.PanoramaRenderer;

import java.io.IOException;

/**
 * H.264 track of a recording. The renderer hands it every second frame it draws (on the GL
 * thread, through VideoGLView.setVideoEncoder); the frame is drawn again into the codec's input
 * surface at the encoder's size.
 */
public final class VideoEncoder extends MediaEncoder {
    private final int width;
    private final int height;
    private Surface inputSurface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private long startNanos;

    public VideoEncoder(final MovieMuxer muxer, final Listener listener, final int width, final int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        muxer.videoEncoder = this;
    }

    @Override
    public void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void startRecording() {
        startNanos = System.nanoTime();
        super.startRecording();
    }

    @Override
    protected boolean feed() {
        return true;
    }

    @Override
    protected synchronized void endInput() {
        codec.signalEndOfInputStream();
    }

    /**
     * The codec's input surface and its EGL surface go once the codec is drained and released,
     * so the frames queued before the end of the stream still reach the codec.
     */
    @Override
    public void run() {
        super.run();
        synchronized (this) {
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), eglSurface);
                eglSurface = EGL14.EGL_NO_SURFACE;
            }
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        }
    }

    /**
     * GL thread: draws the renderer's current frame into the codec's surface, then gives the GL
     * view its own surface back.
     */
    public synchronized void onFrameRendered(final PanoramaRenderer renderer, final float[] texMatrix) {
        if (stopRequested || inputSurface == null) {
            return;
        }
        final EGLDisplay display = EGL14.eglGetCurrentDisplay();
        final EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        final EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            final int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] count = new int[1];
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, EGL14.eglGetCurrentContext());
        GLES20.glViewport(0, 0, width, height);
        renderer.drawFrame(texMatrix, (float) width / height);
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, System.nanoTime() - startNanos);
        EGL14.eglSwapBuffers(display, eglSurface);
        EGL14.eglMakeCurrent(display, draw, read, EGL14.eglGetCurrentContext());
    }
}
