package com.belvelia.snapbridge.cmruact.rec.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a recording of the 360 view to a new MP4 in the app's directory. The video and audio
 * encoders register here when built; the file starts once each of them has added its track and
 * is closed when the last of them stops. isStarted stays true until then.
 */
public final class MovieMuxer {
    public VideoEncoder videoEncoder;
    public AudioEncoder audioEncoder;

    private final MediaMuxer muxer;
    private int encoderCount = 0;
    private int trackCount = 0;
    private boolean started = false;

    public MovieMuxer(final String name, final String ext, final Context context) throws IOException {
        final File dir = new File(TransferSettings.appDirectory);
        dir.mkdirs();
        final int dot = name.lastIndexOf('.');
        final String base = dot > 0 ? name.substring(0, dot) : name;
        File file = new File(dir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + ext);
        }
        this.muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    synchronized void addEncoder() {
        encoderCount++;
    }

    synchronized int addTrack(final MediaFormat format) {
        final int track = muxer.addTrack(format);
        if (++trackCount == encoderCount) {
            muxer.start();
            started = true;
        }
        return track;
    }

    synchronized void writeSampleData(final int track, final ByteBuffer data, final MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /**
     * Called by each encoder once it has drained its last sample.
     */
    synchronized void stop() {
        if (--encoderCount <= 0) {
            if (started) {
                muxer.stop();
            }
            muxer.release();
            started = false;
        }
    }
}
