/*
 * Runs a worker thread that takes StepRunner events from an unbounded blocking queue and hands
 * each to a handler chosen from the ServiceType registry. Producers call putEvent from any thread.
 * run blocks in takeEvent, turns the raw ID into a row index with getEventIdIndex, and looks up
 * the handler for that index and the current dispatchState.state. It then passes that handler the
 * service, the shared state object, the index, the data and the raw ID. activate sets the state to
 * 1, and shutdown clears the loop flag and interrupts a blocked take so run returns.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * ActService Thread
 */
public class EventDispatchThread extends Thread {
    /**
     * Unbounded, so putEvent never waits for space; only run takes from it.
     */
    public LinkedBlockingQueue<StepRunner> eventQueue = new LinkedBlockingQueue<StepRunner>();
    /**
     * Its state is the column used to pick a handler and starts at 0; handlers receive this same
     * object, not a copy.
     */
    ServiceState dispatchState = new ServiceState();
    private boolean running = true;
    public LSBackgroundService service;
    private ServiceType registry;

    /**
     * コンストラクタ
     *
     * @param backgroundService サービス
     * @param assemResult       registry
     */
    public EventDispatchThread(LSBackgroundService backgroundService, ServiceType assemResult) {
        super();
        service = backgroundService;
        registry = assemResult;
        dispatchState.state = 0;
    }

    /**
     * ディスパッチスレッド - EventID待ち合わせ
     *
     * @return StepRunner
     * @throws InterruptedException Interruptsエラー
     */
    private StepRunner takeEvent() throws InterruptedException {
        try {
            return eventQueue.take();
        } catch (InterruptedException e) {
            Log.getStackTraceString(e);
            // A fresh InterruptedException is thrown so run leaves its loop through its own catch.
            throw new InterruptedException();
        }
    }

    /**
     * ディスパッチ状態を1に切り替える
     */
    public final void activate() {
        dispatchState.state = 1;
    }

    /**
     * Threadの停止
     */
    public final void shutdown() {
        running = false;
        // The flag stops the loop at its next check, and the interrupt wakes a take that is
        // already blocked.
        interrupt();
    }

    /**
     * イベントをキューへ格納する
     *
     * @param eventid   イベントID
     * @param eventdata イベントデータ
     */
    public final void putEvent(int eventid, Object eventdata) {
        try {
            StepRunner buffer = new StepRunner();
            {
                buffer.eventId = eventid;
                buffer.eventData = eventdata;
                eventQueue.put(buffer);
            }
        } catch (InterruptedException | NullPointerException ignored) {
            // On failure the event is dropped and the caller is not told.
            Log.getStackTraceString(ignored);
        }
    }

    /**
     * コード送信
     *
     * @param eventid 送信するコード
     */
    public final void sendCode(int eventid) {
        // Read once so the null check and the call use the same reference.
        LSBackgroundService current = service;
        if (current != null) {
            current.postToHandler(eventid, 0, 0, null);
        }
    }

    @Override
    public void run() {
        // Android priority -1 is slightly above the default of 0.
        android.os.Process.setThreadPriority(-1);
        StepRunner received, indexed;
        int eventidt;
        try {
            while (running) {
                received = takeEvent();
                if (received != null) {
                    // Example: raw ID 65538 becomes index 1; an ID with no mapping gives -1 and
                    // the event is dropped.
                    eventidt = registry.handler.getEventIdIndex(received.eventId);
                    if (eventidt != -1) {
                        indexed = new StepRunner();
                        indexed.eventId = eventidt;
                        indexed.eventData = received.eventData;
                    } else {
                        indexed = null;
                    }
                    if (indexed != null) {
                        // A null handler, as in EventTable's resetRow for states 0 to 5, means the
                        // event is skipped.
                        EventHandler handler = registry.handler.getHandler(indexed.eventId, dispatchState.state);
                        if (handler != null) {
                            // The handler gets the table index as its event ID and the raw ID as
                            // the last argument.
                            handler.handleEvent(service, dispatchState, indexed.eventId, indexed.eventData, received.eventId);
                        }
                    }
                }
            }

        } catch (InterruptedException e) {
            new StringBuilder("thread interrupted ").append(registry);
        }
    }
}
