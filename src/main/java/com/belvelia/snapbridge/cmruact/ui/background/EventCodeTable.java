/*
 * Maps a message id to an event code, and an event code plus slot index to a shared
 * CommandHandler. toEventCode turns a msgId into 0 to 23 through a fixed switch, or into -1 when
 * no case matches. getSlot takes that code, reads row event of slotTable, then entry idx of that
 * row. It returns null for -1, for an index past the row's end, or for a null entry. Every handler
 * is created once when the class initialises, and every slot that names a handler refers to that
 * one object.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class EventCodeTable {
    /** zero event */
    private static final ReqBleCmdHandler zeroSlot = new ReqBleCmdHandler();
    /**
     * defaultSlot is the slot-0 handler of groups B, C, D, E, F, M and X, so events 1, 2, 3, 4, 5,
     * 12 and 23 reach it at index 0.
     */
    private static final ResBleCmdHandler defaultSlot = new ResBleCmdHandler();

    /**
     * Each handler below is built once, and the groups hold references to it, so a handler listed
     * in several slots is one object reached from all of them.
     */
    private static final ResBleConnectHandler resBleConnectHandler = new ResBleConnectHandler();
    private static final ResBleCurrentTimeHandler resBleCurrentTimeHandler = new ResBleCurrentTimeHandler();
    private static final ResBleBatteryLevelHandler resBleBatteryLevelHandler = new ResBleBatteryLevelHandler();
    private static final NotifyBleLssControlPointHandler notifyBleLssControlPointHandler = new NotifyBleLssControlPointHandler();
    /**
     * Appears twice in group O, at slots 0 and 3, so event 14 gives the same instance for either
     * index.
     */
    private static final NotifyBleAuthenticationHandler notifyBleAuthenticationHandler = new NotifyBleAuthenticationHandler();
    private static final NotifyBleCameraListHandler notifyBleCameraListHandler = new NotifyBleCameraListHandler();
    private static final ResBleReqLocationHandler resBleReqLocationHandler = new ResBleReqLocationHandler();
    private static final ReqBleCurrentTimeHandler reqBleCurrentTimeHandler = new ReqBleCurrentTimeHandler();
    private static final SubBleConnectionEstablishmentHandler subBleConnectionEstablishmentHandler = new SubBleConnectionEstablishmentHandler();
    private static final NotifyConnectStateHandler notifyConnectStateHandler = new NotifyConnectStateHandler();
    private static final NotifyDisconnectStateHandler notifyDisconnectStateHandler = new NotifyDisconnectStateHandler();
    private static final AutoScanStartHandler autoScanStartHandler = new AutoScanStartHandler();
    private static final ResAutoScanEndHandler resAutoScanEndHandler = new ResAutoScanEndHandler();
    private static final ResAutoErrorResponseHandler resAutoErrorResponseHandler = new ResAutoErrorResponseHandler();
    /**
     * Shared by slot 4 of group C (event 2) and slot 4 of group W (event 22).
     */
    private static final AutoConnectTimeoutHandler autoConnectTimeoutHandler = new AutoConnectTimeoutHandler();
    private static final ResAutoConnectHandler resAutoConnectHandler = new ResAutoConnectHandler();
    /**
     * Fills slots 1 and 4 of group P (event 15); slot 0 of that group is
     * notifyBleCameraListHandler.
     */
    private static final AutoScanListHandler autoScanListHandler = new AutoScanListHandler();
    private static final ReqAutoRestartScanHandler reqAutoRestartScanHandler = new ReqAutoRestartScanHandler();
    private static final ReqAutoStopScanHandler reqAutoStopScanHandler = new ReqAutoStopScanHandler();
    /**
     * Occupies both slot 2 and slot 3 of group U (event 20); slot 0 is
     * notifyDisconnectStateHandler.
     */
    private static final ResAutoConnectFailedHandler resAutoConnectFailedHandler = new ResAutoConnectFailedHandler();

    /* EventCode: Group A */
    public static final CommandHandler[] slotGroupA = {zeroSlot, zeroSlot, zeroSlot, zeroSlot, zeroSlot};
    /* EventCode: Group B */
    public static final CommandHandler[] slotGroupB = {defaultSlot, autoScanStartHandler, null, null, null};
    /* EventCode: Group C */
    public static final CommandHandler[] slotGroupC = {
            defaultSlot,
            null,
            resAutoScanEndHandler,
            null,
            autoConnectTimeoutHandler
    };
    /* EventCode: Group D */
    public static final CommandHandler[] slotGroupD = {defaultSlot, null ,null ,null ,null};
    /* EventCode: Group E */
    public static final CommandHandler[] slotGroupE = {defaultSlot, null, null, null, null};
    /* EventCode: Group F */
    public static final CommandHandler[] slotGroupF = {defaultSlot, null, null, null, null};
    /* EventCode: Group G */
    public static final CommandHandler[] slotGroupG = {null, null, null, null, null};
    /* EventCode: Group H */
    public static final CommandHandler[] slotGroupH = {resBleConnectHandler, null, null, resAutoConnectHandler, null};
    /* EventCode: Group I */
    public static final CommandHandler[] slotGroupI = {null, null, null, null, null};
    /* EventCode: Group J */
    public static final CommandHandler[] slotGroupJ = {resBleCurrentTimeHandler, null, null, null, null};
    /* EventCode: Group K */
    public static final CommandHandler[] slotGroupK = {resBleBatteryLevelHandler, null, null, null, null};
    /* EventCode: Group L */
    public static final CommandHandler[] slotGroupL = {null, null, null, null, null};
    /* EventCode: Group M */
    public static final CommandHandler[] slotGroupM = {defaultSlot, null, null, null, null};
    /* EventCode: Group N */
    public static final CommandHandler[] slotGroupN = {notifyBleLssControlPointHandler, null, null, null, null};
    /* EventCode: Group O */
    public static final CommandHandler[] slotGroupO = {notifyBleAuthenticationHandler, null, null, notifyBleAuthenticationHandler, null};
    /* EventCode: Group P */
    public static final CommandHandler[] slotGroupP = {notifyBleCameraListHandler, autoScanListHandler, null, null, autoScanListHandler};
    /* EventCode: Group Q */
    public static final CommandHandler[] slotGroupQ = {resBleReqLocationHandler, null, null, null, null};
    /* EventCode: Group R */
    public static final CommandHandler[] slotGroupR = {reqBleCurrentTimeHandler, null, null, null, null};
    /* EventCode: Group S */
    public static final CommandHandler[] slotGroupS = {subBleConnectionEstablishmentHandler, null, null, null, null};
    /* EventCode: Group T */
    public static final CommandHandler[] slotGroupT = {notifyConnectStateHandler, null, null, null, null};
    /* EventCode: Group U */
    public static final CommandHandler[] slotGroupU = {notifyDisconnectStateHandler, null, resAutoConnectFailedHandler, resAutoConnectFailedHandler, null};
    /* EventCode: Group V */
    public static final CommandHandler[] slotGroupV = {reqAutoRestartScanHandler, null, null, null, null};
    /* EventCode: Group W */
    public static final CommandHandler[] slotGroupW = {null, reqAutoStopScanHandler, null, null, autoConnectTimeoutHandler};
    /* EventCode: Group X */
    public static final CommandHandler[] slotGroupX = {defaultSlot, null, null, null, null};

    /**
     * the table of EventCode
     *
     * 24 tables of 5 slots, indexed by event code and slot index
     */
    public static final CommandHandler[][] slotTable = {
            slotGroupA,
            slotGroupB,
            slotGroupC,
            slotGroupD,
            slotGroupE,
            slotGroupF,
            slotGroupG,
            slotGroupH,
            slotGroupI,
            slotGroupJ,
            slotGroupK,
            slotGroupL,
            slotGroupM,
            slotGroupN,
            slotGroupO,
            slotGroupP,
            slotGroupQ,
            slotGroupR,
            slotGroupS,
            slotGroupT,
            slotGroupU,
            slotGroupV,
            slotGroupW,
            slotGroupX
        };

    /**
     * convert msgId to eventCode.
     * @param msgId message id
     * @return eventCode, or -1 for an unknown message id
     */
    public static int toEventCode(final int msgId){
        // Any msgId that matches no case label below keeps this -1, which getSlot turns into a
        // null handler.
        int event = -1;

        // The case labels mix int literals with android.R attribute constants. Java requires every
        // label to be a distinct compile-time constant, so a new label equal to an existing one
        // fails to compile. Many ids fall through to one event.
        switch (msgId) {
            case 65537:
            case 65539:
            case 65540:
            case 65541:
            case 65542:
            case 65543:
            case 65544:
            case 65545:
            case 65546:
            case 65550:
            case 65551:
            case 65553:
            case 65554:
            case 65558:
            case 65559:
            case 69872:
            case 69873:
            case 67178505:
                // These eighteen ids all give event 0, which selects slotGroupA. All five slots of
                // that group hold zeroSlot, so any index from 0 to 4 returns it. Ids inside the
                // same range that are not listed, such as 65538, return -1 instead.
                event = 0;
                break;
            case 65555:
                // 65555 gives 21, group V, where only slot 0 (reqAutoRestartScanHandler) is
                // filled. 65556 gives 22, group W, where slot 0 is null and slots 1 and 4 are
                // filled.
                event = 21;
                break;
            case 65556:
                event = 22;
                break;

            case android.R.attr.label:
                event = 6;
                break;
            case android.R.attr.name:
                event = 1;
                break;
            case android.R.attr.manageSpaceActivity:
                event = 2;
                break;
            case android.R.attr.allowClearUserData:
                event = 7;
                break;
            case android.R.attr.permission:
                event = 3;
                break;
            case android.R.attr.readPermission:
                event = 8;
                break;
            case android.R.attr.writePermission:
                event = 9;
                break;
            case android.R.attr.protectionLevel:
                event = 10;
                break;
            case android.R.attr.permissionGroup:
                event = 4;
                break;
            case android.R.attr.enabled:
                event = 11;
                break;
            case android.R.attr.debuggable:
                event = 12;
                break;
            case android.R.attr.clearTaskOnLaunch:
            case android.R.attr.stateNotNeeded:
            case android.R.attr.excludeFromRecents:
            // These five ids share event 23, group X, whose only filled slot is defaultSlot at
            // index 0.
            case 16847088:
            case 16847089:
                event = 23;
                break;

            // Each id from 67178496 to 67178504 maps to its own event. For example, 67178497 gives
            // 19, group T, and slot 0 is notifyConnectStateHandler. The next id, 67178505, is
            // listed above and gives 0.
            case 67178496:
                event = 15;
                break;
            case 67178497:
                event = 19;
                break;
            case 67178498:
                event = 20;
                break;
            case 67178499:
                event = 16;
                break;
            case 67178500:
                event = 17;
                break;
            case 67178501:
                event = 18;
                break;
            case 67178502:
                event = 13;
                break;
            case 67178503:
                event = 14;
                break;
            case 67178504:
                event = 5;
                break;
        }

        // The result is -1 or one of 0 to 23. Each of those 24 codes is produced by at least one
        // case, so every row of slotTable is reachable from some msgId.
        return event;
    }

    /**
     * @param event event code
     * @param idx slot index
     * @return the handler of the slot, or null
     */
    public static CommandHandler getSlot(final int event, final int idx) {

        // Stays null for three cases: event -1, an index at or past the row length, or a null
        // entry in the row.
        CommandHandler slot = null;
        // Only -1 is screened out. An event above 23, or below -1, indexes past slotTable and
        // throws ArrayIndexOutOfBoundsException, so event must come from toEventCode or lie in 0
        // to 23.
        if(-1 != event) {
            CommandHandler[] eventGroup = slotTable[event];
            // Only the upper bound is checked, so idx must be at least 0: a negative idx passes
            // this test and the array read throws. For example, getSlot(7, 3) returns
            // resAutoConnectHandler, while getSlot(7, 5) returns null.
            if(idx < eventGroup.length) {
                slot = eventGroup[idx];
            }
        }

        // A null return does not tell callers which of the three cases produced it.
        return slot;
    }
}
