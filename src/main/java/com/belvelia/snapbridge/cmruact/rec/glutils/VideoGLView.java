package com.belvelia.snapbridge.cmruact.rec.glutils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.belvelia.snapbridge.cmruact.rec.encoder.VideoEncoder;
import com.ixsavo.liveview.PanoramaRenderer;

/**
 * GL view of the 360 players. While a recording runs, its video encoder gets the frames the
 * view's PanoramaRenderer draws.
 */
public class VideoGLView extends GLSurfaceView {
    private Renderer renderer;

    public VideoGLView(final Context context) {
        super(context);
    }

    public VideoGLView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(final Renderer renderer) {
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    /**
     * Null detaches the encoder. The renderer reads the field under its own lock.
     */
    public void setVideoEncoder(final VideoEncoder encoder) {
        if (renderer instanceof PanoramaRenderer) {
            synchronized (renderer) {
                ((PanoramaRenderer) renderer).frameCallback = encoder;
            }
        }
    }
}
