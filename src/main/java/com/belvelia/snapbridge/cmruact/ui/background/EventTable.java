/*
 * Maps raw event IDs to row indexes and holds a table of handler rows, one per index, each with
 * seven entries indexed by dispatch state 0 to 6. The dispatch thread first calls getEventIdIndex,
 * which returns an index or -1. It then calls getHandler, which returns rowTable[index][state] or
 * null. Each handler is a single static instance, and the rows reuse these same objects across
 * many cells, so changing one handler changes every cell that holds it.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * イベントハンドラテーブル
 */
public final class EventTable implements EventTable3 {

    /**
     * idleHandler appears only in idleRow at state 0; idleRow uses waitHandler for states 1 to 6.
     */
    private static final ReplyOnlyHandler idleHandler = new ReplyOnlyHandler();

    /**
     * waitHandler fills every cell of sleepRow and most cells of gpsRow, clockRow and idleRow,
     * plus states 2, 5 and 6 of powerRow and wakeRow.
     */
    private static final ReplyKeepStateHandler waitHandler = new ReplyKeepStateHandler();
    /**
     * connectHandler is the state-0 entry of every row except idleRow, scanRow, sleepRow,
     * clockRow, gpsRow and resetRow.
     */
    private static final ReplyWithFlagHandler connectHandler = new ReplyWithFlagHandler();
    private static final ReplyClearStateHandler pairHandler = new ReplyClearStateHandler();
    private static final CaptureReplyHandler scanHandler = new CaptureReplyHandler();
    private static final DisconnectHandler readHandler = new DisconnectHandler();

    private static final ConnectHandler writeHandler = new ConnectHandler();
    private static final ReplyFiveHandler notifyHandler = new ReplyFiveHandler();
    private static final ReplyFourHandler timeoutHandler = new ReplyFourHandler();
    private static final ConnectedCheckHandler retryHandler = new ConnectedCheckHandler();
    private static final PositionSyncHandler errorHandler = new PositionSyncHandler();
    private static final ModeReplyHandler doneHandler = new ModeReplyHandler();
    private static final StatusReplyHandler abortHandler = new StatusReplyHandler();
    private static final AuthReplyHandler resumeHandler = new AuthReplyHandler();
    private static final CheckReplyHandler suspendHandler = new CheckReplyHandler();
    private static final AccessCheckHandler resetHandler = new AccessCheckHandler();
    private static final ClientInitHandler clientInitHandler = new ClientInitHandler();

    /**
     * listHandler appears only in resetRow at state 6.
     */
    private static final BondDeviceHandler listHandler = new BondDeviceHandler();

    private static final ConnectionRequestStep syncHandler = new ConnectionRequestStep();
    private static final SendStage3State sendHandler = new SendStage3State();
    private static final AuthStage3Handler receiveHandler = new AuthStage3Handler();
    private static final KeyGenerationStage4 ackHandler = new KeyGenerationStage4();
    private static final StartDiscoveryHandler nackHandler = new StartDiscoveryHandler();
    private static final DisconnectHandler2 closeHandler = new DisconnectHandler2();
    private static final SyncPositionHandler queryHandler = new SyncPositionHandler();
    private static final ModeFlagHandler stepHandler = new ModeFlagHandler();
    private static final ReadCharacteristicBroadcaster commitHandler = new ReadCharacteristicBroadcaster();
    private static final WaitForResponseHandler openHandler = new WaitForResponseHandler();
    private static final LookupKeyHandler finishHandler = new LookupKeyHandler();
    private static final BatteryLevelHandler probeHandler = new BatteryLevelHandler();
    private static final SendBufferAction emptyHandler = new SendBufferAction();

    /** イベントインデックスごとの行。各行はステート(0～6)ごとのハンドラを持つ。 */
    public static final EventHandler[] idleRow = new EventHandler[]{
            idleHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler
    };
    /**
     * Index 1, reached from ID 65538: waitHandler in state 0 and pairHandler in states 1 to 6.
     */
    public static final EventHandler[] scanRow = new EventHandler[]{
            waitHandler,
            pairHandler,
            pairHandler,
            pairHandler,
            pairHandler,
            pairHandler,
            pairHandler
    };
    /**
     * Index 2, from 65539: connectHandler in state 0 and scanHandler in all later states.
     */
    public static final EventHandler[] connectRow = new EventHandler[]{
            connectHandler,
            scanHandler,
            scanHandler,
            scanHandler,
            scanHandler,
            scanHandler,
            scanHandler
    };
    /**
     * Index 3, from 65540: the same shape as connectRow, with readHandler for states 1 to 6.
     */
    public static final EventHandler[] pairRow = new EventHandler[]{
            connectHandler,
            readHandler,
            readHandler,
            readHandler,
            readHandler,
            readHandler,
            readHandler
    };
    /**
     * Index 4, from 65541: states 1 and 2 differ (writeHandler, timeoutHandler) and states 3 to 6
     * share sendHandler.
     */
    public static final EventHandler[] readRow = new EventHandler[]{
            connectHandler,
            writeHandler,
            timeoutHandler,
            sendHandler,
            sendHandler,
            sendHandler,
            sendHandler
    };
    /**
     * Index 5, from 65542: retryHandler covers states 1 to 6.
     */
    public static final EventHandler[] writeRow = new EventHandler[]{
            connectHandler,
            retryHandler,
            retryHandler,
            retryHandler,
            retryHandler,
            retryHandler,
            retryHandler
    };
    /**
     * Rows 6 to 13 and deleteRow all use notifyHandler for states 3 to 6 and differ in state 2;
     * only rows 6 to 8 put stepHandler in state 1.
     */
    public static final EventHandler[] notifyRow = new EventHandler[]{
            connectHandler,
            stepHandler,
            errorHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] settingsRow = new EventHandler[]{
            connectHandler,
            stepHandler,
            doneHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] imageRow = new EventHandler[]{
            connectHandler,
            stepHandler,
            abortHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] zoomRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            resumeHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] focusRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            suspendHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] shutterRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            resetHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    public static final EventHandler[] apertureRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            clientInitHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    /**
     * Index 13 is reached from both 65550 and 67178502, the code CameraEventRelay sends for ID 8.
     */
    public static final EventHandler[] exposureRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            syncHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    /**
     * Index 14 is reached from both 67178503, the code CameraEventRelay sends for ID 0, and
     * android.R.attr.debuggable; wakeRow holds the same entries.
     */
    public static final EventHandler[] powerRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            waitHandler,
            receiveHandler,
            ackHandler,
            waitHandler,
            waitHandler
    };
    /**
     * Index 15, from 65552: one handler in every state, so the dispatch state does not change the
     * outcome.
     */
    public static final EventHandler[] sleepRow = new EventHandler[]{
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler
    };
    /**
     * Index 16, from 65551; the IDs 65551 and 65552 map to 16 and 15, so ID order and index order
     * swap here.
     */
    public static final EventHandler[] wakeRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            waitHandler,
            receiveHandler,
            ackHandler,
            waitHandler,
            waitHandler
    };
    /**
     * Index 17, from 65553: nackHandler only in state 1.
     */
    public static final EventHandler[] clockRow = new EventHandler[]{
            waitHandler,
            nackHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler
    };
    /**
     * Index 18, reached only from 67178504: closeHandler only in state 5.
     */
    public static final EventHandler[] gpsRow = new EventHandler[]{
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            waitHandler,
            closeHandler,
            waitHandler
    };
    /**
     * Index 19, from 65554: openHandler in states 1 and 2; rows 22 to 25 follow the same idea with
     * their own handler only in state 2, or in states 1 and 2 for flashRow.
     */
    public static final EventHandler[] transferRow = new EventHandler[]{
            connectHandler,
            openHandler,
            openHandler,
            connectHandler,
            connectHandler,
            connectHandler,
            connectHandler
    };
    /**
     * Index 20, reached only from 67178505: queryHandler in state 2.
     */
    public static final EventHandler[] deleteRow = new EventHandler[]{
            connectHandler,
            notifyHandler,
            queryHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler,
            notifyHandler
    };
    /**
     * Index 21, reached only from android.R.attr.clearTaskOnLaunch; states 0 to 5 hold null, so
     * the event is skipped unless the state is 6.
     */
    public static final EventHandler[] resetRow = new EventHandler[]{
            null,
            null,
            null,
            null,
            null,
            null,
            listHandler
    };
    public static final EventHandler[] lensRow = new EventHandler[]{
            connectHandler,
            connectHandler,
            commitHandler,
            connectHandler,
            connectHandler,
            connectHandler,
            connectHandler
    };
    public static final EventHandler[] flashRow = new EventHandler[]{
            connectHandler,
            finishHandler,
            finishHandler,
            connectHandler,
            connectHandler,
            connectHandler,
            connectHandler
    };
    public static final EventHandler[] batteryRow = new EventHandler[]{
            connectHandler,
            connectHandler,
            probeHandler,
            connectHandler,
            connectHandler,
            connectHandler,
            connectHandler
    };
    public static final EventHandler[] statusRow = new EventHandler[]{
            connectHandler,
            connectHandler,
            emptyHandler,
            connectHandler,
            connectHandler,
            connectHandler,
            connectHandler
    };
    /**
     * イベントインデックス順に並べた行のテーブル
     */
    public static final EventHandler[][] rowTable = new EventHandler[][]
            {
                    idleRow,
                            scanRow, connectRow, pairRow,
                            readRow, writeRow, notifyRow, settingsRow,
                            imageRow, zoomRow, focusRow, shutterRow,
                            apertureRow, exposureRow, powerRow, sleepRow,
                            wakeRow,clockRow,gpsRow,
                            transferRow, deleteRow, resetRow, lensRow,
                            flashRow, batteryRow, statusRow,
            };

    /**
     * イベントIDからイベント処理のインデックス値を取得する。
     *
     * @param param イベントID
     * @return インデックス値
     */
    @Override
    public final int getEventIdIndex(final int param) {
        // Results are positions in rowTable, which lists the 26 rows in declaration order from
        // idleRow to statusRow, so every value returned must stay between 0 and 25; each index
        // from 0 to 25 has at least one ID.
        switch (param) {
            // Two android.R.attr constants serve as event IDs alongside the numeric ones.
            case android.R.attr.debuggable:
                return 14;
            case android.R.attr.clearTaskOnLaunch:
                return 21;
            case 65537:
                return 0;
            case 65538:
                return 1;
            case 65539:
                return 2;
            case 65540:
                return 3;
            case 65541:
                return 4;
            case 65542:
                return 5;
            case 65543:
                return 6;
            case 65544:
                return 7;
            case 65545:
                return 8;
            case 65546:
                return 9;
            case 65547:
                return 10;
            case 65548:
                return 11;
            case 65549:
                return 12;
            case 65550:
                return 13;
            // Here the order swaps: 65551 gives 16 and 65552 gives 15.
            case 65551:
                return 16;
            case 65552:
                return 15;
            case 65553:
                return 17;
            // After 65554 the cases skip to 65558, so 65555 to 65557 fall to the default and
            // return -1.
            case 65554:
                return 19;
            case 65558:
                return 22;
            case 65559:
                return 23;
            case 69872:
                return 24;
            case 69873:
                return 25;
            // These two codes are the ones CameraEventRelay.onIdList sends; they share rows 13 and
            // 14 with 65550 and android.R.attr.debuggable.
            case 67178502:
                return 13;
            case 67178503:
                return 14;
            case 67178504:
                return 18;
            case 67178505:
                return 20;
            default:
                // -1 tells the caller to drop the event; EventDispatchThread checks for it before
                // calling getHandler.
                return -1;
        }
    }

    /**
     * イベントIDのインデクスとシステムステートのインデクスに対応するイベントハンドラを返す。
     * <p>
     * イベントIDインデクスが-1、またはステートインデクスが7以上の場合はnullを返す。
     * </p>
     *
     * @param index_eid イベントIDインデクス
     * @param index_st  システムステートインデクス
     * @return イベントハンドラ
     */
    @Override
    public final EventHandler getHandler(final int index_eid, final int index_st) {
        // Any index other than -1 must be 0 to 25 and the state must not be negative, or the array
        // access throws; for example, getHandler(4, 2) gives timeoutHandler and getHandler(21, 3)
        // gives null.
        if (index_eid != -1) {
            EventHandler[] row = rowTable[index_eid];
            // 7 matches the row length, since every row holds exactly seven entries.
            if (index_st < 7) {
                return row[index_st];
            }
        }
        return null;
    }

}
