/*
 * Static two-step lookup from message ID to CommandHandler: mapMessageType picks a row from 0 to
 * 8, and getHandler picks one of four columns in handlerTable. Unknown IDs, columns of 4 or more
 * and null cells all resolve to null.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class ResponseTable {
    /**
     * These fields must stay above the rows, which read them during static initialization in text
     * order.
     */
    private static final CameraEventForwardHandler cameraEventForwardHandler = new CameraEventForwardHandler();
    private static final ReturnThreeResultHandler returnThreeResultHandler = new ReturnThreeResultHandler();
    private static final StateEventHandler stateEventHandler = new StateEventHandler();
    private static final OutOfSpaceHandler outOfSpaceHandler = new OutOfSpaceHandler();
    private static final ForwardEventHandler forwardEventHandler = new ForwardEventHandler();
    private static final ForwardMessageHandler forwardMessageHandler = new ForwardMessageHandler();
    private static final ForwardEventStopHandler forwardEventStopHandler = new ForwardEventStopHandler();
    private static final IgnoreHandler ignoreHandler = new IgnoreHandler();
    private static final NisResponseHandler nisResponseHandler = new NisResponseHandler();
    private static final TransferResultHandler transferResultHandler = new TransferResultHandler();
    public static final CommandHandler[] handlerRow0 = {
            cameraEventForwardHandler, null, null, returnThreeResultHandler
    };
    public static final CommandHandler[] handlerRow1 = {
            null, stateEventHandler, stateEventHandler, null
    };
    public static final CommandHandler[] handlerRow2 = {
            null, outOfSpaceHandler, outOfSpaceHandler, null
    };
    public static final CommandHandler[] handlerRow3 = {
            null, forwardEventHandler, forwardEventHandler, null
    };
    public static final CommandHandler[] handlerRow4 = {
            null, null, outOfSpaceHandler, null
    };
    /**
     * Row 5 is the only row with a handler in every column.
     */
    public static final CommandHandler[] handlerRow5 = {
            forwardMessageHandler, forwardEventStopHandler, ignoreHandler, ignoreHandler
    };
    /**
     * Rows 6 to 8 answer only column 3; rows 1 to 4 leave column 3 null.
     */
    public static final CommandHandler[] handlerRow6 = {
            null, null, null, stateEventHandler
    };
    public static final CommandHandler[] handlerRow7 = {
            null, null, null, nisResponseHandler
    };
    public static final CommandHandler[] handlerRow8 = {
            null, null, null, transferResultHandler
    };
    public static final CommandHandler[][] handlerTable = {
            handlerRow0, handlerRow1, handlerRow2, handlerRow3, handlerRow4, handlerRow5, handlerRow6, handlerRow7, handlerRow8
    };

    /**
     * index1 must be -1 or 0 to 8, and index2 non-negative, because only -1 and index2 >= 4 are
     * screened before indexing.
     */
    public static CommandHandler getHandler(int index1, int index2) {
        if (-1 != index1) {
            CommandHandler[] handlers = handlerTable[index1];
            if (index2 < 4) {
                return handlers[index2];
            }
        }
        return null;
    }

    /**
     * Example: android.R.id.icon gives row 6, where only column 3 returns stateEventHandler.
     * 0x0202000D gives row 8, with transferResultHandler at column 3, while its neighbours
     * 0x0202000C and 0x0202000E give row 7, with nisResponseHandler.
     */
    public static int mapMessageType(int msgId) {
        switch (msgId) {
            // Thirteen android.R.id constants share row 6; android.R.id.checkbox alone goes to row
            // 1.
            case android.R.id.message:
            case android.R.id.progress:
            case android.R.id.input:
            case android.R.id.selectedIcon:
            case android.R.id.edit:
            case android.R.id.icon:
            case android.R.id.primary:
            case android.R.id.empty:
            case android.R.id.secondaryProgress:
            case android.R.id.icon2:
            case android.R.id.list:
            case android.R.id.hint:
            case android.R.id.icon1:
                return 6;
            case android.R.id.checkbox:
                return 1;

            case 131073:
                return 0;
            case 0x00020002:
                return 3;
            // 0x00020003 to 0x0002000F form a contiguous run mapped to row 5.
            case 0x00020003:
            case 0x00020004:
            case 0x00020005:
            case 0x00020006:
            case 0x00020007:
            case 0x00020008:
            case 0x00020009:
            case 0x0002000A:
            case 0x0002000B:
            case 0x0002000C:
            case 0x0002000D:
            case 0x0002000E:
            case 0x0002000F:
                return 5;
            case 0x02020001:
                return 2;
            case 0x02020002:
                return 4;
            case 0x02020003:
            case 0x02020004:
            case 0x02020005:
            case 0x02020006:
            case 0x02020007:
            case 0x02020008:
            case 0x02020009:
            case 0x0202000A:
            case 0x0202000B:
            case 0x0202000C:
            case 0x0202000E:
            case 0x0202000F:
                return 7;
            // 0x0202000D is split out of the 0x02020003 to 0x0202000F run, which otherwise maps to
            // row 7.
            case 0x0202000D:
                return 8;
        }
        // Unlisted IDs, such as 0x02020010, return -1, which getHandler turns into null.
        return -1;
    }
}
