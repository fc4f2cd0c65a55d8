/*
 * Turns camera operations into queued commands for one session. Each method checks its arguments,
 * then asks the CommandProcessor whether command number N is available. On 1 it wraps the session
 * id, N, the processor's operation code for N and an argument in a CommandPayload and enqueues it.
 * A few methods drive the processor's timers instead of, or before, the queue. Methods return 0
 * for bad arguments or a failed enqueue, and otherwise whatever isAvailable returned, so a non-1
 * availability code reaches the caller unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import java.util.List;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.records.IndexPair;
import com.belvelia.snapbridge.cmruact.communication.camera.records.IntPair;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemListState;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemPosition;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemState;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

public final class CommandSender {
    /**
     * Stamped into every payload so the processor can tell which session sent it; set once by the
     * constructor.
     */
    public int sessionId = 0;
    public CommandProcessor dispatcher = null;

    public CommandSender(CommandProcessor commandProcessor, int id) {
        this.sessionId = id;
        this.dispatcher = commandProcessor;
    }

    /**
     * The command number must match across isAvailable, getCommandCode and the payload, and here
     * all three use 1. If isAvailable answers 1, the result becomes the enqueue outcome (1 or 0);
     * any other answer is returned untouched.
     */
    public final int connect() {
        int isAvailable = this.dispatcher.isAvailable(1);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 1, this.dispatcher.getCommandCode(1), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Only modes 0 and 1 are accepted, so mode 2 returns 0 without asking the processor. The mode
     * is boxed into the payload as the command argument.
     */
    public final int setMode(int mode) {
        if (mode == 0 || 1 == mode) {
            int isAvailable = this.dispatcher.isAvailable(3);
            if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 3, this.dispatcher.getCommandCode(3), mode))) {
                return 0;
            }
            return isAvailable;
        }
        return 0;
    }

    /**
     * Both ints travel together in one IntPair argument under command 12, and neither is
     * range-checked.
     */
    public final int setPair(int first, int second) {
        int isAvailable = this.dispatcher.isAvailable(12);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 12, this.dispatcher.getCommandCode(12), new IntPair(first, second))) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * A null holder is rejected with 0 before any processor call; otherwise the holder itself is
     * the argument of command 16.
     */
    public final int setValue(ValueHolder valueHolder) {
        if (valueHolder == null) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(16);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 16, this.dispatcher.getCommandCode(16), valueHolder))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * Position must be 0 or 1 and the holder non-null, so position 2, for example, returns 0 and
     * nothing is queued. Both values are packed into an ItemPosition.
     */
    public final int setItemPosition(ValueHolder valueHolder, int position) {
        if (valueHolder == null || (position != 0 && 1 != position)) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(17);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 17, this.dispatcher.getCommandCode(17), new ItemPosition(valueHolder, position)))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * Accepts modes 0, 1 and 2 with a non-null list, which may be empty. The list and mode go out
     * together as an ItemListState.
     */
    public final int setItemList(List<ValueHolder> list, int mode) {
        if (list == null || (mode != 0 && 1 != mode && 2 != mode)) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(24);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 24, this.dispatcher.getCommandCode(24), new ItemListState(list, mode)))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * The boolean is boxed as the argument of command 13.
     */
    public final int setFlag(boolean enabled) {
        int isAvailable = this.dispatcher.isAvailable(13);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 13, this.dispatcher.getCommandCode(13), Boolean.valueOf(enabled))) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Nothing is enqueued here. When command 7 is available, the value starts the processor's
     * stream timer, and a failed start returns 0. Zero or negative values return 0 at once.
     */
    public final int requestData(int value) {
        if (value <= 0) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(7);
        if (1 == isAvailable && !this.dispatcher.timers.startStream(value, this.dispatcher)) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * first must be 0 or 1 and second must be 1 to 3. For example, (1, 4) passes the first check
     * and returns 0 at the second, without touching the processor.
     */
    public final int setIndexPair(int first, int second) {
        if (first != 0 && 1 != first) {
            return 0;
        }
        if (second <= 0 || 3 < second) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(14);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 14, this.dispatcher.getCommandCode(14), new IndexPair(first, second)))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * Same shape as setValue, but under command 27.
     */
    public final int sendValueHolder(ValueHolder valueHolder) {
        if (valueHolder == null) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(27);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 27, this.dispatcher.getCommandCode(27), valueHolder))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * Accepted states are 0, 1, 2 and 16. Any other value, such as 3, returns 0 before the
     * processor is asked.
     */
    public final int setItemState(ValueHolder valueHolder, int state) {
        if (valueHolder == null || (state != 0 && 1 != state && 2 != state && 16 != state)) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(18);
        if (1 == isAvailable && !this.dispatcher.enqueue(new CommandPayload(this.sessionId, 18, this.dispatcher.getCommandCode(18), new ItemState(valueHolder, state)))) {
            return 0;
        }
        return isAvailable;
    }

    /**
     * Reads the processor's state field directly: states 0 and 1 count as not connected, and every
     * other value counts as connected.
     */
    public final boolean isConnected() {
        return ((0 == this.dispatcher.state || 1 == this.dispatcher.state) ? 0 : 1) != 0;
    }

    /**
     * Command 4 carries no argument, so the payload's argument slot is null.
     */
    public final int halfPressShutter() {
        int isAvailable = this.dispatcher.isAvailable(4);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 4, this.dispatcher.getCommandCode(4), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * type must be 0, 1 or 2. It is boxed into the payload as the argument even when it has also
     * chosen the operation code.
     */
    public final int releaseShutter(int type) {
        if (type != 0 && 1 != type && 2 != type) {
            return 0;
        }
        int isAvailable = this.dispatcher.isAvailable(11);
        if (1 == isAvailable) {
            // The bulb variants replace only the plain NKL_EXECUTE_RELEASE code. For example, type
            // 1 with that base code queues NKL_START_BULB, type 0 keeps the plain release, and any
            // other base code is sent unchanged.
            Operation code = this.dispatcher.getCommandCode(11);
            // A plain release turns into bulb start or end depending on the type
            if (Operation.NKL_EXECUTE_RELEASE == code) {
                if (1 == type) {
                    code = Operation.NKL_START_BULB;
                } else if (2 == type) {
                    code = Operation.NKL_END_BULB;
                }
            }
            if (!this.dispatcher.enqueue(new CommandPayload(this.sessionId, 11, code, Integer.valueOf(type)))) {
                return 0;
            }
        }
        return isAvailable;
    }

    /**
     * Live view start and stop use commands 5 and 6, with no argument.
     */
    public final int startLiveView() {
        int isAvailable = this.dispatcher.isAvailable(5);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 5, this.dispatcher.getCommandCode(5), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * The int is boxed as the argument of command 28, with no range check.
     */
    public final int sendValue(int value) {
        int isAvailable = this.dispatcher.isAvailable(28);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 28, this.dispatcher.getCommandCode(28), Integer.valueOf(value))) ? 1 : 0;
        }
        return isAvailable;
    }

    public final int stopLiveView() {
        int isAvailable = this.dispatcher.isAvailable(6);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 6, this.dispatcher.getCommandCode(6), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * The stream timer is stopped before the autofocus command is queued. If stopping fails, the
     * method returns 0 and command 8 is never enqueued.
     */
    public final int sendAutoFocus() {
        int isAvailable = this.dispatcher.isAvailable(8);
        if (1 == isAvailable && !this.dispatcher.timers.stopStream()) {
            return 0;
        }
        if (1 == isAvailable) {
            // A failed enqueue returns 0.
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 8, this.dispatcher.getCommandCode(8), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Like requestData, this only touches the timers: when command 9 is available, it resumes the
     * stream with this processor and queues nothing.
     */
    public final int sendSetting() {
        int isAvailable = this.dispatcher.isAvailable(9);
        if (1 == isAvailable && !this.dispatcher.timers.resumeStream(this.dispatcher)) {
            return 0;
        }
        return isAvailable;
    }

    public final int sendReset() {
        int isAvailable = this.dispatcher.isAvailable(10);
        if (1 == isAvailable) {
            // The result of the timer reset is ignored, and a failed enqueue returns 0.
            this.dispatcher.timers.reset();
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 10, this.dispatcher.getCommandCode(10), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Movie start and stop use commands 15 and 19, each without an argument.
     */
    public final int startMovieRecording() {
        int isAvailable = this.dispatcher.isAvailable(15);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 15, this.dispatcher.getCommandCode(15), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    public final int stopMovieRecording() {
        int isAvailable = this.dispatcher.isAvailable(19);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 19, this.dispatcher.getCommandCode(19), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Transfer start and end map to commands 32 and 33, both without an argument.
     */
    public final int startTransfer() {
        int isAvailable = this.dispatcher.isAvailable(32);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 32, this.dispatcher.getCommandCode(32), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    public final int endTransfer() {
        int isAvailable = this.dispatcher.isAvailable(33);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 33, this.dispatcher.getCommandCode(33), null)) ? 1 : 0;
        }
        return isAvailable;
    }

    /**
     * Command 23 with no argument; as in the other methods, an availability answer other than 1 is
     * returned as is.
     */
    public final int sendPowerOff() {
        int isAvailable = this.dispatcher.isAvailable(23);
        if (1 == isAvailable) {
            isAvailable = this.dispatcher.enqueue(new CommandPayload(this.sessionId, 23, this.dispatcher.getCommandCode(23), null)) ? 1 : 0;
        }
        return isAvailable;
    }
}
