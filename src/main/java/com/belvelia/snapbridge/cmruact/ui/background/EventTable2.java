/*
 * Static dispatch table that turns a message ID into a CommandHandler in two steps. findMsgIndex
 * maps the ID to a row index through msgIdTable, then getHandler picks the cell at that row and a
 * column from 0 to 7 in handlerGrid. Each handler class is instantiated once, and that instance is
 * reused in every cell that names it. A null cell, an unknown ID (row -1) and a column of 8 or
 * more all yield null.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Holds only static data and lookups, with no instance state.
 */
public final class EventTable2 {
    /**
     * Pairs of message ID and grid row. Several IDs share a row: for example, 0x00040007,
     * 0x00040009, 0x0004000A and 0x04040014 all map to row 10. Some keys are android.R.string
     * constants, compared by their int value like the literals.
     */
    public static final int[][] msgIdTable = {
            {0x00040001, 0},
            {0x02040001, 1},
            {0x00040003, 2},
            {0x02040003, 3},
            {0x00040002, 4},
            {android.R.string.copyUrl, 5},
            {android.R.string.defaultVoiceMailAlphaTag, 6},
            {0x00040005, 7},
            {0x00040006, 8},
            {0x0004000B, 9},
            {0x00040007, 10},
            {0x00040009, 10},
            {0x0004000A, 10},
            {0x04040014, 10},
            {0x00040013, 11},
            {0x00040014, 11},
            {0x0004000E, 11},
            {0x0004000F, 11},
            {android.R.string.yes, 12},
            {android.R.string.dialog_alert_title, 12},
            {android.R.string.unknownName, 12},
            {android.R.string.untitled, 12},
            {0x00040012, 13}
    };

    /**
     * These fields must stay above the rows. Static fields initialize in text order, so a row
     * built before a handler field would hold null for it.
     */
    private static final StartManualTransferHandler startManualTransferHandler = new StartManualTransferHandler();
    private static final ImageListHandler imageListHandler = new ImageListHandler();
    private static final TransferAllCompleteHandler transferAllCompleteHandler = new TransferAllCompleteHandler();
    private static final ResetStateHandler2 resetStateHandler = new ResetStateHandler2();
    private static final ManualTransferAllHandler manualTransferAllHandler = new ManualTransferAllHandler();
    private static final TransferAllResultHandler transferAllResultHandler = new TransferAllResultHandler();
    private static final ClearCameraStateHandler clearCameraStateHandler = new ClearCameraStateHandler();
    private static final ForwardPtpHandler forwardPtpHandler = new ForwardPtpHandler();
    private static final StopPtpHandler stopPtpHandler = new StopPtpHandler();
    private static final ResetHandler resetHandler = new ResetHandler();
    private static final ReconnectHandler reconnectHandler = new ReconnectHandler();
    private static final ReleaseCameraHandler releaseCameraHandler = new ReleaseCameraHandler();
    private static final TransferCompleteHandler transferCompleteHandler = new TransferCompleteHandler();
    private static final ImageListTransferHandler imageListTransferHandler = new ImageListTransferHandler();
    private static final ConnectCheckHandler connectCheckHandler = new ConnectCheckHandler();
    private static final ForwardCameraHandler forwardCameraHandler = new ForwardCameraHandler();
    private static final ClearCameraHandler clearCameraHandler = new ClearCameraHandler();
    private static final JoinCameraHandler joinCameraHandler = new JoinCameraHandler();
    private static final ForwardCameraStateHandler forwardCameraStateHandler = new ForwardCameraStateHandler();
    private static final ConnectionNotifyHandler connectionNotifyHandler = new ConnectionNotifyHandler();
    private static final RelayMessageHandler relayMessageHandler = new RelayMessageHandler();
    /**
     * Each row has exactly eight cells, matching the col < 8 bound in getHandler.
     */
    public static final CommandHandler[] handlerRow0 = {startManualTransferHandler, imageListHandler, connectCheckHandler, imageListHandler, imageListHandler, imageListHandler, imageListHandler, imageListHandler};
    public static final CommandHandler[] handlerRow1 = {null, transferAllCompleteHandler, null, manualTransferAllHandler, stopPtpHandler, null, null, null};
    public static final CommandHandler[] handlerRow2 = {reconnectHandler, releaseCameraHandler, releaseCameraHandler, releaseCameraHandler, releaseCameraHandler, releaseCameraHandler, releaseCameraHandler, releaseCameraHandler};
    public static final CommandHandler[] handlerRow3 = {null, null, transferCompleteHandler, null, stopPtpHandler, connectCheckHandler, transferCompleteHandler, null};
    public static final CommandHandler[] handlerRow4 = {transferAllResultHandler, clearCameraStateHandler, null, null, null, null, null, null};
    public static final CommandHandler[] handlerRow5 = {transferAllResultHandler, manualTransferAllHandler, transferAllResultHandler, manualTransferAllHandler, transferAllResultHandler, transferAllResultHandler, transferAllResultHandler, transferAllResultHandler};
    public static final CommandHandler[] handlerRow6 = {null, resetStateHandler, connectCheckHandler, manualTransferAllHandler, stopPtpHandler, connectCheckHandler, connectCheckHandler, stopPtpHandler};
    public static final CommandHandler[] handlerRow7 = {stopPtpHandler, forwardPtpHandler, forwardPtpHandler, forwardPtpHandler, null, forwardPtpHandler, forwardPtpHandler, stopPtpHandler};
    public static final CommandHandler[] handlerRow8 = {null, null, null, null, resetHandler, resetHandler, resetHandler, resetHandler};
    public static final CommandHandler[] handlerRow9 = {joinCameraHandler, joinCameraHandler, forwardCameraHandler, joinCameraHandler, clearCameraHandler, forwardCameraHandler, null, joinCameraHandler};
    public static final CommandHandler[] handlerRow10 = {null, forwardCameraStateHandler, forwardCameraStateHandler, forwardCameraStateHandler, forwardCameraStateHandler, forwardCameraStateHandler, forwardCameraStateHandler, null};
    public static final CommandHandler[] handlerRow11 = {relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, forwardCameraStateHandler};
    public static final CommandHandler[] handlerRow12 = {null, null, null, null, null, null, null, connectionNotifyHandler};
    public static final CommandHandler[] handlerRow13 = {null, null, null, null, null, null, null, null};
    public static final CommandHandler[] handlerRow14 = {null, null, null, null, null, null, null, null};
    public static final CommandHandler[] handlerRow15 = {null, null, null, null, null, null, null, null};
    public static final CommandHandler[] handlerRow16 = {null, null, null, null, null, null, null, null};
    public static final CommandHandler[] handlerRow17 = {forwardCameraStateHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler, relayMessageHandler};
    public static final CommandHandler[] handlerRow18 = {forwardCameraStateHandler, null, null, null, null, null, null, null};
    /**
     * A grid position equals the value stored in msgIdTable. Positions 0 to 12 hold handlerRow0 to
     * handlerRow12, and position 13 holds handlerRow18. So 0x00040012, the only ID mapped to 13,
     * reaches handlerRow18: column 0 gives forwardCameraStateHandler and the other columns give
     * null.
     */
    public static final CommandHandler[][] handlerGrid = {
            handlerRow0, handlerRow1, handlerRow2, handlerRow3, handlerRow4, handlerRow5, handlerRow6, handlerRow7, handlerRow8, handlerRow9, handlerRow10, handlerRow11, handlerRow12, handlerRow18
    };

    /**
     * Example: findMsgIndex(0x0004000E) gives 11; column 7 then returns forwardCameraStateHandler
     * and columns 0 to 6 return relayMessageHandler. The row must be -1 or 0 to 13, and the column
     * non-negative, because only row -1 and col >= 8 are screened before indexing.
     */
    public static CommandHandler getHandler(int row, int col) {
        // -1 is the not-found result of findMsgIndex.
        if (-1 != row) {
            CommandHandler[] handlers = handlerGrid[row];
            if (col < 8) {
                return handlers[col];
            }
        }
        return null;
    }

    /**
     * Linear scan of msgIdTable with no early exit, so if an ID were listed twice the last pair
     * would win. An ID not in the table returns -1, which getHandler turns into null.
     */
    public static int findMsgIndex(int msgId) {
        int index = -1;
        for (int[] pair : msgIdTable) {
            if (pair[0] == msgId) {
                index = pair[1];
            }
        }
        return index;
    }
}
