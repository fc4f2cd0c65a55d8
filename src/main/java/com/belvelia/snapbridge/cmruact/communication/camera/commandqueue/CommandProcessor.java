/*
 * Runs one consumer thread that takes CommandPayload items from a blocking queue, turns those
 * carrying an Operation into Command objects kept in a pending list, and offers every payload to
 * the pending commands' interceptors so finished commands can be dropped. Timer tasks and the
 * response listener call enqueue from other threads, and isAvailable checks OperationTable for the
 * current state plus the pending list so that duplicate codes are held back. Payload code 46 ends
 * the loop, after which all timers are cancelled and the shutdown hook set up by the constructor
 * is removed.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ValueCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DataCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.FlagCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimestampCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.DispatchTable;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.records.CommandPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.tables.OperationTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Command process class
 */
public final class CommandProcessor extends Thread {

    /**
     * Stop this command processor thread
     */
    private static final int NKL_STOP_PROCESSOR_THREAD = 46;

    /**
     * Camera session
     */
    public CameraSession connection;

    /**
     * Command processor state
     */
    public int state;

    /**
     * Command processor Listener List
     */
    public List<com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession> sessions;

    /**
     * Pending Command
     */
    private final List<Command> pendingCommands;

    /**
     * Command Queue
     */
    public LinkedBlockingQueue<CommandPayload> commandQueue;

    /**
     * Timer Controller
     */
    public TimerController timers;

    /**
     * Unused reference, always null
     */
    private CommandQueueUtil util = null;

    /**
     * Shutdown hook registered by this instance
     */
    private final Thread shutdownHook;

    /**
     * Constructor
     *
     * @param connection Camera session
     */
    public CommandProcessor(final CameraSession connection) {

        this.connection = connection;
        // state starts at 0; it is the row used for OperationTable lookups in isAvailable and
        // getCommandCode, and isBusyState reads it as well.
        this.state = 0;
        this.sessions = new ArrayList<>();
        this.pendingCommands = new ArrayList<>();
        this.commandQueue = new LinkedBlockingQueue<>();
        this.timers = new TimerController();

        // On JVM shutdown the hook only enqueues the stop code, so the thread leaves run through
        // its normal end and performs the timer cleanup there.
        this.shutdownHook = new Thread() {

            @Override
            public void run() {

                CommandPayload payload = new CommandPayload(
                        0, NKL_STOP_PROCESSOR_THREAD, null, null);
                enqueue(payload);
            }
        };
        // The hook stays registered from construction until run finishes; it is removed only at
        // the end of run.
        Runtime.getRuntime().addShutdownHook(this.shutdownHook);
    }

    /**
     * Returns an iterator over the pending commands.
     *
     * @return Iterator
     */
    private Iterator<Command> pendingIterator() {

        // The iterator is live on the ArrayList, so an add or remove on pendingCommands while it
        // is in use can make its next call throw ConcurrentModificationException.
        return this.pendingCommands.iterator();
    }

    /**
     * Passes the payload to the pending commands and removes those whose interceptor handled it.
     *
     * @param payload Command Payload
     */
    private void interceptAndRemove(final CommandPayload payload) {

        // payload.length carries the command code, the same field the tasks set through the second
        // CommandPayload constructor argument.
        int targetCommandCode = payload.length;

        // Codes 46 and above reach no interceptor; the stop code 46 never arrives here anyway,
        // because run breaks out of the loop first.
        if (NKL_STOP_PROCESSOR_THREAD <= targetCommandCode) {
            return;
        }

        // Indexes of commands to drop are collected first and removed afterwards, so the loop
        // never skips an element because of a shift in positions.
        final List<Integer> indexList = new ArrayList<>();

        for (int i = 0; i < this.pendingCommands.size(); i++) {
            try {
                Command command = this.pendingCommands.get(i);
                // A command whose Operation has no DispatchTable is never intercepted here and
                // stays pending.
                DispatchTable handler = command.commandCode.handler;

                if (null != handler) {
                    boolean equalResults = true;

                    // For the response codes 44 and 45, only commands whose result and progress
                    // both equal the response's are considered; for example, a response with
                    // result 3 and progress 1 skips a pending command with result 3 and progress
                    // 0.
                    if (44 == targetCommandCode
                            || 45 == targetCommandCode) {
                        ResponsePacket response =
                                (ResponsePacket) payload.payload;
                        if (response.result != command.result
                                || response.progress != command.progress) {
                            equalResults = false;
                        }
                    }

                    if (equalResults) {
                        CommandInterceptor interceptor =
                                handler.handlerAt(targetCommandCode, command.state);
                        if (null != interceptor && interceptor.intercept(this, command, payload.payload)) {

                            // A true return means the command has finished and must leave the
                            // pending list.
                            indexList.add(i);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {

                Log.getStackTraceString(e);
            }
        }

        if (indexList.size() > 0) {
            synchronized (this.pendingCommands) {

                // Removal goes from the last collected index back to the first; with indexes [1,
                // 3], removing 1 first would shift the command at 3 down to 2, and the second
                // removal would hit the wrong element.
                for (ListIterator<Integer> li = indexList.listIterator(indexList.size()); li.hasPrevious(); ) {
                    try {
                        int i = li.previous();
                        // i is an int, so List.remove(int) removes by position; passing the
                        // Integer would call remove(Object) and look for a matching value instead.
                        this.pendingCommands.remove(i);
                    } catch (IndexOutOfBoundsException e) {
                        Log.getStackTraceString(e);
                    }
                }
            }
        }
    }

    /**
     * Returns an iterators over the elements in this session.
     *
     * @return Iterator
     */
    private Iterator<com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession> sessionIterator() {

        // Live iterator over sessions; notifySessions walks it while calling each session's
        // callback.
        return this.sessions.iterator();
    }

    /**
     * コマンドコードをチェック時に無視する必要があるか判定する。
     *
     * @param commandCode コマンドコード
     * @return 無視する:true, それ以外:false
     */
    private static boolean isIgnoredCode(final int commandCode) {

        // Exempt codes are 4, 15 to 20, 27 to 29, 35 and 41. For example, 18 passes the first
        // check and matches the outer switch, so it returns true, while 30 falls to the inner
        // default and returns false.
        if (4 != commandCode
                && 35 != commandCode
                && 41 != commandCode) {
            switch (commandCode) {
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    break;
                default:
                    switch (commandCode) {
                        case 27:
                        case 28:
                        case 29:
                            break;
                        default:
                            return false;
                    }
            }
        }
        return true;
    }

    /**
     * Check if specified code is available to send this time to the camera.<br/>
     *
     * @param param Command code
     * @return Command deliver availability, 1 if available.<br/>
     */
    public int isAvailable(final int param) {

        // Only a table answer of 1 leads to the pending-list check; any other value is returned
        // unchanged.
        int result = OperationTable.getCode(this.state, param);
        if (1 == result) {
            synchronized (this.pendingCommands) {

                // The list is iterated under its own lock, the same lock the run loop takes when
                // adding and interceptAndRemove takes when removing.
                Iterator<Command> iterator = this.pendingIterator();
                boolean ignored = false;
                while (iterator.hasNext()) {

                    Command command = iterator.next();
                    // The first pending command with the same code decides the result. With a
                    // command 39 pending, asking for 39 gives 0 because 39 is not exempt, while a
                    // pending 4 leaves a request for 4 at 1.
                    if (param == command.param2) {
                        ignored = !isIgnoredCode(param);
                        break;
                    }
                }

                if (ignored) {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Notify sessions
     *
     * @param type event type
     * @param args event data
     */
    public void notifySessions(final CameraEventType type, final Object args) {

        // Non-null sessions are called in list order on the caller's thread; null entries are
        // skipped.
        for (Iterator<com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession> it = this.sessionIterator(); it.hasNext(); ) {

            com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session = it.next();
            if (null != session) {
                session.responseCallback.onResult(type, args);
            }
        }
    }

    /**
     * カメラデータ処理のビジー状態か判定する。
     *
     * @return ビジー状態の場合:true, 違う場合:false
     */
    public boolean isBusyState() {

        // States 5, 6 and 7 count as busy; every other value, including the starting 0, does not.
        return (5 == this.state
                || 6 == this.state
                || 7 == this.state);
    }

    /**
     * Put CommandPayload into CommandQueue
     *
     * @param param Command Payload
     * @return Success:True, Failure:False
     */
    public boolean enqueue(final CommandPayload param) {

        boolean ret = true;
        try {
            // The queue is created without a capacity, so put normally returns at once; a null
            // payload throws NullPointerException and an interrupted wait throws
            // InterruptedException, and both become a false return.
            this.commandQueue.put(param);

        } catch (InterruptedException | NullPointerException e) {
            Log.getStackTraceString(e);
            ret = false;
        }

        return ret;

    }

    /**
     * Returns the Operation for the command code in the current state.
     *
     * @param param2 Command code
     * @return Operation
     */
    public Operation getCommandCode(final int param2) {

        // The Operation depends on the current state as well as the code, so the same code can map
        // to a different Operation after state changes.
        return OperationTable.getCommand(this.state, param2);
    }

    /**
     * Returns the session listener with the given id.
     *
     * @param id Session Identifier
     * @return Session listener, or null if none matches
     */
    public com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession findSession(final int id) {
        // Linear scan that returns the first session whose sessionId matches; an empty list or no
        // match gives null.
        for (int i = 0; i < this.sessions.size(); i++) {

            if (this.sessions.get(i).sessionId == id) {
                return this.sessions.get(i);
            }
        }
        return null;
    }

    /**
     * run
     */
    @Override
    public void run() {

        try {

            Command command;
            while (true) {
                command = null;
                // take blocks until a payload arrives, so an empty queue leaves the thread waiting
                // rather than spinning.
                CommandPayload payload = this.commandQueue.take();

                // The stop code ends the loop before any interception, and payloads queued after
                // it are never processed.
                if (NKL_STOP_PROCESSOR_THREAD == payload.length) {

                    break;
                }

                // Only payloads that carry an Operation and a code below 43 can create a new
                // Command; code 43, the response codes 44 and 45, and payloads without an
                // Operation only reach the interceptors of commands already pending.
                if (null != payload.code && 43 > payload.length) {
                    // A code that already has a pending command is skipped unless it is exempt
                    Iterator<Command> commandIterator = this.pendingIterator();
                    boolean canceled = false;
                    while (commandIterator.hasNext()) {

                        Command pendingCommand = commandIterator.next();
                        if (payload.length == pendingCommand.param2) {

                            // This is the same duplicate rule as isAvailable, applied again
                            // because the pending list may have changed since the producer checked
                            // it.
                            canceled = !isIgnoredCode(payload.length);
                            break;
                        }
                    }

                    if (!canceled) {
                        if (null != payload.code) {
                            // The Operation selects the Command subclass to build; any Operation
                            // not listed gets a plain Command.
                            switch (payload.code) {
                                case NKL_CHECK_LIVE_VIEW_RELEASE_EVENT:
                                case NKL_CHECK_OFF_LIVE_VIEW_RELEASE_EVENT:
                                    command = new ResultListCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_CHECK_RELEASE_EVENT:
                                    command = new ResultCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_CHECK_OFF_LIVE_VIEW_EVENT:
                                case NKL_CHECK_LIVE_VIEW_EVENT:
                                    command = new ListCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_CHECK_EVENT:
                                    command = new ItemCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_IMAGE:
                                case NKL_GET_IMAGE_LSS_NOT_SUPPORT:
                                    command = new ItemIndexCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_START_SELECT_IMAGE_TRANSFER:
                                case NKL_START_SELECT_IMAGE_TRANSFER_LSS_NOT_SUPPORT:
                                case NKL_START_RESERVED_IMAGE_TRANSFER:
                                    command = new ItemsCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_CHECK_DEVICE_INFO:
                                    command = new FlagCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_EXECUTE_RELEASE:
                                    command = new TimestampCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_CHANGE_ZOOM_RATIO:
                                    command = new ParamStepState(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_START_LIVE_VIEW:
                                    command = new SizedCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_LIVE_VIEW_IMAGE_AND_CHECK_FOCUS:
                                    command = new DelayCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_LIVE_VIEW_IMAGE:
                                    command = new TimeCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_DSC_CONDITION:
                                    command = new ObjectInfoCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_THUMBNAIL:
                                    command = new ValueCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_DSC_INFO:
                                    command = new IndexedListCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_SET_WMA_INFO:
                                    command = new ObjectCommand(payload.handle, payload.length, payload.code);
                                    break;
                                case NKL_GET_WMA_INFO:
                                    command = new DataCommand(payload.handle, payload.length, payload.code);
                                    break;
                                default:
                                    command = new Command(payload.handle, payload.length, payload.code);
                                    break;
                            }
                        } else {
                            command = new Command(payload.handle, payload.length, null);
                        }
                        // A new command is offered its own payload first; if its interceptor
                        // returns true, it has finished at once and is never added to the pending
                        // list.
                        DispatchTable handler = command.commandCode.handler;
                        if (null != handler) {
                            CommandInterceptor interceptor = handler.handlerAt(payload.length, command.state);
                            if (null != interceptor && interceptor.intercept(this, command, payload.payload)) {
                                command = null;
                            }
                        }
                    }
                }

                // This runs before the new command is added, so the payload is not delivered a
                // second time to the command it just created.
                this.interceptAndRemove(payload);

                final Command targetCommand = command;
                if (null != targetCommand) {
                    // The add is done under the list lock, which isAvailable also holds while
                    // iterating from timer threads.
                    synchronized (this.pendingCommands) {

                        this.pendingCommands.add(targetCommand);
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting on take also leaves the loop and reaches the cleanup
            // below.
            Log.getStackTraceString(e);
        }
        // Once the loop ends, all timers are cancelled so that no task keeps enqueueing into a
        // queue that nothing reads any more.
        this.timers.cancelPeriodic();
        this.timers.cancelMonitor();
        this.timers.cancelInfo();
        this.timers.reset();
        try {
            // removeShutdownHook throws IllegalStateException once the JVM is already shutting
            // down, as when the hook itself enqueued the stop; that case is caught here.
            Runtime.getRuntime().removeShutdownHook(this.shutdownHook);
        } catch (IllegalStateException e) {
            Log.getStackTraceString(e);
        }
    }
}
