/*
 * Plays PCM samples with a thread that polls without pausing, writes whatever is in the shared
 * buffer to the AudioTrack and then marks the buffer empty; track has to be set before the thread
 * starts.
 */
package com.ixsavo.liveview;

import android.media.AudioTrack;

public final class AudioPlayer {
    public PlaybackThread playbackThread;
    public AudioTrack track;
    public short[] buffer = new short[8192];
    /**
     * Count of valid samples at the start of buffer; volatile so the playback thread's unlocked
     * check sees a new value.
     */
    public volatile int bufferedCount = 0;

    public final class PlaybackThread extends Thread {
        private boolean ready;
        public volatile boolean running;

        public PlaybackThread(byte b) {
            this();
        }

        private PlaybackThread() {
            this.running = true;
            this.ready = true;
        }

        // Keeps polling and writes whatever samples are buffered to the track.
        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            while (this.running) {
                if (AudioPlayer.this.bufferedCount > 0) {
                    synchronized (AudioPlayer.this.buffer) {
                        // Checked again under the lock on buffer, so code that fills buffer under
                        // the same lock cannot change it between the write and the reset to 0.
                        if (AudioPlayer.this.bufferedCount > 0) {
                            AudioPlayer.this.track.write(AudioPlayer.this.buffer, 0, AudioPlayer.this.bufferedCount);
                            AudioPlayer.this.bufferedCount = 0;
                        }
                    }
                }
            }
        }
    }
}
