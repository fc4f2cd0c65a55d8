/*
 * Runs a PTP-style command session with a camera over a Bluetooth or Wi-Fi channel, using two
 * threads. Callers queue PtpRequest objects through sendCommand. The Dispatcher thread takes one
 * whenever the PtpStateMachine is in an idle state, or reads a Transaction from the channel in a
 * wait state. It then turns the code into a handler index through responseLengths and passes that
 * index to state.handleResponse. A Poller thread, started by each successful connect, reads camera
 * events about every 18 seconds and reports them through callback. Both threads share the running
 * and connected flags, and transaction ids come from one static counter shared by every instance.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.bluetooth.transport.BluetoothCameraLink;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ChannelHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.transport.WifiChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public final class CameraSession {
    /**
     * 操作完了時に通知するコールバック。
     */
    public ResponseCallback callback = null;
    /**
     * Set true by the Poller when it starts and cleared by the Dispatcher when a receive fails;
     * the Poller rechecks it between 100 ms sleep slices, so clearing it ends polling within about
     * one slice.
     */
    public volatile boolean running = false;
    /**
     * Set by the connect methods and cleared when the Poller or Dispatcher sees the link drop;
     * while it is false, sendCommand queues nothing.
     */
    volatile boolean connected;
    Poller receiverThread;
    public Dispatcher sender;
    public ChannelHolder transport;
    public PtpStateMachine state;
    /**
     * Static, so every CameraSession draws from one id sequence; it starts at -1, and while it is
     * -1 nextTransactionId keeps returning -1 until a 0x1002 request resets it.
     */
    private static int transactionCounter = -1;
    /**
     * Set to 1 whenever a 0x1002 request is sent, and passed in every callback notification.
     */
    static int sessionId;
    /**
     * Reused by the Poller for every event it reads, and handed to the callback as is, so its
     * contents only hold until the next receive.
     */
    ResponsePacket response;
    /**
     * Last request the Dispatcher took from the queue; handlers read their code, id and parameters
     * from it.
     */
    PtpRequest currentTransaction;
    /**
     * Last transaction the Dispatcher received while in a wait state.
     */
    Transaction currentResult;
    
    /**
     * Maps a 16-bit code to the handler index given to the state machine, not to a byte length;
     * see getResponseLength.
     */
    HashMap<Integer, Integer> responseLengths;

    public CameraSession() {
        this.running = false;
        this.connected = false;
        this.transport = new ChannelHolder();
        this.state = new PtpStateMachine();
        this.response = new ResponsePacket();
        this.responseLengths = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> lengths = this.responseLengths;
        lengths.put(0x0100, 1);
        lengths.put(0x0101, 3);
        lengths.put(0x1001, 4);
        lengths.put(0x1004, 4);
        lengths.put(0x1005, 4);
        lengths.put(0x1006, 4);
        lengths.put(0x1007, 4);
        lengths.put(0x1008, 4);
        lengths.put(0x1009, 4);
        lengths.put(0x100a, 4);
        lengths.put(0x100b, 4);
        lengths.put(0x1014, 4);
        lengths.put(0x1015, 4);
        lengths.put(0x101b, 4);
        lengths.put(0x9016, 4);
        lengths.put(0x90c1, 4);
        lengths.put(0x90c2, 4);
        lengths.put(0x90c4, 4);
        lengths.put(0x90c7, 4);
        lengths.put(0x90c8, 4);
        lengths.put(0x9201, 4);
        lengths.put(0x9202, 4);
        lengths.put(0x9203, 4);
        lengths.put(0x9205, 4);
        lengths.put(0x9206, 4);
        lengths.put(0x9207, 4);
        lengths.put(0x920c, 4);
        lengths.put(0x9407, 4);
        lengths.put(0x9408, 4);
        lengths.put(0x9409, 4);
        lengths.put(0x940a, 4);
        lengths.put(0x940b, 4);
        lengths.put(0x9501, 4);
        lengths.put(0x9502, 4);
        lengths.put(0x9503, 4);
        lengths.put(0x9504, 4);
        lengths.put(0x9506, 4);
        lengths.put(0x9507, 4);
        lengths.put(0x9508, 4);
        lengths.put(0x1016, 5);
        lengths.put(0x9505, 5);
        lengths.put(0x1002, 6);
        lengths.put(0x1003, 7);
        lengths.put(0x0102, 8);
        lengths.put(0x0103, 9);
        lengths.put(0x0104, 9);
        lengths.put(0x2001, 0xb);
        lengths.put(0x2002, 0xc);
        lengths.put(0x2004, 0xc);
        lengths.put(0x2005, 0xc);
        lengths.put(0x2006, 0xc);
        lengths.put(0x2007, 0xc);
        lengths.put(0x2008, 0xc);
        lengths.put(0x2009, 0xc);
        lengths.put(0x200a, 0xc);
        lengths.put(0x200b, 0xc);
        lengths.put(0x200c, 0xc);
        lengths.put(0x200d, 0xc);
        lengths.put(0x200e, 0xc);
        lengths.put(0x200f, 0xc);
        lengths.put(0x2010, 0xc);
        lengths.put(0x2012, 0xc);
        lengths.put(0x2013, 0xc);
        lengths.put(0x2014, 0xc);
        lengths.put(0x2015, 0xc);
        lengths.put(0x2019, 0xc);
        lengths.put(0x201a, 0xc);
        lengths.put(0x201b, 0xc);
        lengths.put(0x201c, 0xc);
        lengths.put(0x201d, 0xc);
        lengths.put(0x2020, 0xc);
        lengths.put(0xa001, 0xc);
        lengths.put(0xa002, 0xc);
        lengths.put(0xa003, 0xc);
        lengths.put(0xa004, 0xc);
        lengths.put(0xa005, 0xc);
        lengths.put(0xa006, 0xc);
        lengths.put(0xa007, 0xc);
        lengths.put(0xa008, 0xc);
        lengths.put(0xa009, 0xc);
        lengths.put(0xa00a, 0xc);
        lengths.put(0xa00b, 0xc);
        lengths.put(0xa00c, 0xc);
        lengths.put(0xa00e, 0xc);
        lengths.put(0xa021, 0xc);
        lengths.put(0xa022, 0xc);
        lengths.put(0xa200, 0xc);
        lengths.put(0xa205, 0xc);
        lengths.put(0xa206, 0xc);
        lengths.put(0xa801, 0xc);
        lengths.put(0xa802, 0xc);
        lengths.put(0xa081, 0xc);
        lengths.put(0x2003, 0xd);
        lengths.put(0x201e, 0xe);
        lengths.put(0x0106, 0x10);
        lengths.put(0x0107, 0x11);
        lengths.put(0x941c, 4);
        lengths.put(0x90ca, 4);
        lengths.put(0x9521, 4);
        lengths.put(0x9520, 4);
        lengths.put(0x0108, 8);
        lengths.put(0x0109, 9);
        lengths.put(0x010a, 9);
        lengths.put(0x9523, 4);
        lengths.put(0x9524, 4);
        lengths.put(0x9526, 4);
        lengths.put(0x010b, 0x12);
        lengths.put(0x941e, 4);
        // Created and started last because the Dispatcher constructor dereferences state, which
        // must already be assigned, and its thread looks codes up in this map.
        this.sender = new Dispatcher(this);
        this.sender.start();
    }

    /**
     * Pre-increments the shared counter under the class lock, but leaves it alone and returns -1
     * while it is -1. Example: 0 gives 1, then 2. Past Integer.MAX_VALUE it runs through negative
     * values, and the step that would land on -1 restarts at 1.
     */
    private int nextTransactionId() {
        synchronized(CameraSession.class) {
            if (CameraSession.transactionCounter != -1 && ++CameraSession.transactionCounter == -1) {
                CameraSession.transactionCounter = 1;
            }
            return CameraSession.transactionCounter;
        }
    }

    /**
     * Its only caller is the 0x1002 case, so a new session's first id is 0 and later ids count up
     * from 1.
     */
    private int resetTransactionId() {
        synchronized(CameraSession.class) {
            CameraSession.transactionCounter = 0;
            return CameraSession.transactionCounter;
        }
    }

    /**
     * コマンド送信。未接続時は結果コード 41090 を通知する。
     */
    public int sendCommand(final int functionCode, int argument1, final int argument2, final int argument3, final int argument4, final int argument5, final int argument6, final Object data, final boolean flag) {
        int command = functionCode;
        int transaction = 0;
        // When not connected, nothing is queued; an id is still drawn (it is -1 after
        // clearTransactionId), reported with result 41090 and returned.
        if(!this.connected) {
            transaction = nextTransactionId();
            if(this.callback != null) {
                this.callback.onResponse(command,
                        41090,
                        CameraSession.sessionId,
                        transaction,
                        0,
                        0,
                        null);
            }
            return transaction;
        }
        // Example: with the counter at 4, a 0x1003 request gets id 5, while a 0x0101 request gets
        // -1 and leaves the counter at 4.
        switch(command){
            case 0x0101:
            case 0x010B:
                // トランザクションIDを割り当てない
                transaction = -1;
                break;
            case 0x1002:
                // セッションを開く時は、トランザクションIDを 0 に戻し、セッションIDを 1 にする
                transaction = resetTransactionId();
                CameraSession.sessionId = 1;
                argument1 = 1; // セッションID
                break;
            default:
                // トランザクションのIDナンバリング (関数発行ごとに命令番号をインクリメント)
                transaction = nextTransactionId();
        }
        // With flag set, data must be a Transaction whose response part is non-null. The chosen id
        // is written into that part and, if present, into its data part, which
        // TransactionIdCheckHandler later compares with the request id.
        if(flag) {
            // 送信パケットにトランザクションIDを設定する
            Transaction raw = (Transaction) data;
            raw.response.transactionId = transaction;
            if(raw.data != null)
                raw.data.transactionId = transaction;
        }
        try {
            // The queue is unbounded, so put never waits for space, and the Dispatcher takes the
            // request only when the state machine is idle. If put is interrupted, the exception is
            // caught and the id is returned anyway.
            this.sender.queue.put(new PtpRequest(transaction, command,
                argument1, argument2, argument3, argument4, argument5, argument6,
                data, flag));
        } catch (final InterruptedException e) {
            Log.getStackTraceString(e);
        }
        return transaction;
    }

    /**
     * データつきリクエストの処理
     */
    public int sendCommandWithData(final int code, final int param1, final int param2, final int param3, final int param6, final Object data) {
        // Always passes flag false, so no ids are stamped into data; param6 becomes the sixth
        // argument, and the fourth and fifth are zero.
        return sendCommand(code, param1, param2, param3, 0, 0, param6, data, false);
    }

    /**
     * Reads the transport's open state instead of the connected field, so the two can differ;
     * connected changes only in the connect methods, the Poller and the Dispatcher.
     */
    public boolean isConnected() {
        boolean flag = false;
        if(this.transport != null) {
            flag = this.transport.isOpen();
        }
        return flag;
    }
    
    /**
     * Loop started by each successful connect: it probes the channel, waits about 9 s, stops if
     * the transport has closed, reads and reports one event, waits another 9 s and repeats. When
     * it ends, it queues a 0x0107 request for the Dispatcher.
     */
    final class Poller extends Thread {
        /**
         * Copied from the last event read: resultType is its code and resultCode is its
         * transaction id.
         */
        private int resultType;
        private int resultCode;
        private int[] params;
        private int      param0;
        private int      param1;
        private int      param2;
        
        @Override
        public void run() {
            CameraSession.this.running = true;
            // 接続中は定期的にイベントを受信する
            while(CameraSession.this.running) {
                if(CameraSession.this.transport.channel != null) {
                    CameraSession.this.transport.channel.probe();
                }
                // 90 sleeps of 100 ms add up to about 9 s, and running is checked between them so
                // a stop takes effect within one sleep.
                for (int probeCount = 0; probeCount < 90 && CameraSession.this.running; probeCount++) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        Log.getStackTraceString(e);
                    }
                }
                // A closed transport ends the loop and clears connected, after which sendCommand
                // reports 41090 instead of queuing.
                if(!CameraSession.this.transport.isOpen()) {
                    CameraSession.this.connected = false;
                    break;
                }
                final ChannelHolder transport = CameraSession.this.transport;
                final ResponsePacket raw = CameraSession.this.response;
                boolean flag = false;
                if(transport.channel != null) {
                    flag = transport.channel.receiveEvent(raw);
                }
                if(flag){
                    this.resultType = raw.code;
                    this.resultCode = raw.transactionId;
                    this.params = raw.params;
                    int n = 0;
                    if (this.params != null) {
                        n = this.params.length;
                    }
                    if(CameraSession.this.callback != null) {
                        // onStatus fires only for events carrying zero to three parameters, while
                        // onResponse with code 0x0201 fires for every event received.
                        boolean paramsValid = true;
                        switch (n) {
                            case 0:
                                break;
                            case 1:
                                this.param0 = this.params[0];
                                break;
                            case 2:
                                this.param0 = this.params[0];
                                this.param1 = this.params[1];
                                break;
                            case 3:
                                this.param0 = this.params[0];
                                this.param1 = this.params[1];
                                this.param2 = this.params[2];
                                break;
                            default:
                                paramsValid = false;
                                break;
                        }

                        if (paramsValid) {
                            CameraSession.this.callback.onStatus(this.resultType);
                        }
                        CameraSession.this.callback.onResponse(0x0201, 0, CameraSession.sessionId, this.resultCode, 0, 0, raw);
                    }
                }
                // Second 9 s wait, so together with the first one, events are read about once
                // every 18 s.
                for (int pollCount = 0; pollCount < 90 && CameraSession.this.running; pollCount++) {
                    try {
                        Thread.sleep(100);
                    } catch (final InterruptedException e) {
                        Log.getStackTraceString(e);
                    }
                }
            }

            try {
                // Reached both when running was cleared and when the transport closed; the
                // Dispatcher handles this request once it is next idle.
                CameraSession.this.sender.queue.put(new PtpRequest(0x0107));
            } catch (final InterruptedException e) {
                Log.getStackTraceString(e);
            }
            return;
        }
        
    }
    
    /**
     * An existing channel is kept, so device, type, manufacturer and handshake only build a
     * channel when none is set, though device is always recorded. If initialize succeeds, a new
     * Poller starts and 0x0107 then 0x0106 are queued in that order.
     */
    public boolean connectBluetooth(
        final BluetoothDevice device, 
        final int deviceType, 
        final int manufacturer, 
        final byte[] handshake
    ) {
        boolean isConnected = false;
        final ChannelHolder transport = this.transport;
        if (transport.channel == null) {
            transport.channel = new BluetoothCameraLink(device, deviceType, manufacturer, handshake);
        }
        transport.device = device;
        isConnected = transport.channel.initialize();
        this.connected = isConnected;
        if(isConnected) {
            this.receiverThread = new Poller();
            this.receiverThread.start();
            try {
                this.sender.queue.put(new PtpRequest(0x0107));
                this.sender.queue.put(new PtpRequest(0x0106));
            } catch (final InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }
        return isConnected;
    }

    /**
     * Same sequence as connectBluetooth but with a WifiChannel. Host, port, id and name are only
     * used when no channel exists yet, and no device is recorded.
     */
    public boolean connectSocket(
        final String host, 
        final int port, 
        final UUID id, 
        final String friendlyName
    ) {
        boolean isConnected = false;
        final ChannelHolder transport = this.transport;
        if (transport.channel == null) {
            transport.channel = new WifiChannel(host, port, id, friendlyName);
        }
        isConnected = transport.channel.initialize();
        this.connected = isConnected;
        if(isConnected) {
            this.receiverThread = new Poller();
            this.receiverThread.start();
            try {
                this.sender.queue.put(new PtpRequest(0x0107));
                this.sender.queue.put(new PtpRequest(0x0106));
            } catch (final InterruptedException e) {
                Log.getStackTraceString(e);
            }
        }
        return isConnected;
    }

    /**
     * Marks the first pending entry whose size equals index as ready and returns true, or returns
     * false if none matches. It locks pendingTransactions, the same monitor that
     * ResponseMatchHandler and CloseHandler use; GetPartialObjectHandler fills size from the
     * request's param1.
     */
    public boolean markObjectReady(final int index) {
        synchronized(state.pendingTransactions){
            final Iterator<ObjectCacheEntry> it = state.pendingTransactions.values().iterator();
            while(it.hasNext()){
                final ObjectCacheEntry e = it.next();
                if(e.size == index) {
                    e.ready = true;
                    return true;
                }
            }
        }
       return false;
    }

    /**
     * Single consumer of queue: each pass either takes one request or reads one transaction, picks
     * a handler index, and then calls state.handleResponse with it.
     */
    public final class Dispatcher extends Thread {
        public CameraSession owner;

        public LinkedBlockingQueue<PtpRequest> queue;

        public Dispatcher(final CameraSession owner) {
            this.owner = owner;
            this.queue = new LinkedBlockingQueue<PtpRequest>();
            final PtpStateMachine state = this.owner.state;
            // NKL_INIT_WAIT is one of the states in which run takes from the queue, so the first
            // pass blocks until a request arrives.
            state.currentState = PtpStateMachine.State.NKL_INIT_WAIT;
            state.lastCode = 0;
        }

        /**
         * 要求を受け入れ、
         * Stateに応じた自動ハンドリングを行う。
         */
        @Override
        public void run() {
            int handlerIndex = 0;
            while(true) {
                try {
                    handlerIndex = 0;
                    // States not listed here leave handlerIndex at 0, which goes to handleResponse
                    // without any waiting.
                    switch(CameraSession.this.state.currentState){
                        case NKL_IDLE_WHILE_LOOP:
                        case NKL_INIT_WAIT:
                        case NKL_IDLE_WITHOUT_SESSION: // セッション無しの場合
                        case NKL_IDLE:
                        case NKL_ERROR:
                            final PtpRequest request = this.queue.take();
                            this.owner.currentTransaction = request;
                            // 0x0200 requests carry a Transaction in data: type 0x0001 selects
                            // handler 5 and any other type selects 4. Other codes go through the
                            // map, so 0x1002 gives 6 and an unlisted code gives 12.
                            if(request.code != 0x0200){
                                handlerIndex = CameraSession.this.getResponseLength(request.code);
                            }else{
                                handlerIndex = 4;
                                if(((Transaction)request.data).type == 0x0001){
                                    handlerIndex = 5;
                                }
                            }
                            break;
                        case NKL_DATA_RESP_WAIT_WHILE_LOOP:
                        case NKL_DATA_RESP_WAIT_WITHOUT_SESSION: // セッション無しの場合
                        case NKL_OPEN_SESSION_WAIT:
                        case NKL_DATA_RESP_WAIT:
                        case NKL_CLOSE_SESSION_WAIT:
                            boolean result = false;
                            final Transaction transaction = new Transaction();
                            final ChannelHolder holder = this.owner.transport;
                            if(holder.channel != null) {
                                // 受信処理
                                result = holder.channel.receiveTransaction(transaction);
                            }
                            // For a received transaction, type 0x0001 selects 10, a missing
                            // response part selects 12, and otherwise the response code's map
                            // entry is used, e.g. 0x2001 gives 0xb.
                            if(result){
                                this.owner.currentResult = transaction;
                                if(transaction.type == 0x0001){
                                    handlerIndex = 10;
                                } else if (transaction.response == null){
                                    handlerIndex = 12;
                                    
                                } else {
                                    handlerIndex = CameraSession.this.getResponseLength(transaction.response.code);
                                }
                                break;
                            } else 
                            if(CameraSession.this.state.currentState == PtpStateMachine.State.NKL_DATA_RESP_WAIT_WITHOUT_SESSION){
                                handlerIndex = 2;
                                break;
                            } else {
                                CameraSession.this.running = false;
                                CameraSession.this.connected = false;
                                handlerIndex = 15;
                                
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final InterruptedException e) {
                    Log.getStackTraceString(e);
                    return;
                }
                CameraSession.this.state.handleResponse(handlerIndex, this.owner);
            }
        }//end of run()
    }//end of class Dispatcher

    /**
     * Queues 0x0101 and returns true only in the two looping states; in any other state it queues
     * nothing and returns false. The request carries id -1, the same id sendCommand gives 0x0101.
     */
    public boolean queueGetData() {
        boolean b = false;
        try {
            switch(this.state.currentState){
                case NKL_DATA_RESP_WAIT_WHILE_LOOP:
                case NKL_IDLE_WHILE_LOOP:
                    this.sender.queue.put(new PtpRequest(0x0101));
                    break;
                default: 
                    return b;
            }
            b = true;
            return b;
        } catch(final InterruptedException e) {
            Log.getStackTraceString(e);
            return false;
        }
    }

    /**
     * コード毎のハンドラ番号を返す。未登録のコードは 12。
     * @param code コード
     * @return ハンドラ番号
     */
    public int getResponseLength(final int code) {
        // Only the low 16 bits count, so 0x00012001 and 0x2001 both map to 0xb.
        final int i = 0xFFFF & code;
        if(this.responseLengths.containsKey(i)){
            return this.responseLengths.get(i);
        }
        return 12;
    }

    /**
     * Sets the shared counter to -1, after which every id handed out is -1 until a 0x1002 request
     * resets it to 0; CloseHandler calls this as its last step.
     */
    public int clearTransactionId() {
        synchronized(CameraSession.class) {
            CameraSession.transactionCounter = -1;
            return CameraSession.transactionCounter;
        }
    }
}
