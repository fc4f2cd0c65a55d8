/*
 * Sets up a started MediaCodec decoder for 8000 Hz mono mu-law audio and keeps its input and
 * output buffer arrays, which FrameReceiver fills and drains directly; the codec is stopped and
 * released when the object is finalized.
 */
package com.ixsavo.liveview;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint({"NewApi"})
public final class AudioDecoder {
    MediaCodec decoder = null;
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;

    @SuppressLint({"NewApi"})
    public AudioDecoder() {
        try {
            this.decoder = MediaCodec.createDecoderByType("audio/g711-mlaw");
            this.decoder.configure(MediaFormat.createAudioFormat("audio/g711-mlaw", 8000, 1), null, null, 0);
            this.decoder.start();
            this.inputBuffers = this.decoder.getInputBuffers();
            this.outputBuffers = this.decoder.getOutputBuffers();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override // java.lang.Object
    protected final void finalize() throws Throwable {
        this.decoder.stop();
        this.decoder.release();
        super.finalize();
    }
}
