package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.HeartbeatState;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ImageInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.StatusFlags;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

import java.util.Timer;

/**
 * タイマー制御クラス
 * コマンドプロセッサの持つタイマーを制御する
 */
public final class TimerController {

    /** delay for periodic task */
    final int TIME_PERIODIC = 100;                  // msec

    /** delay for monitor task */
    final int TIME_MONITOR = 10 * 1000;             // msec

    /** delay for info task */
    final int TIME_INFO = 1000;                     // msec

    /** delay for stream start task */
    final int TIME_START_STREAM = 0;                // msec

    /**
     * State of Timer Controller
     */
    private static final class TimerState {
        /**
         * Stream state cycle: startStream moves IDLE to RUNNING, stopStream moves RUNNING to
         * PAUSED, resumeStream moves PAUSED to RUNNING, and reset returns RUNNING or PAUSED to
         * IDLE.
         */
        static final int IDLE = 1;
        static final int RUNNING = 2;
        static final int PAUSED = 3;
    }

    /** DeviceCapabilities */
    public DeviceCapabilities sessionGuard =
            new DeviceCapabilities();

    /** ImageInfo */
    private ImageInfo syncGuard = new ImageInfo();

    /** camera setting state */
    public CameraSettings frameState = new CameraSettings();

    /** heartbeat state */
    public HeartbeatState heartbeat = new HeartbeatState();

    /** status flags */
    public StatusFlags pollCounter = new StatusFlags();

    /** period of the stream task in msec */
    private int delay = 0;

    /** timer for DeviceInfoPollTask */
    private Timer periodicTimer = null;

    /** timer for ToggleOnTask and ToggleOffTask */
    private Timer monitorTimer = null;

    /** timer for ConditionPollTask */
    private Timer infoTimer = null;

    /** timer for LiveViewStartTask and LiveViewStopTask */
    private Timer streamTimer = null;

    /** stream timer state */
    private int state = TimerState.IDLE;

    /** counter raised by increment() */
    public int count = -1;

    /** タイムスタンプ */
    public long timestamp = 0;

    /**
     * カウントを 1 増やす。
     */
    public void increment() {

        // Not synchronized, unlike the timer methods. Count starts at -1, so the first call yields
        // 0.
        this.count++;
    }

    /**
     * Stops the stream task and resets the stream state
     *
     * @return always true
     */
    public boolean reset() {

        // Every timer method locks this instance, so start, stop and reset calls from different
        // threads run one at a time.
        synchronized (this) {

            if (TimerState.RUNNING == this.state
                    || TimerState.PAUSED == this.state) {
                if (this.streamTimer != null) {
                    // Timer.cancel discards every scheduled task. A cancelled Timer cannot
                    // schedule again, so a new one is created on the next start.
                    this.streamTimer.cancel();
                    this.streamTimer = null;
                }
                // Clearing delay does no harm, since resumeStream refuses IDLE and startStream
                // sets it again.
                this.delay = 0;
                this.state = TimerState.IDLE;
            }
            return true;
        }
    }

    /**
     * Cancel periodic execution task
     */
    public void cancelPeriodic() {

        synchronized (this) {

            if (this.periodicTimer != null) {
                this.periodicTimer.cancel();
                this.periodicTimer = null;
            }
        }
    }

    /**
     * Start periodic task
     *
     * @param processor Command Processor
     */
    public void startPeriodic(final CommandProcessor processor) {
        synchronized (this) {

            // One-shot: DeviceInfoPollTask runs once, 100 ms after this call. Another poll needs
            // another call.
            if (this.periodicTimer != null) {
                this.periodicTimer.cancel();
            }
            this.periodicTimer = new Timer();
            this.periodicTimer.schedule(
                    new DeviceInfoPollTask(processor), TIME_PERIODIC);
        }
    }

    /**
     * Start stream task
     *
     * @param delayMsec Delay milliseconds
     * @param processor Command Processor
     * @return Success:True, Failure:False
     */
    public boolean startStream(final int delayMsec, final CommandProcessor processor) {

        synchronized (this) {

            // Only IDLE starts a stream. RUNNING returns true unchanged; PAUSED returns false and
            // must use resumeStream.
            if (TimerState.IDLE == this.state) {
                if (this.streamTimer != null) {
                    this.streamTimer.cancel();
                }
                this.delay = delayMsec;
                this.streamTimer = new Timer();
                // The start task runs at once. The stop task first runs after delayMsec and then
                // repeats every delayMsec, so 500 gives 0, then 500, 1000, 1500 ms. delayMsec must
                // be positive, or Timer.schedule throws IllegalArgumentException.
                this.streamTimer.schedule(new LiveViewStartTask(processor), TIME_START_STREAM);
                this.streamTimer.schedule((new LiveViewStopTask(processor)), delayMsec, delay);
                this.state = TimerState.RUNNING;

            } else if (TimerState.PAUSED == this.state) {
                return false;
            }

            return true;
        }
    }

    /**
     * Cancel monitor task
     */
    public void cancelMonitor() {

        synchronized (this) {

            if (this.monitorTimer != null) {
                this.monitorTimer.cancel();
                this.monitorTimer = null;
            }
        }
    }

    /**
     * Start monitor task
     *
     * @param processor Command Processor
     */
    public void startMonitor(final CommandProcessor processor) {
        synchronized (this) {

            // Only one monitor timer exists at a time; calls while it exists do nothing.
            // ToggleOnTask runs at once, and ToggleOffTask runs at 10 s and every 10 s after.
            if (this.monitorTimer == null) {
                this.monitorTimer = new Timer();
                this.monitorTimer.schedule(new ToggleOnTask(processor), 0);
                this.monitorTimer.schedule(new ToggleOffTask(processor), TIME_MONITOR, TIME_MONITOR);
            }
        }
    }

    /**
     * Cancel info task
     */
    public void cancelInfo() {

        synchronized (this) {

            if (this.infoTimer != null) {
                this.infoTimer.cancel();
                this.infoTimer = null;
            }
        }
    }

    /**
     * Start info task
     *
     * @param processor Command Processor
     */
    public void startInfo(final CommandProcessor processor) {
        synchronized (this) {

            // ConditionPollTask first runs after 1 s, then every 1 s until cancelInfo.
            if (this.infoTimer == null) {
                this.infoTimer = new Timer();
                this.infoTimer.schedule(new ConditionPollTask(processor), TIME_INFO, TIME_INFO);
            }
        }
    }

    /**
     * Stop stream task
     *
     * @return Success:True, Failure:False
     */
    public boolean stopStream() {

        synchronized (this) {

            // Pausing drops the whole Timer but keeps delay for resumeStream. IDLE returns false;
            // PAUSED returns true unchanged.
            if (TimerState.RUNNING == this.state) {
                if (this.streamTimer != null) {
                    this.streamTimer.cancel();
                    this.streamTimer = null;
                }
                this.state = TimerState.PAUSED;

            } else if (TimerState.IDLE == this.state) {
                return false;
            }
            return true;
        }
    }

    /**
     * Resume stream task
     *
     * @param processor Command Processor
     * @return Success:True, Failure:False
     */
    public boolean resumeStream(final CommandProcessor processor) {

        synchronized (this) {

            // Resume does not schedule LiveViewStartTask. The stop task fires at once, then every
            // delay ms.
            if (TimerState.PAUSED == this.state) {
                if (this.streamTimer != null) {
                    this.streamTimer.cancel();
                }
                this.streamTimer = new Timer();
                this.streamTimer.schedule(
                        (new LiveViewStopTask(processor)), 0, this.delay);
                this.state = TimerState.RUNNING;

            } else if (TimerState.IDLE == this.state) {
                return false;
            }
            return true;
        }
    }
}
