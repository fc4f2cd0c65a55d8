/*
 * Drives a camera's PTP command and response exchange as a table-driven state machine. The
 * constructor fills, for each State, an array of 19 Transition slots indexed by event code, plus
 * four lookup tables that turn an application operation code into a PTP code, a parameter count
 * and two flag values. sendOperation uses those tables to build an OperationPacket and hand it to
 * a ChannelHolder. handleResponse feeds event codes through currentState's slots, runs the slot's
 * handler on the CameraSession and then moves to the slot's next state. When a state has no slot
 * for an event, handleResponse instead removes the session's pending transaction under a lock on
 * that map and may report it through the session callback. currentState must be assigned before
 * the first handleResponse call, because the constructor leaves it null.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ChannelHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.util.MessageFormatter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * PTP状態管理
 */
public final class PtpStateMachine {

    int lastCode;
    int retryCount;

    /**
     * Maps an application operation code to a 16-bit PTP operation code. Several application codes
     * share one PTP code, and codes above 32767 are stored as their signed short, so 36886 is held
     * as 36886 - 65536 = -28650.
     */
    private HashMap<Integer, Short> ptpCodeMap = new HashMap<>();

    /**
     * Holds the parameter count for each PTP operation code. getDirection reads it to size the
     * params array in sendOperation, and it has an entry for every value ptpCodeMap yields.
     */
    private HashMap<Short, Integer> paramCountMap = new HashMap<>();
    /**
     * Holds the value getFlags returns for each PTP code, always 0, 1 or 2. Like paramCountMap, it
     * covers every value ptpCodeMap yields.
     */
    private HashMap<Short, Integer> flagMap = new HashMap<>();
    /**
     * Holds the value getResponseFlags returns. Its keys mix PTP operation codes with other 16-bit
     * codes that ptpCodeMap never yields, and not every PTP operation code has an entry.
     */
    private HashMap<Short, Integer> responseFlagMap = new HashMap<>();

    /**
     * Maps a transaction id to a cache entry. handleResponse locks the map it reads before calling
     * get and remove, so other code touching it should hold the same lock; HashMap itself does no
     * locking.
     */
    public final HashMap<Integer, ObjectCacheEntry> pendingTransactions = new HashMap<>();

    Transaction transport;

    /**
     * The state whose slots handleResponse consults. It changes only after a slot's handler has
     * run, and it stays null until something outside the constructor assigns it.
     */
    State currentState;

    long timestamp = 0;
    /** Bytes still expected of the object being read (its ObjectInfo size, counted down per chunk). */
    long sender = 0;
    public ObjectCacheEntry session = null;

    /**
     * Each constant owns an array of 19 slots, one per event code from 0 to 18. The arrays belong
     * to the enum constants, so all PtpStateMachine instances share them and each constructor call
     * rebuilds the same slots. Slot 0 is never filled, so event 0 always takes the no-transition
     * path in handleResponse, and any event outside 0 to 18 throws ArrayIndexOutOfBoundsException.
     */
    public enum State {
        NKL_INIT_WAIT(new Transition[19]),
        NKL_IDLE_WITHOUT_SESSION(new Transition[19]),
        NKL_DATA_RESP_WAIT_WITHOUT_SESSION(new Transition[19]),
        NKL_OPEN_SESSION_WAIT(new Transition[19]),
        NKL_IDLE(new Transition[19]),
        NKL_DATA_RESP_WAIT(new Transition[19]),
        NKL_CLOSE_SESSION_WAIT(new Transition[19]),
        NKL_IDLE_WHILE_LOOP(new Transition[19]),
        NKL_DATA_RESP_WAIT_WHILE_LOOP(new Transition[19]),
        NKL_ERROR(new Transition[19]);

        private Transition[] transitions;

        State(Transition[] transitions) {
            this.transitions = transitions;
        }
    }
    /**
     * The action handleResponse runs for a filled slot; it receives the session the event belongs
     * to.
     */
    interface ResponseHandler {
        void onResponse(CameraSession session);
    }

    /**
     * One slot of a State's table: the handler to run and the state to enter afterwards. nextState
     * is read only when action is non-null, so a slot with a null action leaves the machine where
     * it is.
     */
    static final class Transition {
        ResponseHandler action = null;
        State nextState;

        Transition(ResponseHandler action, State nextState) {
            this.action = action;
            this.nextState = nextState;
        }
    }

    /**
     * Builds the transition slots for every state and fills the four code tables. No other method
     * of this class changes these tables afterwards.
     */
    public PtpStateMachine() {

        //NKL_INIT_WAIT
        State.NKL_INIT_WAIT.transitions[1] = new Transition(new NoOpHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[3] = new Transition(new NoOpHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[4] = new Transition(new ObjectHeaderHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[5] = new Transition(new ObjectHeaderHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[6] = new Transition(new ObjectHeaderHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[7] = new Transition(new ObjectHeaderHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[8] = new Transition(new ObjectHeaderHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[9] = new Transition(new ResponseMatchHandler()       , State.NKL_INIT_WAIT);
        // Event 16 is the only slot that leaves NKL_INIT_WAIT. Every other filled slot here,
        // including the ObjectHeaderHandler slots 4 to 8, keeps the machine waiting in this state.
        State.NKL_INIT_WAIT.transitions[16] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_INIT_WAIT.transitions[17] = new Transition(new NoOpHandler()       , State.NKL_INIT_WAIT);
        State.NKL_INIT_WAIT.transitions[18] = new Transition(new NoOpHandler()       , State.NKL_INIT_WAIT);

        //NKL_IDLE_WITHOUT_SESSION
        State.NKL_IDLE_WITHOUT_SESSION.transitions[1] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        // This slot has no action and no next state. handleResponse finds it non-null, skips the
        // handler and returns, so event 2 is ignored here and no pending transaction is dropped.
        State.NKL_IDLE_WITHOUT_SESSION.transitions[2] = new Transition(null, null);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[3] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        // Events 4, 5 and 7 send a request and then wait for its data or response without a
        // session; event 6 waits in NKL_OPEN_SESSION_WAIT instead. This state has no slot 8, so
        // that event takes the no-transition path until a session state is reached.
        State.NKL_IDLE_WITHOUT_SESSION.transitions[4] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[5] = new Transition(new SendOperationHandler()       , State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[6] = new Transition(new CommandSender()       , State.NKL_OPEN_SESSION_WAIT);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[7] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[9] = new Transition(new ResponseMatchHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[16] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        // Event 17 runs CloseHandler and returns to NKL_INIT_WAIT. The same slot leads there from
        // NKL_IDLE, NKL_IDLE_WHILE_LOOP and NKL_ERROR.
        State.NKL_IDLE_WITHOUT_SESSION.transitions[17] = new Transition(new CloseHandler()       , State.NKL_INIT_WAIT);
        State.NKL_IDLE_WITHOUT_SESSION.transitions[18] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);

        //NKL_DATA_RESP_WAIT_WITHOUT_SESSION
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[2] = new Transition(new RetryHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[10] = new Transition(new TransactionIdCheckHandler()       , State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[11] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[12] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[13] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        // Event 14 here leads into NKL_IDLE, so a session state can be reached from this wait as
        // well as from NKL_OPEN_SESSION_WAIT.
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[14] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION.transitions[15] = new Transition(new TimeoutHandler()  , State.NKL_ERROR);

        //NKL_OPEN_SESSION_WAIT
        State.NKL_OPEN_SESSION_WAIT.transitions[11] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        State.NKL_OPEN_SESSION_WAIT.transitions[12] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_OPEN_SESSION_WAIT.transitions[13] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_OPEN_SESSION_WAIT.transitions[14] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        State.NKL_OPEN_SESSION_WAIT.transitions[15] = new Transition(new TimeoutHandler()  , State.NKL_ERROR);

        //NKL_IDLE
        State.NKL_IDLE.transitions[1] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_IDLE.transitions[3] = new Transition(new NoOpHandler()       , State.NKL_IDLE);
        State.NKL_IDLE.transitions[4] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT);
        State.NKL_IDLE.transitions[5] = new Transition(new SendOperationHandler()       , State.NKL_DATA_RESP_WAIT);
        State.NKL_IDLE.transitions[6] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT);
        // Event 7 leads from here, and from NKL_IDLE_WHILE_LOOP, into NKL_CLOSE_SESSION_WAIT. All
        // four response slots of that state end in NKL_IDLE_WITHOUT_SESSION.
        State.NKL_IDLE.transitions[7] = new Transition(new CommandSender()       , State.NKL_CLOSE_SESSION_WAIT);
        // Event 8 starts the loop. From NKL_IDLE it moves into NKL_DATA_RESP_WAIT_WHILE_LOOP, and
        // after that responses move the machine between that state and NKL_IDLE_WHILE_LOOP.
        State.NKL_IDLE.transitions[8] = new Transition(new GetPartialObjectHandler()       , State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE.transitions[9] = new Transition(new ResponseMatchHandler()       , State.NKL_IDLE);
        State.NKL_IDLE.transitions[16] = new Transition(new NoOpHandler()       , State.NKL_IDLE);
        State.NKL_IDLE.transitions[17] = new Transition(new CloseHandler()       , State.NKL_INIT_WAIT);
        State.NKL_IDLE.transitions[18] = new Transition(new NoOpHandler()       , State.NKL_IDLE);

        //NKL_DATA_RESP_WAIT
        State.NKL_DATA_RESP_WAIT.transitions[10] = new Transition(new TransactionIdCheckHandler()       , State.NKL_DATA_RESP_WAIT);
        State.NKL_DATA_RESP_WAIT.transitions[11] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        State.NKL_DATA_RESP_WAIT.transitions[12] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        // Event 13 is the one response in this state that drops the session, returning to
        // NKL_IDLE_WITHOUT_SESSION.
        State.NKL_DATA_RESP_WAIT.transitions[13] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT.transitions[14] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE);
        State.NKL_DATA_RESP_WAIT.transitions[15] = new Transition(new TimeoutHandler()  , State.NKL_ERROR);

        //NKL_CLOSE_SESSION_WAIT
        State.NKL_CLOSE_SESSION_WAIT.transitions[11] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_CLOSE_SESSION_WAIT.transitions[12] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_CLOSE_SESSION_WAIT.transitions[13] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_CLOSE_SESSION_WAIT.transitions[14] = new Transition(new SessionResponseHandler()    , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_CLOSE_SESSION_WAIT.transitions[15] = new Transition(new TimeoutHandler()  , State.NKL_ERROR);

        //NKL_IDLE_WHILE_LOOP
        State.NKL_IDLE_WHILE_LOOP.transitions[1] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_IDLE_WHILE_LOOP.transitions[3] = new Transition(new NoOpHandler()       , State.NKL_IDLE);
        State.NKL_IDLE_WHILE_LOOP.transitions[4] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[5] = new Transition(new SendOperationHandler()       , State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[6] = new Transition(new CommandSender()       , State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[7] = new Transition(new CommandSender()       , State.NKL_CLOSE_SESSION_WAIT);
        State.NKL_IDLE_WHILE_LOOP.transitions[8] = new Transition(new GetPartialObjectHandler(), State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[9] = new Transition(new CommandSender(), State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[16] = new Transition(new NoOpHandler()       , State.NKL_IDLE_WHILE_LOOP);
        State.NKL_IDLE_WHILE_LOOP.transitions[17] = new Transition(new CloseHandler()       , State.NKL_INIT_WAIT);
        State.NKL_IDLE_WHILE_LOOP.transitions[18] = new Transition(new ResultHandler()       , State.NKL_IDLE_WHILE_LOOP);

        //NKL_DATA_RESP_WAIT_WHILE_LOOP
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[10] = new Transition(new DataReceiveHandler()       , State.NKL_DATA_RESP_WAIT_WHILE_LOOP);
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[11] = new Transition(new ResponseInLoopHandler()   , State.NKL_IDLE_WHILE_LOOP);
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[12] = new Transition(new ErrResponseHandler()   , State.NKL_IDLE_WHILE_LOOP);
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[13] = new Transition(new ErrResponseHandler()   , State.NKL_IDLE_WITHOUT_SESSION);
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[14] = new Transition(new ResponseInLoopHandler(), State.NKL_IDLE_WHILE_LOOP);
        // Unlike the other wait states, the timeout slot here runs HandlerChain rather than
        // TimeoutHandler before entering NKL_ERROR.
        State.NKL_DATA_RESP_WAIT_WHILE_LOOP.transitions[15] = new Transition(new HandlerChain()  , State.NKL_ERROR);

        //NKL_ERROR
        State.NKL_ERROR.transitions[1] = new Transition(new NoOpHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[3] = new Transition(new NoOpHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[4] = new Transition(new ObjectHeaderHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[5] = new Transition(new ObjectHeaderHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[6] = new Transition(new ObjectHeaderHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[7] = new Transition(new ObjectHeaderHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[8] = new Transition(new ObjectHeaderHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[16] = new Transition(new NoOpHandler()       , State.NKL_ERROR);
        State.NKL_ERROR.transitions[17] = new Transition(new CloseHandler()       , State.NKL_INIT_WAIT);
        State.NKL_ERROR.transitions[18] = new Transition(new NoOpHandler()       , State.NKL_ERROR);

        // operation code -> PTP operation code
        ptpCodeMap.put(4097, (short) 4097);
        ptpCodeMap.put(4098, (short) 4098);
        ptpCodeMap.put(4099, (short) 4099);
        ptpCodeMap.put(4100, (short) 4100);
        ptpCodeMap.put(4101, (short) 4101);
        ptpCodeMap.put(4102, (short) 4102);
        ptpCodeMap.put(4103, (short) 4103);
        ptpCodeMap.put(4104, (short) 4104);
        ptpCodeMap.put(4105, (short) 4105);
        ptpCodeMap.put(4106, (short) 4106);
        ptpCodeMap.put(4107, (short) 4107);
        ptpCodeMap.put(4116, (short) 4116);
        ptpCodeMap.put(4117, (short) 4117);
        ptpCodeMap.put(4118, (short) 4118);
        ptpCodeMap.put(4123, (short) 4123);
        // Application codes 258, 259, 260 and 4123 all resolve to PTP code 4123. They therefore
        // share its parameter count of 3 and its flag value of 1.
        ptpCodeMap.put(259, (short) 4123);
        ptpCodeMap.put(260, (short) 4123);
        // Values above 32767 wrap when cast: 37057 becomes 37057 - 65536 = -28479, which is the
        // key paramCountMap and flagMap use for it.
        ptpCodeMap.put(36886, (short) -28650);
        ptpCodeMap.put(37057, (short) -28479);
        ptpCodeMap.put(37058, (short) -28478);
        ptpCodeMap.put(37060, (short) -28476);
        ptpCodeMap.put(37063, (short) -28473);
        ptpCodeMap.put(37064, (short) -28472);
        ptpCodeMap.put(37377, (short) -28159);
        ptpCodeMap.put(37378, (short) -28158);
        ptpCodeMap.put(37379, (short) -28157);
        ptpCodeMap.put(37381, (short) -28155);
        ptpCodeMap.put(37382, (short) -28154);
        ptpCodeMap.put(37383, (short) -28153);
        ptpCodeMap.put(37388, (short) -28148);
        ptpCodeMap.put(37895, (short) -27641);
        ptpCodeMap.put(37896, (short) -27640);
        ptpCodeMap.put(37897, (short) -27639);
        ptpCodeMap.put(37898, (short) -27638);
        ptpCodeMap.put(37899, (short) -27637);
        ptpCodeMap.put(38145, (short) -27391);
        ptpCodeMap.put(38146, (short) -27390);
        ptpCodeMap.put(38147, (short) -27389);
        ptpCodeMap.put(38148, (short) -27388);
        ptpCodeMap.put(38149, (short) -27387);
        ptpCodeMap.put(38150, (short) -27386);
        ptpCodeMap.put(38151, (short) -27385);
        ptpCodeMap.put(38152, (short) -27384);
        ptpCodeMap.put(258, (short) 4123);
        ptpCodeMap.put(37916, (short) -27620);
        ptpCodeMap.put(37066, (short) -28470);
        ptpCodeMap.put(38177, (short) -27359);
        ptpCodeMap.put(38176, (short) -27360);
        // Codes 264, 265 and 266 all resolve to -27358, which takes 3 parameters.
        ptpCodeMap.put(264, (short) -27358);
        ptpCodeMap.put(265, (short) -27358);
        ptpCodeMap.put(266, (short) -27358);
        ptpCodeMap.put(38179, (short) -27357);
        ptpCodeMap.put(38180, (short) -27356);
        ptpCodeMap.put(38182, (short) -27354);
        ptpCodeMap.put(37918, (short) -27618);

        // PTP operation code -> number of operation parameters
        paramCountMap.put((short) 4097, 0);
        paramCountMap.put((short) 4098, 1);
        paramCountMap.put((short) 4099, 0);
        paramCountMap.put((short) 4100, 0);
        paramCountMap.put((short) 4101, 1);
        paramCountMap.put((short) 4102, 3);
        paramCountMap.put((short) 4103, 3);
        paramCountMap.put((short) 4104, 1);
        paramCountMap.put((short) 4105, 1);
        paramCountMap.put((short) 4106, 1);
        paramCountMap.put((short) 4107, 2);
        paramCountMap.put((short) 4116, 1);
        paramCountMap.put((short) 4117, 1);
        paramCountMap.put((short) 4118, 1);
        paramCountMap.put((short) 4123, 3);
        paramCountMap.put((short) -28650, 2);
        paramCountMap.put((short) -28479, 0);
        paramCountMap.put((short) -28478, 1);
        paramCountMap.put((short) -28476, 1);
        paramCountMap.put((short) -28473, 0);
        paramCountMap.put((short) -28472, 0);
        paramCountMap.put((short) -28159, 0);
        paramCountMap.put((short) -28158, 0);
        paramCountMap.put((short) -28157, 0);
        paramCountMap.put((short) -28155, 2);
        paramCountMap.put((short) -28154, 0);
        paramCountMap.put((short) -28153, 2);
        paramCountMap.put((short) -28148, 2);
        paramCountMap.put((short) -27641, 1);
        paramCountMap.put((short) -27640, 0);
        paramCountMap.put((short) -27639, 1);
        paramCountMap.put((short) -27638, 1);
        paramCountMap.put((short) -27637, 3);
        paramCountMap.put((short) -27391, 0);
        paramCountMap.put((short) -27390, 0);
        paramCountMap.put((short) -27389, 1);
        paramCountMap.put((short) -27388, 1);
        paramCountMap.put((short) -27387, 1);
        paramCountMap.put((short) -27386, 0);
        paramCountMap.put((short) -27385, 0);
        paramCountMap.put((short) -27384, 0);
        paramCountMap.put((short) -27620, 0);
        paramCountMap.put((short) -28470, 0);
        paramCountMap.put((short) -27359, 1);
        paramCountMap.put((short) -27360, 1);
        paramCountMap.put((short) -27358, 3);
        paramCountMap.put((short) -27357, 3);
        paramCountMap.put((short) -27356, 3);
        paramCountMap.put((short) -27354, 3);
        paramCountMap.put((short) -27618, 1);

        // The keys are the signed PTP codes, so a lookup must pass the short that toPtpCode
        // produces, not the application code. Only the entries for 4118, -27387 and -27357 hold 2.
        flagMap.put((short) 4097, 1);
        flagMap.put((short) 4098, 0);
        flagMap.put((short) 4099, 0);
        flagMap.put((short) 4100, 1);
        flagMap.put((short) 4101, 1);
        flagMap.put((short) 4102, 0);
        flagMap.put((short) 4103, 1);
        flagMap.put((short) 4104, 1);
        flagMap.put((short) 4105, 1);
        flagMap.put((short) 4106, 1);
        flagMap.put((short) 4107, 0);
        flagMap.put((short) 4116, 1);
        flagMap.put((short) 4117, 1);
        flagMap.put((short) 4118, 2);
        flagMap.put((short) 4123, 1);
        flagMap.put((short) -28650, 0);
        flagMap.put((short) -28479, 0);
        flagMap.put((short) -28478, 0);
        flagMap.put((short) -28476, 1);
        flagMap.put((short) -28473, 1);
        flagMap.put((short) -28472, 0);
        flagMap.put((short) -28159, 0);
        flagMap.put((short) -28158, 0);
        flagMap.put((short) -28157, 1);
        flagMap.put((short) -28155, 0);
        flagMap.put((short) -28154, 0);
        flagMap.put((short) -28153, 0);
        flagMap.put((short) -28148, 0);
        flagMap.put((short) -27641, 0);
        flagMap.put((short) -27640, 1);
        flagMap.put((short) -27639, 0);
        flagMap.put((short) -27638, 0);
        flagMap.put((short) -27637, 1);
        flagMap.put((short) -27391, 1);
        flagMap.put((short) -27390, 1);
        flagMap.put((short) -27389, 1);
        flagMap.put((short) -27388, 1);
        flagMap.put((short) -27387, 2);
        flagMap.put((short) -27386, 0);
        flagMap.put((short) -27385, 0);
        flagMap.put((short) -27384, 1);
        flagMap.put((short) -27620, 1);
        flagMap.put((short) -28470, 1);
        flagMap.put((short) -27359, 1);
        flagMap.put((short) -27360, 0);
        flagMap.put((short) -27358, 1);
        flagMap.put((short) -27357, 2);
        flagMap.put((short) -27356, 0);
        flagMap.put((short) -27354, 1);
        flagMap.put((short) -27618, 0);

        // Keys are shorts, so getResponseFlags(4098) finds no entry, and unboxing the null result
        // throws NullPointerException.
        responseFlagMap.put((short) 4097, 16400);
        responseFlagMap.put((short) 4100, 16390);
        responseFlagMap.put((short) 4101, 16401);
        responseFlagMap.put((short) 4103, 16390);
        responseFlagMap.put((short) 4104, 16402);
        responseFlagMap.put((short) 4105, 16408);
        responseFlagMap.put((short) 4106, 16408);
        responseFlagMap.put((short) 4116, 16403);
        responseFlagMap.put((short) 4117, 16407);
        responseFlagMap.put((short) 4123, 16408);
        responseFlagMap.put((short) -28476, 16408);
        responseFlagMap.put((short) -28473, 16406);
        responseFlagMap.put((short) -28157, 16405);
        responseFlagMap.put((short) -27640, 16390);
        responseFlagMap.put((short) -27637, 16408);
        responseFlagMap.put((short) -27391, 16400);
        responseFlagMap.put((short) -27390, 16408);
        responseFlagMap.put((short) -27389, 16403);
        responseFlagMap.put((short) -27388, 16407);
        responseFlagMap.put((short) -27384, 4);
        // The keys from here to -11689 are not values of ptpCodeMap, so sendOperation never
        // produces them. getResponseFlags returns the stored int unchanged, including 65535.
        responseFlagMap.put((short) 20481, 2);
        responseFlagMap.put((short) 20484, 2);
        responseFlagMap.put((short) 20487, 4);
        responseFlagMap.put((short) 20490, 4);
        responseFlagMap.put((short) 20494, 4);
        responseFlagMap.put((short) 20495, 4);
        responseFlagMap.put((short) 20496, 3);
        responseFlagMap.put((short) 20497, 65535);
        responseFlagMap.put((short) 20499, 4);
        responseFlagMap.put((short) 20504, 4);
        responseFlagMap.put((short) -12195, 2);
        responseFlagMap.put((short) -12132, 2);
        responseFlagMap.put((short) -12096, 2);
        responseFlagMap.put((short) -12063, 2);
        responseFlagMap.put((short) -12036, 2);
        responseFlagMap.put((short) -12035, 2);
        responseFlagMap.put((short) -12032, 6);
        responseFlagMap.put((short) -12031, 2);
        responseFlagMap.put((short) -12030, 2);
        responseFlagMap.put((short) -12021, 2);
        responseFlagMap.put((short) -11984, 2);
        responseFlagMap.put((short) -11960, 2);
        responseFlagMap.put((short) -11946, 2);
        responseFlagMap.put((short) -11870, 2);
        responseFlagMap.put((short) -11868, 6);
        responseFlagMap.put((short) -11791, 4);
        responseFlagMap.put((short) -4095, 2);
        responseFlagMap.put((short) -4079, 2);
        responseFlagMap.put((short) -11712, 65535);
        responseFlagMap.put((short) -11711, 65535);
        responseFlagMap.put((short) -11710, 65535);
        responseFlagMap.put((short) -11709, 2);
        responseFlagMap.put((short) -11708, 2);
        responseFlagMap.put((short) -11707, 2);
        responseFlagMap.put((short) -11705, 65535);
        responseFlagMap.put((short) -11703, 4);
        responseFlagMap.put((short) -11702, 2);
        responseFlagMap.put((short) -11701, 6);
        responseFlagMap.put((short) -11700, 6);
        responseFlagMap.put((short) -11699, 2);
        responseFlagMap.put((short) -11698, 6);
        responseFlagMap.put((short) -11697, 65535);
        responseFlagMap.put((short) -11696, 65535);
        responseFlagMap.put((short) -11695, 6);
        responseFlagMap.put((short) -11694, 2);
        responseFlagMap.put((short) -11693, 2);
        responseFlagMap.put((short) -11692, 2);
        responseFlagMap.put((short) -11691, 2);
        responseFlagMap.put((short) -11690, 6);
        responseFlagMap.put((short) -11689, 6);
        responseFlagMap.put((short) -27620, 16409);
        responseFlagMap.put((short) -28470, 16388);
        responseFlagMap.put((short) -27359, 16410);
        responseFlagMap.put((short) -27358, 16408);
        responseFlagMap.put((short) -27354, 16412);
        responseFlagMap.put((short) 20488, 6);
        responseFlagMap.put((short) -12061, 6);
        responseFlagMap.put((short) -12060, 6);
    }

    // Encodes value little-endian into len bytes; other lengths return data unchanged.
    public static byte[] encodeValue(byte[] data, int len, long value) {

        int size = len;
        ByteBuffer byteBuffer;

        // Each case allocates a fresh buffer of exactly len bytes, so the incoming data array is
        // replaced rather than written into. value is cast first: len 2 with 70000 keeps 70000 -
        // 65536 = 4464 (0x1170), written as bytes 0x70 0x11. Likewise, len 4 with 0x12345678 gives
        // 0x78 0x56 0x34 0x12.
        switch (size) {
            case 2:
                byteBuffer = ByteBuffer.allocate(2);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putShort((short) value);
                data = byteBuffer.array();
                break;

            case 4:
                byteBuffer = ByteBuffer.allocate(4);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putInt((int) value);
                data = byteBuffer.array();
                break;

            case 8:
                byteBuffer = ByteBuffer.allocate(8);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putLong(value);
                data = byteBuffer.array();
                break;

            default:
                break;
        }
        return data;
    }
    /**
     * Returns paramCountMap's parameter count for a PTP code. A code with no entry unboxes null
     * and throws NullPointerException.
     */
    private int getDirection(Short operationCode)
    {
        return paramCountMap.get(operationCode);
    }
    /**
     * Looks up the application code, not the PTP code, in MessageTables.operationMessages and
     * wraps the result in brackets. A null lookup result prints as [null].
     */
    public static String describeOperation(int code) {
        String codeName = (String) MessageTables.operationMessages.get(code);
        return "[" + codeName + "]";
    }
    /**
     * Reads flagMap by PTP code. A missing key unboxes null and throws NullPointerException rather
     * than returning a default.
     */
    public final int getFlags(Short ptpCode) {
        int flag = flagMap.get(ptpCode);

        return flag;
    }
    /**
     * The short is autoboxed to a Short key. A code without an entry throws NullPointerException
     * on unboxing.
     */
    public final int getResponseFlags(short ptpCode) {
        int flag = responseFlagMap.get(ptpCode);
        return flag;
    }

    /**
     * Translates an application code through ptpCodeMap. An unmapped code unboxes null and throws
     * NullPointerException before anything is sent.
     */
    public final short toPtpCode(int napiCode) {
        return ptpCodeMap.get(napiCode);
    }

    /**
     * Builds and sends one operation request. The application code is translated, its parameter
     * count decides how many of the three arguments go into the packet, the call is logged under
     * the PTP tag, and the packet goes to handler. Arguments past the count are dropped: code 4107
     * has a count of 2, so argument3 is ignored.
     */
    public final void sendOperation (
            int transactionId, int code, final int argument1, final int argument2, final int argument3, final ChannelHolder handler) {

        final short ptpCode = toPtpCode(code);

        String strCode = describeOperation(code);

        // The array length equals the count, so the switch below fills it exactly.
        final int direction = getDirection(ptpCode);
        final int[] params = new int[direction];

        // Integer.toHexString sign-extends the short, so -28650 is logged as 0xffff9016 while 4097
        // prints as 0x1001. The line is logged before the packet is handed to the channel.
        String str = "send : operationcode = " + "0x" + Integer.toHexString(ptpCode) + strCode + " Success";
        MessageFormatter.formatMessage("PTP", str);

        if (ptpCode == 4117) {
            String str2 = "PTP propertycode = " + "0x" + Integer.toHexString(argument1) + " Success";
        }


        // The cases run from the highest count down, and each fills exactly params.length slots. A
        // count of 0 leaves the array empty.
        switch (direction) {
            case 3:  params[0] = argument1;
                     params[1] = argument2;
                     params[2] = argument3;
                     break;
            case 2:  params[0] = argument1;
                     params[1] = argument2;
                     break;
            case 1:  params[0] = argument1;
                     break;
            default: break;
        }

        // The packet carries the PTP code and the caller's transaction id. This method does not
        // record the transaction in pendingTransactions.
        handler.sendOperation(new OperationPacket(ptpCode, transactionId, params));
    }

    /**
     * Dispatches one event code through currentState's slots. A filled slot with an action runs it
     * on session and then moves to that slot's nextState; a filled slot with a null action changes
     * nothing. Only an empty slot reaches the cleanup below. For example, in NKL_IDLE, event 8
     * runs GetPartialObjectHandler and leaves the machine in NKL_DATA_RESP_WAIT_WHILE_LOOP.
     */
    public final void handleResponse(int resultCode , CameraSession session) {

        if (currentState.transitions[resultCode] != null) {
            if (currentState.transitions[resultCode].action != null) {
                currentState.transitions[resultCode].action.onResponse(session);
                // The state moves only after onResponse returns, so an exception from the handler
                // leaves currentState unchanged.
                currentState = currentState.transitions[resultCode].nextState;
                String name = currentState.name();
                final String state = "state:" + name;
            }
            return;
        }

        // No transition for this event: drop the pending transaction entry
        int i = session.currentTransaction.transactionId;
        ObjectCacheEntry srcEntry;
        // Get and remove run under one lock on the session's map. No other thread holding the same
        // lock can see the entry between the two calls.
        synchronized (session.state.pendingTransactions) {
            srcEntry = session.state.pendingTransactions.get(i);
            if (srcEntry != null) {
                session.state.pendingTransactions.remove(Integer.valueOf(i));
            }
        }

        // Only entries whose format is 258 or 264 are reported, and only when both a callback and
        // an entry exist. Entries with other formats are removed without any report.
        if (session.callback != null && srcEntry != null
                && (srcEntry.format == 258 || srcEntry.format == 264)) {
            // Passes the entry's format and handle along with the fixed code 41091, the class-wide
            // CameraSession.sessionId, two zeros and a null last argument.
            session.callback.onResponse(srcEntry.format, 41091, CameraSession.sessionId, srcEntry.handle, 0, 0, null);
        }
    }
}
