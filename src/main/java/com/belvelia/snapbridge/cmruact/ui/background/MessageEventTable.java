/*
 * Routes a message id to an EventHandler in two steps. getEventIdIndex looks the id up in
 * msgIdTable, whose 14 pairs map a message id to an index from 0 to 13. getHandler then uses that
 * index to pick a row of allTables and the level to pick a slot in that row. Every row holds 14
 * slots, matching the bound of 14 that getHandler checks. A null slot and an unknown message id
 * both give a null handler, so callers cannot tell the two apart. Adding a message id means adding
 * a msgIdTable pair, a 14-slot table at the new index of allTables, and keeping every index in
 * range.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Event transmission table.
 */
public final class MessageEventTable implements EventTable3 {

    // アクションの番号一覧
    public static final int[][] msgIdTable = {
        {262145, 0},
        {262151, 1},
        {262146, 2},
        {262147, 3},
        {262155, 4},
        {262153, 5},
        {262154, 6},
        {262148, 7},
        {262162, 8},
        {262163, 9},
        {262164, 10},
        {262158, 11},
        {262159, 12},
        {67371028, 13},};

    /**
     * Each handler is built once when the class loads and reused in every slot that names it. Any
     * state a handler keeps is therefore shared across all of its slots and all MessageEventTable
     * instances.
     */
    private static final ManualTransferStartAction manualTransferStartAction = new ManualTransferStartAction();

    /**
     * stopWifiHandler fills 13 of the 14 idleTable slots; only level 1 goes to
     * manualTransferStartAction.
     */
    private static final StopWifiHandler stopWifiHandler = new StopWifiHandler();

    /**
     * manualShootAction sits at level 2 of both connectTable and shootTable. shootingStateAction
     * sits at level 8 of both. The two tables differ only at levels 3, 4, 9 and 10.
     */
    private static final ManualShootAction manualShootAction = new ManualShootAction();

    private static final DisconnectNotifyAction disconnectNotifyAction = new DisconnectNotifyAction();

    private static final DisconnectAction disconnectAction = new DisconnectAction();

    private static final ShootingStateAction shootingStateAction = new ShootingStateAction();

    private static final ExposureModeNoWaitAction exposureModeNoWaitAction = new ExposureModeNoWaitAction();

    private static final ExposureModeAction exposureModeAction = new ExposureModeAction();

    /**
     * These two actions appear only in shootTable, at levels 9 and 10. At those levels
     * connectTable uses exposureModeNoWaitAction and exposureModeAction instead.
     */
    private static final ImageInfoDbSaveStopAction imageInfoDbSaveStopAction = new ImageInfoDbSaveStopAction();

    private static final ImageInfoDbSaveEndAction imageInfoDbSaveEndAction = new ImageInfoDbSaveEndAction();

    private static final ShutdownAction shutdownAction = new ShutdownAction();

    /**
     * retryTable sends levels 2 and 3 to shutdownAction and leaves level 4 null. The other 11
     * levels go to this handler.
     */
    private static final RetryCheckHandler retryCheckHandler = new RetryCheckHandler();

    private static final AutoTransferStartAction autoTransferStartAction = new AutoTransferStartAction();

    /**
     * waitTable mirrors idleTable: this handler takes every level except 1, which goes to
     * autoTransferStartAction.
     */
    private static final StartWifiHandler startWifiHandler = new StartWifiHandler();


    /**
     * In abortTable, levels 5 and 6 map to abortAction and levels 8 and 9 to closeConditionAction.
     * Levels 7 and 10 are null, and the remaining eight levels go to resetCameraAction.
     */
    private static final AbortAction abortAction = new AbortAction();

    private static final CancelAction cancelAction = new CancelAction();

    private static final CloseConditionAction closeConditionAction = new CloseConditionAction();

    private static final CompleteAction completeAction = new CompleteAction();

    private static final ResetCameraAction resetCameraAction = new ResetCameraAction();

    private static final ConnectAction connectAction = new ConnectAction();


    /**
     * resumeTable has handlers only at levels 5, 6 and 7; all other levels return null.
     */
    private static final LiveViewResumeRetryAction liveViewResumeRetryAction = new LiveViewResumeRetryAction();

    private static final LiveViewResumeAction liveViewResumeAction = new LiveViewResumeAction();


    /**
     * shutterTable fills only its last three levels (11, 12, 13), with these three actions.
     */
    private static final ShutterAction shutterAction = new ShutterAction();

    private static final StatusUpdateAction statusUpdateAction = new StatusUpdateAction();

    private static final ReleaseAction releaseAction = new ReleaseAction();


    /**
     * In resetTable, levels 0 and 1 go to emptyReplyHandler, then 2 to awaitingAction, 5 to
     * suspendAction, 8 to closeSessionAction and 11 to standbyAction. The remaining eight levels
     * are null.
     */
    private static final AwaitingAction awaitingAction = new AwaitingAction();

    private static final SuspendAction suspendAction = new SuspendAction();

    private static final CloseSessionAction closeSessionAction = new CloseSessionAction();

    private static final StandbyAction standbyAction = new StandbyAction();


    private static final StartServiceAction startServiceAction = new StartServiceAction();

    /**
     * forwardCommandHandler takes levels 1 to 13 of forwardTable, where level 0 is
     * startServiceAction. In wifiTable, bluetoothTable, wifiDisconnectTable and releaseTable it
     * takes every level except 1, which goes to that table's own connect or disconnect action.
     */
    private static final ForwardCommandHandler forwardCommandHandler = new ForwardCommandHandler();

    private static final WifiConnectAction wifiConnectAction = new WifiConnectAction();

    private static final BluetoothConnectAction bluetoothConnectAction = new BluetoothConnectAction();

    private static final WifiDisconnectAction wifiDisconnectAction = new WifiDisconnectAction();

    private static final ReleaseConnectionAction releaseConnectionAction = new ReleaseConnectionAction();

    private static final EmptyReplyHandler emptyReplyHandler = new EmptyReplyHandler();


    // メッセージ・テーブル
    public static final EventHandler[] idleTable = new EventHandler[]{
            stopWifiHandler, manualTransferStartAction, stopWifiHandler, stopWifiHandler, stopWifiHandler,
            stopWifiHandler, stopWifiHandler, stopWifiHandler, stopWifiHandler,
            stopWifiHandler, stopWifiHandler, stopWifiHandler, stopWifiHandler,
            stopWifiHandler
    };

    // メッセージ・テーブル
    public static final EventHandler[] connectTable = new EventHandler[]{
            null, null, manualShootAction, disconnectNotifyAction, disconnectAction,
            null, null, null, shootingStateAction, exposureModeNoWaitAction,
            exposureModeAction, null, null, null
    };

    // メッセージ・テーブル
    public static final EventHandler[] retryTable = new EventHandler[]{
            retryCheckHandler, retryCheckHandler, shutdownAction, shutdownAction, null,
            retryCheckHandler, retryCheckHandler, retryCheckHandler, retryCheckHandler, retryCheckHandler,
            retryCheckHandler, retryCheckHandler, retryCheckHandler, retryCheckHandler
    };

    // メッセージ・テーブル
    public static final EventHandler[] waitTable = new EventHandler[]{
            startWifiHandler, autoTransferStartAction, startWifiHandler, startWifiHandler, startWifiHandler,
            startWifiHandler, startWifiHandler, startWifiHandler, startWifiHandler, startWifiHandler,
            startWifiHandler, startWifiHandler, startWifiHandler, startWifiHandler,
    };

    // メッセージ・テーブル

    public static final EventHandler[] abortTable = new EventHandler[]{
            resetCameraAction, resetCameraAction, resetCameraAction, resetCameraAction,
            resetCameraAction, abortAction, abortAction, null, closeConditionAction, closeConditionAction,
            null, resetCameraAction, resetCameraAction, resetCameraAction,
    };

    // メッセージ・テーブル
    public static final EventHandler[] resumeTable = new EventHandler[]{
            null, null, null, null, null, connectAction,
            liveViewResumeRetryAction, liveViewResumeAction, null, null, null,
            null, null, null
    };

    // メッセージ・テーブル
    public static final EventHandler[] shutterTable = new EventHandler[]{
            null, null, null, null, null, null, null, null, null, null, null,
            shutterAction, statusUpdateAction, releaseAction
    };

    // メッセージ・テーブル
    public static final EventHandler[] resetTable = new EventHandler[]{
            emptyReplyHandler, emptyReplyHandler, awaitingAction,
            null, null, suspendAction, null,
            null, closeSessionAction, null, null,
            standbyAction, null, null
    };

    // メッセージ・テーブル
    public static final EventHandler[] forwardTable = new EventHandler[]{
            startServiceAction, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler
    };


    // メッセージ・テーブル
    public static final EventHandler[] wifiTable = new EventHandler[]{
            forwardCommandHandler, wifiConnectAction, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler
    };

    // メッセージ・テーブル
    public static final EventHandler[] bluetoothTable = new EventHandler[]{
            forwardCommandHandler, bluetoothConnectAction, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler
    };


    // メッセージ・テーブル
    public static final EventHandler[] wifiDisconnectTable = new EventHandler[]{
            forwardCommandHandler, wifiDisconnectAction, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler
    };

    // メッセージ・テーブル
    public static final EventHandler[] releaseTable = new EventHandler[]{
            forwardCommandHandler, releaseConnectionAction, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler, forwardCommandHandler, forwardCommandHandler, forwardCommandHandler,
            forwardCommandHandler
    };

    // シャッターイベント用ハンドラ
    public static final EventHandler[] shootTable = new EventHandler[]{
            null, null, manualShootAction,
            null, null, null, null,
            null, shootingStateAction, imageInfoDbSaveStopAction, imageInfoDbSaveEndAction,
            null, null, null
    };


    // テーブル・リスト
    public static final EventHandler[][] allTables = new EventHandler[][]{
            idleTable, connectTable, retryTable, waitTable, abortTable, resumeTable, shutterTable,
            resetTable, forwardTable, wifiTable, bluetoothTable,
            wifiDisconnectTable, releaseTable, shootTable
    };

    /**
     * イベントテーブル取得.
     *
     * @param eventId イベントID
     * @param level   LEVEL
     * @return イベントハンドラ
     */
    @Override
    public EventHandler getHandler(final int eventId, final int level) {
        // -1 is what getEventIdIndex returns for an unmatched message. Any other eventId must lie
        // in 0..13, because allTables has 14 rows.
        if (-1 != eventId) {
            // Row choice is by event index. For example, message 262146 gives index 2, which
            // selects retryTable.
            EventHandler[] table = allTables[eventId];
            // Only the upper bound is checked, so callers must pass a level of 0 or more.
            // Continuing the example, level 3 returns retryTable[3], shutdownAction.
            if (level < 14) {
                return table[level];
            }
        }
        // Reached for an unknown message or a level of 14 and above, giving the same null result
        // as an empty slot.
        return null;
    }

    /**
     * Function :  getEventIdIndex  Get EventID Index.
     *
     * @param msgId :   メッセージID
     * @return Return イベントID
     */
    @Override
    public int getEventIdIndex(final int msgId) {
        // Starts at -1 so an id absent from msgIdTable maps to the not-found value that getHandler
        // checks.
        int eventId = -1;
        // The scan does not stop at a match, so if an id were listed twice the last pair would
        // win. The current ids are all distinct.
        for (int[] aMsgIdTable : MessageEventTable.msgIdTable) {
            if (aMsgIdTable[0] == msgId) {
                // Takes the second column of the pair. For example, 67371028 gives 13, which
                // selects shootTable in allTables.
                eventId = aMsgIdTable[1];
            }
        }
        return eventId;
    }
}
