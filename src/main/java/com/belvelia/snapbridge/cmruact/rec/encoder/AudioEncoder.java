/*
 * Records microphone PCM at 44.1 kHz mono and encodes it as 64 kbit/s AAC-LC for the muxer. The
 * constructor registers this encoder on the muxer. prepare must run before startRecording, which
 * starts the microphone and then the base class. feed moves one block of PCM into the codec per
 * call, and endInput stops the microphone and queues end of stream.
 */
package com.belvelia.snapbridge.cmruact.rec.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC track of a recording, taken from the microphone (44.1 kHz mono).
 */
public final class AudioEncoder extends MediaEncoder {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord recorder;
    private long startNanos;

    public AudioEncoder(final MovieMuxer muxer, final Listener listener) {
        super(muxer, listener);
        muxer.audioEncoder = this;
    }

    @Override
    public void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The recorder buffer is at least 4096 bytes, even when the device minimum is smaller.
        final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void startRecording() {
        // startNanos is taken before capture begins, so input timestamps start near zero.
        startNanos = System.nanoTime();
        recorder.startRecording();
        super.startRecording();
    }

    @Override
    protected boolean feed() {
        // Waits up to 10 ms (10000 µs) for an input buffer; when none is free it returns true
        // without reading audio.
        final int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return true;
        }
        final ByteBuffer buffer = codec.getInputBuffer(index);
        final int read = recorder.read(buffer, buffer.remaining());
        // A negative read queues an empty buffer. The timestamp is in microseconds since
        // startRecording, so 2.5 s elapsed gives 2500000.
        codec.queueInputBuffer(index, 0, Math.max(read, 0), (System.nanoTime() - startNanos) / 1000, 0);
        return true;
    }

    @Override
    protected void endInput() {
        recorder.stop();
        recorder.release();
        // End of stream goes on an empty buffer; if none frees within 10 ms, the flag is not
        // queued.
        final int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
