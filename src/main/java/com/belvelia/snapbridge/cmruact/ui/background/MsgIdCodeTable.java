/*
 * Maps a message id to a row of msgTable, and a row plus slot index to a shared ResultHandler.
 * changeMsgId first scans codeMap for an exact id. If none matches, it falls back on bits 16 to 23
 * of the id to choose row 20, 5 or 31, and returns -1 otherwise. getSlot then reads entry idx of
 * that row, returning null for -1, for an index past the row's end, or for a null entry. The row
 * numbers are separate from EventCodeTable's event codes: 65543 gives event 0 there but row 6
 * here. All nineteen handlers are single static instances shared by every slot that names them.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * the table of handler
 *
 * 49 tables of 13 slots
 */
public final class MsgIdCodeTable {
    /**
     * zeroMsgSlot fills every slot of row 5 (msgGroupF), slot 0 of row 0, and slot 3 of rows 1 to
     * 4. Row 5 is reached only through the fallback for masked value 131072, because no codeMap
     * pair points at it.
     */
    private static final SecondaryMessageDispatcher zeroMsgSlot = new SecondaryMessageDispatcher();
    /**
     * This is the most widely placed entry. It fills every slot of rows 12 to 20 and of row 46,
     * every slot but slot 9 of row 21, and slot 0 of rows 6, 8, 10 and 11. Row 20 is the fallback
     * row for masked value 65536.
     */
    private static final MainMessageDispatcher mainMessageDispatcher = new MainMessageDispatcher();
    /**
     * Fills every slot of rows 29, 31 and 45, and the leading slots of most rows from 22 to 48.
     * Row 31 is the fallback for masked value 262144 and is reached by no codeMap pair.
     */
    private static final TertiaryMessageDispatcher tertiaryMessageDispatcher = new TertiaryMessageDispatcher();

    /**
     * returnOneHandler fills the tail slots of rows 22, 27, 30, 32 and 39, slots 11 and 12 of row
     * 33, and slots 1, 2 and 4 to 12 of row 22.
     */
    private static final ReturnOneHandler returnOneHandler = new ReturnOneHandler();
    /**
     * Used in row 24 at slots 1, 2 and 4 to 12, and in row 26 at slots 7 to 12.
     */
    private static final ReturnTwoHandler returnTwoHandler = new ReturnTwoHandler();
    /**
     * Fills slots 1 to 12 of rows 0, 6, 8 and 10; slot 0 of those rows holds a different handler.
     */
    private static final ReturnThreeHandler returnThreeHandler = new ReturnThreeHandler();
    /**
     * Used only at slot 7 of row 28; stopHandler holds slot 11 of that same row, and its other
     * filled slots are 1 and 2.
     */
    private static final StartHandler startHandler = new StartHandler();
    private static final StopHandler stopHandler = new StopHandler();
    /**
     * Fills slots 0 to 2 and 4 to 6 of row 33, which is reached by message id 262160.
     */
    private static final TransferSuccessHandler transferSuccessHandler = new TransferSuccessHandler();
    /**
     * Fills all thirteen slots of row 34, which codeMap reaches through
     * android.R.string.VideoView_error_button.
     */
    private static final ConnectResultHandler connectResultHandler = new ConnectResultHandler();
    /**
     * Used only at slot 10 of rows 36 and 38. Those rows are reached through android.R.string.yes
     * and android.R.string.dialog_alert_title, the two last pairs in codeMap.
     */
    private static final ErrorButtonHandler errorButtonHandler = new ErrorButtonHandler();
    private static final TransferErrorHandler transferErrorHandler = new TransferErrorHandler();
    private static final ResetStateHandler resetStateHandler = new ResetStateHandler();
    /**
     * Used only at slot 8 of rows 42 and 44; errorTextHandler holds slot 12 of the same two rows.
     */
    private static final StopServiceAction stopServiceAction = new StopServiceAction();
    private static final ErrorTextHandler errorTextHandler = new ErrorTextHandler();
    /**
     * Used only at slot 9 of row 21, which android.R.attr.permissionGroup reaches. Every other
     * slot of that row is mainMessageDispatcher.
     */
    private static final ConnectEstablishedHandler connectEstablishedHandler = new ConnectEstablishedHandler();
    private static final RouteResetHandler routeResetHandler = new RouteResetHandler();
    private static final StopServiceWithModeAction stopServiceWithModeAction = new StopServiceWithModeAction();
    /**
     * Occupies slot 3 of rows 22, 24, 33, 35 and 37 while the neighbouring slots hold other
     * handlers, so index 3 is the one position whose handler differs in each of those rows.
     */
    private static final CameraListResultHandler cameraListResultHandler = new CameraListResultHandler();

    /* MessageId: Group A */
    public static final ResultHandler [] msgGroupA = {zeroMsgSlot, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler};
    /* MessageId: Group B */
    public static final ResultHandler [] msgGroupB = {null, null, null, zeroMsgSlot, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group C */
    public static final ResultHandler [] msgGroupC = {null, null, null, zeroMsgSlot, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group D */
    public static final ResultHandler [] msgGroupD = {null, null, null, zeroMsgSlot, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group E */
    public static final ResultHandler [] msgGroupE = {null, null, null, zeroMsgSlot, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group F */
    public static final ResultHandler [] msgGroupF = {zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot, zeroMsgSlot};
    /* MessageId: Group G */
    public static final ResultHandler [] msgGroupG = {mainMessageDispatcher, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler};
    /* MessageId: Group H */
    public static final ResultHandler [] msgGroupH = {null, null, null, null, mainMessageDispatcher, null, null, null, null, null, null, null, null};
    /* MessageId: Group I */
    public static final ResultHandler [] msgGroupI = {mainMessageDispatcher, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler};
    /* MessageId: Group J */
    public static final ResultHandler [] msgGroupJ = {null, null, null, null, null, mainMessageDispatcher, null, null, null, null, null, null, null};
    /* MessageId: Group K */
    public static final ResultHandler [] msgGroupK = {mainMessageDispatcher, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler, returnThreeHandler};
    /* MessageId: Group L */
    public static final ResultHandler [] msgGroupL = {mainMessageDispatcher, null, null, null, null, null, mainMessageDispatcher, null, null, null, null, null, null};
    /* MessageId: Group M */
    public static final ResultHandler [] msgGroupM = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group N */
    public static final ResultHandler [] msgGroupN = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group O */
    public static final ResultHandler [] msgGroupO = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group P */
    public static final ResultHandler [] msgGroupP = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group Q */
    public static final ResultHandler [] msgGroupQ = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group R */
    public static final ResultHandler [] msgGroupR = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group S */
    public static final ResultHandler [] msgGroupS = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group T */
    public static final ResultHandler [] msgGroupT = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group U */
    public static final ResultHandler [] msgGroupU = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group V */
    public static final ResultHandler [] msgGroupV = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, connectEstablishedHandler, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group W */
    public static final ResultHandler [] msgGroupW = {tertiaryMessageDispatcher, returnOneHandler, returnOneHandler, cameraListResultHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler};
    /* MessageId: Group X */
    public static final ResultHandler [] msgGroupX = {null, tertiaryMessageDispatcher, null, null, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group Y */
    public static final ResultHandler [] msgGroupY = {tertiaryMessageDispatcher, returnTwoHandler, returnTwoHandler, cameraListResultHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler};
    /* MessageId: Group Z */
    public static final ResultHandler [] msgGroupZ = {null, null, tertiaryMessageDispatcher, null, null, null, null, null, null, null, null, null, null};
    /* MessageId: Group AA */
    public static final ResultHandler [] msgGroupAA = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler, returnTwoHandler};
    /* MessageId: Group AB */
    public static final ResultHandler [] msgGroupAB = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler};
    /* MessageId: Group AC */
    public static final ResultHandler [] msgGroupAC = {null, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, null, null, null, startHandler, null, null, null, stopHandler, null};
    /* MessageId: Group AD */
    public static final ResultHandler [] msgGroupAD = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher};
    /* MessageId: Group AE */
    public static final ResultHandler [] msgGroupAE = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler};
    /* MessageId: Group AF */
    public static final ResultHandler [] msgGroupAF = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher};
    /* MessageId: Group AG */
    public static final ResultHandler [] msgGroupAG = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler};
    /* MessageId: Group AH */
    public static final ResultHandler [] msgGroupAH = {transferSuccessHandler, transferSuccessHandler, transferSuccessHandler, cameraListResultHandler, transferSuccessHandler, transferSuccessHandler, transferSuccessHandler, null, null, null, null, returnOneHandler, returnOneHandler};
    /* MessageId: Group AI */
    public static final ResultHandler [] msgGroupAI = {connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler, connectResultHandler};
    /* MessageId: Group AJ */
    public static final ResultHandler [] msgGroupAJ = {routeResetHandler, routeResetHandler, routeResetHandler, cameraListResultHandler, routeResetHandler, routeResetHandler, routeResetHandler, null, null, null, null, null, null};
    /* MessageId: Group AK */
    public static final ResultHandler [] msgGroupAK = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, errorButtonHandler, null, null};
    /* MessageId: Group AL */
    public static final ResultHandler [] msgGroupAL = {stopServiceWithModeAction, stopServiceWithModeAction, stopServiceWithModeAction, cameraListResultHandler, stopServiceWithModeAction, stopServiceWithModeAction, stopServiceWithModeAction, null, null, null, null, null, null};
    /* MessageId: Group AM */
    public static final ResultHandler [] msgGroupAM = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, errorButtonHandler, null, null};
    /* MessageId: Group AN */
    public static final ResultHandler [] msgGroupAN = {transferErrorHandler, transferErrorHandler, transferErrorHandler, transferErrorHandler, transferErrorHandler, transferErrorHandler, transferErrorHandler, returnOneHandler, returnOneHandler, returnOneHandler, returnOneHandler, null, null};
    /* MessageId: Group AO */
    public static final ResultHandler [] msgGroupAO = {resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler, resetStateHandler};
    /* MessageId: Group AP */
    public static final ResultHandler [] msgGroupAP = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, null, null, null, tertiaryMessageDispatcher, tertiaryMessageDispatcher};
    /* MessageId: Group AQ */
    public static final ResultHandler [] msgGroupAQ = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, stopServiceAction, null, null, tertiaryMessageDispatcher, errorTextHandler};
    /* MessageId: Group AR */
    public static final ResultHandler [] msgGroupAR = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, null,  null, null, tertiaryMessageDispatcher, tertiaryMessageDispatcher};
    /* MessageId: Group AS */
    public static final ResultHandler [] msgGroupAS = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, stopServiceAction, null, null, tertiaryMessageDispatcher, errorTextHandler};
    /* MessageId: Group AT */
    public static final ResultHandler [] msgGroupAT = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher};
    /* MessageId: Group AU */
    public static final ResultHandler [] msgGroupAU = {mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher, mainMessageDispatcher};
    /* MessageId: Group AV */
    public static final ResultHandler [] msgGroupAV = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, null};
    /* MessageId: Group AW */
    public static final ResultHandler [] msgGroupAW = {tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, tertiaryMessageDispatcher, null, null};

    /**
     * the table of MsgId
     *
     */
    public static final ResultHandler [][] msgTable = {
        msgGroupA,  //0
        msgGroupB,  //1
        msgGroupC,  //2
        msgGroupD,  //3
        msgGroupE,  //4
        msgGroupF,  //5
        msgGroupG,  //6
        msgGroupH,  //7
        msgGroupI,  //8
        msgGroupJ,  //9
        msgGroupK,  //10
        msgGroupL,  //11
        msgGroupM,  //12
        msgGroupN,  //13
        msgGroupO,  //14
        msgGroupP,  //15
        msgGroupQ,  //16
        msgGroupR,  //17
        msgGroupS,  //18
        msgGroupT,  //19
        msgGroupU,  //20
        msgGroupV,  //21
        msgGroupW,  //22
        msgGroupX,  //23
        msgGroupY,  //24
        msgGroupZ,  //25
        msgGroupAA,  //26
        msgGroupAB,  //27
        msgGroupAC,  //28
        msgGroupAD,  //29
        msgGroupAE,  //30
        msgGroupAF,  //31
        msgGroupAG,  //32
        msgGroupAH,  //33
        msgGroupAI,  //34
        msgGroupAJ,  //35
        msgGroupAK,  //36
        msgGroupAL,  //37
        msgGroupAM,  //38
        msgGroupAN,  //39
        msgGroupAO,  //40
        msgGroupAP,  //41
        msgGroupAQ,  //42
        msgGroupAR,  //43
        msgGroupAS,  //44
        msgGroupAT,  //45
        msgGroupAU,  //46
            msgGroupAV,  //47
            msgGroupAW  //48
    };

    /*
     pairs of {message id, index into msgTable}
     */
    public static final int [][] codeMap = {
            {131073, 0},
            {android.R.id.checkbox, 1},
            {33685505, 2},
            {131074, 3},
            {33685506, 4},
            {67244032, 4},
            {65543, 6},
            {android.R.attr.readPermission, 7},
            {65544, 8},
            {android.R.attr.writePermission, 9},
            {65545, 10},
            {android.R.attr.protectionLevel, 11},
            {67178499, 12},
            {67178500, 13},
            {67178497, 14},
            {67178498, 15},
            {67178496, 16},
            {67178502, 17},
            {67178503, 18},
            {67178501, 19},
            {android.R.attr.permissionGroup, 21},
            {262145, 22},
            {33816577, 23},
            {262147, 24},
            {33816579, 25},
            {262146, 26},
            {android.R.string.copyUrl, 27},
            {android.R.string.defaultVoiceMailAlphaTag, 28},
            {262149, 29},
            {262150, 30},
            {262155, 45},
            {android.R.string.defaultMsisdnAlphaTag, 32},
            {262160, 33},
            {android.R.string.VideoView_error_button, 34},
            {262156, 35},
            {262157, 37},
            {262161, 39},
            {android.R.string.VideoView_error_text_unknown, 40},
            {262158, 41},
            {android.R.string.unknownName, 42},
            {262159, 43},
            {android.R.string.untitled, 44},
            {67178505, 46},
            {262163, 47},
            {262164, 48},
            {android.R.string.yes, 36},
            {android.R.string.dialog_alert_title, 38},
    };

    /**
     * convert MsgId to EventCode (new)
     * @param msgId MsgId
     * @return event code
     */
    public static int changeMsgId(final int msgId){
        // -1 means no row was found; getSlot returns null for it.
        int code = -1;

        // The loop does not stop at a match, so every pair is checked and the last pair with a
        // matching id wins. Two different ids may share a row: 33685506 and 67244032 both give row
        // 4.
        for(final int[] map : codeMap){
            // For example, msgId 65543 matches {65543, 6} and selects msgGroupG, whose slot 0 is
            // mainMessageDispatcher.
            if(map[0] == msgId) {
                code = map[1];
            }
        }

        // not in the map: fall back to the group given by the upper bits of the message id
        if(-1 == code) {
            // The mask keeps bits 16 to 23 and drops everything above them. So 65537 gives 65536,
            // 131075 gives 131072, and 33685507 also gives 131072, because its higher bits are
            // discarded.
            int event = msgId & 0xff0000;
            // 65537 is not in codeMap, so it reaches this fallback, masks to 65536 and gives row
            // 20, whose slots all hold mainMessageDispatcher.
            if(65536 == event) {
                code = 20;
            } else if(131072 == event) {
                // 131075 and 33685507 both land here and give row 5, where every slot is
                // zeroMsgSlot.
                code = 5;
            }

            // Because the masked value can equal only one constant, this separate test behaves
            // like a third else-if branch. For example, 262151 is not in codeMap, masks to 262144
            // and gives row 31. Other masked values leave code at -1.
            if(262144 == event) {
                code = 31;
            }
        }

        // The result is -1 or one of 0 to 48, so any value it returns is a valid row index for
        // msgTable or the -1 sentinel.
        return code;
    }

    /**
     * Looks up the handler in row event of msgTable at position idx. event must be -1 or one of 0
     * to 48, as changeMsgId returns. For example, changeMsgId(262147) is 24; getSlot(24, 3) gives
     * cameraListResultHandler, getSlot(24, 0) gives tertiaryMessageDispatcher, and getSlot(24, 13)
     * gives null.
     */
    public static ResultHandler getSlot(final int event, final int idx) {

        // Remains null for event -1, for an index at or past the row length, and for rows such as
        // msgGroupB whose entry at idx is null.
        ResultHandler slot = null;

        // Only -1 is filtered. An event outside 0 to 48 indexes past msgTable and throws
        // ArrayIndexOutOfBoundsException.
        if(-1 != event) {
            ResultHandler [] eventGroup = msgTable[event];
            // Only the upper bound is checked, so idx must be at least 0; a negative idx passes
            // this test and the array read throws.
            if(idx < eventGroup.length) {
                slot = eventGroup[idx];
            }
        }

        // The returned handler is the shared static instance, so every caller that gets the same
        // row and slot receives the same object.
        return slot;
    }
}
