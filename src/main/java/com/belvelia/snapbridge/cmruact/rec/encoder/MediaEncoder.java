package com.belvelia.snapbridge.cmruact.rec.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a MovieMuxer recording: prepare sets up the codec, startRecording runs the
 * encoding thread and stopRecording ends the stream; the thread then drains the codec, hands the
 * end to the muxer and tells the listener.
 */
public abstract class MediaEncoder implements Runnable {

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MovieMuxer muxer;
    protected final Listener listener;
    protected MediaCodec codec;
    protected volatile boolean stopRequested = false;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int track = -1;

    MediaEncoder(final MovieMuxer muxer, final Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder();
    }

    public abstract void prepare() throws IOException;

    /**
     * Feeds the codec once; returns false when there is nothing more to feed.
     */
    protected abstract boolean feed();

    /**
     * Tells the codec that no more input follows.
     */
    protected abstract void endInput();

    public void startRecording() {
        new Thread(this, getClass().getSimpleName()).start();
    }

    public void stopRecording() {
        stopRequested = true;
    }

    @Override
    public void run() {
        while (!stopRequested) {
            feed();
            drain(false);
        }
        endInput();
        drain(true);
        codec.stop();
        codec.release();
        muxer.stop();
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    /**
     * Moves the encoded samples to the muxer; at the end of the stream waits for the last one.
     */
    protected final void drain(final boolean endOfStream) {
        while (true) {
            final int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                final MediaFormat format = codec.getOutputFormat();
                track = muxer.addTrack(format);
            } else if (index >= 0) {
                final ByteBuffer data = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0 && data != null && track >= 0) {
                    muxer.writeSampleData(track, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
