/*
 * Implements EventTable3 as a static two-step lookup. getEventIdIndex maps a message ID to a row
 * from 0 to 25, and getHandler returns the EventHandler at that row and a column from 0 to 14 of
 * handlerGrid. Rows 0, 3, 5, 7, 9, 11, 13, 15, 16, 18, 20, 22 and 24 put their own handler in
 * column 0 and the shared busyReplyHandler in every other column; row 2 is a variant of this
 * shape. The remaining rows are null except for one or two specific columns. One instance of each
 * handler serves every cell that names it.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class OperationTable implements EventTable3 {
    /**
     * These fields must stay above the rows, because static fields initialize in text order and a
     * row built first would hold null.
     */
    private static final EventHandler nisUploadImageRequest = new NisUploadImageRequest();
    private static final EventHandler uploadImageHandler = new UploadImageHandler();
    private static final EventHandler nisUploadCancelRequest = new NisUploadCancelRequest();
    private static final EventHandler uploadCancelHandler = new UploadCancelHandler();
    private static final EventHandler nisSignUpClmRequest = new NisSignUpClmRequest();
    private static final EventHandler clmSignUpHandler = new ClmSignUpHandler();
    private static final EventHandler nisSignUpExistingNisRequest = new NisSignUpExistingNisRequest();
    private static final EventHandler clmSignUpExistingHandler = new ClmSignUpExistingHandler();
    private static final EventHandler nisGetCountryMasterRequest = new NisGetCountryMasterRequest();
    private static final EventHandler countryMasterResponseHandler = new CountryMasterResponseHandler();
    private static final EventHandler nisGetTermsOfServiceRequest = new NisGetTermsOfServiceRequest();
    private static final EventHandler termsOfServiceHandler = new TermsOfServiceHandler();
    private static final EventHandler agreeTermsOfServiceAction = new AgreeTermsOfServiceAction();
    private static final EventHandler termsOfServiceResponseHandler = new TermsOfServiceResponseHandler();
    private static final EventHandler nisConfirmNisRequest = new NisConfirmNisRequest();
    private static final EventHandler existingNisResponseHandler = new ExistingNisResponseHandler();
    private static final EventHandler nisSignInAccessTokenRequest = new NisSignInAccessTokenRequest();
    private static final EventHandler clmSignInTokenHandler = new ClmSignInTokenHandler();
    private static final EventHandler nisSignInClmRequest = new NisSignInClmRequest();
    private static final EventHandler clmSignInHandler = new ClmSignInHandler();
    private static final EventHandler nisRegistProductRequest = new NisRegistProductRequest();
    private static final EventHandler productRegistHandler = new ProductRegistHandler();
    private static final EventHandler nisGetFirmwareInfoRequest = new NisGetFirmwareInfoRequest();
    private static final EventHandler latestFirmwareInfoHandler = new LatestFirmwareInfoHandler();
    private static final EventHandler nisCheckPasswordRequest = new NisCheckPasswordRequest();
    private static final EventHandler passwordCheckResponseHandler = new PasswordCheckResponseHandler();
    private static final EventHandler nisConfirmClmRequest = new NisConfirmClmRequest();
    private static final EventHandler existingClmResponseHandler = new ExistingClmResponseHandler();
    /**
     * This single instance fills most cells of every row that has a column-0 handler.
     */
    private static final EventHandler busyReplyHandler = new BusyReplyHandler();
    /**
     * Row 0 is reached by message 131073: column 0 takes the event and any other column gets
     * busyReplyHandler. Rows 3, 5, 7, 9, 11, 13, 15, 16, 18, 20, 22 and 24 follow the same shape
     * with their own column-0 handler.
     */
    public static final EventHandler[] handlerRow0 = {
            nisUploadImageRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Row 1 is reached by android.R.id.checkbox. Only columns 1 and 2 have handlers, and any other
     * column yields null from getHandler.
     */
    public static final EventHandler[] handlerRow1 = {
            null, uploadImageHandler, uploadCancelHandler, null, null, null, null, null, null, null, null,
            null, null, null, null
    };
    /**
     * Row 2, reached by 131074, differs from the other column-0 rows. Columns 0 and 1 both hold
     * nisUploadCancelRequest and column 2 is null, so busyReplyHandler starts at column 3.
     */
    public static final EventHandler[] handlerRow2 = {
            nisUploadCancelRequest, nisUploadCancelRequest, null, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow3 = {
            nisSignUpClmRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Row 4 has handlers in columns 3 and 4; clmSignUpExistingHandler also appears alone in row 6,
     * at the same column 4.
     */
    public static final EventHandler[] handlerRow4 = {
            null, null, null, clmSignUpHandler, clmSignUpExistingHandler, null, null, null, null, null,
            null, null, null, null, null
    };
    public static final EventHandler[] handlerRow5 = {
            nisSignUpExistingNisRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow6 = {
            null, null, null, null, clmSignUpExistingHandler, null, null, null, null, null, null,
            null, null, null, null
    };
    public static final EventHandler[] handlerRow7 = {
            nisGetCountryMasterRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Rows 8, 10, 12, 14, 19, 21, 23 and 25 each hold one handler, in columns 5, 6, 7, 8, 11, 12,
     * 13 and 14 respectively; row 17 covers columns 9 and 10.
     */
    public static final EventHandler[] handlerRow8 = {
            null, null, null, null, null, countryMasterResponseHandler, null, null, null, null, null,
            null, null, null, null
    };
    public static final EventHandler[] handlerRow9 = {
            nisGetTermsOfServiceRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow10 = {
            null, null, null, null, null, null, termsOfServiceHandler, null, null, null, null,
            null, null, null, null
    };
    public static final EventHandler[] handlerRow11 = {
            agreeTermsOfServiceAction, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow12 = {
            null, null, null, null, null, null, null, termsOfServiceResponseHandler, null, null, null,
            null, null, null, null
    };
    public static final EventHandler[] handlerRow13 = {
            nisConfirmNisRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow14 = {
            null, null, null, null, null, null, null, null, existingNisResponseHandler, null, null,
            null, null, null, null
    };
    public static final EventHandler[] handlerRow15 = {
            nisSignInAccessTokenRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Rows 15 and 16 are adjacent column-0 rows; the alternation with single-handler rows resumes
     * at row 17.
     */
    public static final EventHandler[] handlerRow16 = {
            nisSignInClmRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Row 17, reached by android.R.id.list, splits columns 9 and 10 between two sign-in handlers.
     */
    public static final EventHandler[] handlerRow17 = {
            null, null, null, null, null, null, null, null, null, clmSignInTokenHandler, clmSignInHandler, null,
            null, null, null
    };
    public static final EventHandler[] handlerRow18 = {
            nisRegistProductRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow19 = {
            null, null, null, null, null, null, null, null, null, null, null, productRegistHandler,
            null, null, null
    };
    /**
     * Example: getHandler(20, 5) returns busyReplyHandler, while getHandler(21, 12) returns
     * latestFirmwareInfoHandler.
     */
    public static final EventHandler[] handlerRow20 = {
            nisGetFirmwareInfoRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow21 = {
            null, null, null, null, null, null, null, null, null, null, null, null, latestFirmwareInfoHandler,
            null, null
    };
    public static final EventHandler[] handlerRow22 = {
            nisCheckPasswordRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    public static final EventHandler[] handlerRow23 = {
            null, null, null, null, null, null, null, null, null, null, null, null, null, passwordCheckResponseHandler, null
    };
    public static final EventHandler[] handlerRow24 = {
            nisConfirmClmRequest, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler,
            busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler, busyReplyHandler
    };
    /**
     * Row 25, the last one, is reached by android.R.id.secondaryProgress and answers only column
     * 14, the highest column getHandler accepts.
     */
    public static final EventHandler[] handlerRow25 = {
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, existingClmResponseHandler
    };
    /**
     * A row's position in this array is the index getEventIdIndex returns, so reordering rows here
     * silently remaps every message ID.
     */
    public static final EventHandler[][] handlerGrid = {
            handlerRow0, handlerRow1, handlerRow2, handlerRow3, handlerRow4, handlerRow5,
            handlerRow6, handlerRow7, handlerRow8, handlerRow9, handlerRow10, handlerRow11,
            handlerRow12, handlerRow13, handlerRow14, handlerRow15, handlerRow16, handlerRow17,
            handlerRow18, handlerRow19, handlerRow20, handlerRow21, handlerRow22, handlerRow23,
            handlerRow24, handlerRow25
    };

    /**
     * Maps IDs to rows 0 to 25, mixing android.R.id constants with int literals from 131073
     * upward. 131085 has no case, and any unlisted ID returns -1. Case order does not matter, but
     * adding a case whose int value equals an existing label, whether literal or android.R.id,
     * fails to compile.
     */
    @Override
    public final int getEventIdIndex(int msgId) {
        // Literal IDs lead to the rows with a column-0 handler (row 2 included), and android.R.id
        // constants lead to the single-handler rows.
        switch (msgId) {
            case android.R.id.checkbox:
                return 1;
            case 131073:
                return 0;

            case 131074:
                return 2;
            case 131075:
                return 3;
            case android.R.id.edit:
                return 4;
            case 131076:
                return 5;
            case android.R.id.empty:
                return 6;
            case 131077:
                return 7;
            case android.R.id.hint:
                return 8;
            case 131078:
                return 9;
            // Example: 131079 gives row 11, so getHandler(11, 0) returns agreeTermsOfServiceAction
            // and getHandler(11, 3) returns busyReplyHandler.
            case 131079:
                return 11;
            case 131080:
                return 13;
            case 131081:
                return 15;
            case 131082:
                return 16;
            case 131083:
                return 18;
            case 131084:
                return 20;
            case 131086:
                return 22;
            case 131087:
                return 24;
            case android.R.id.icon:
                return 10;
            case android.R.id.icon1:
                return 12;
            case android.R.id.icon2:
                return 14;
            case android.R.id.list:
                return 17;
            case android.R.id.message:
                return 19;
            case android.R.id.primary:
                return 21;
            case android.R.id.selectedIcon:
                return 23;
            case android.R.id.secondaryProgress:
                return 25;
        }
        // -1 is the value getHandler treats as no row, so unknown IDs resolve to null rather than
        // throwing.
        return -1;
    }

    /**
     * Returns null alike for row -1, for a column of 15 or more and for a null cell. Callers must
     * pass a row from getEventIdIndex and a non-negative column, since nothing else is screened
     * before indexing.
     */
    @Override
    public final EventHandler getHandler(int row, int col) {
        if (-1 != row) {
            EventHandler[] handlers = handlerGrid[row];
            // The bound of 15 matches the length of every row.
            if (col < 15) {
                return handlers[col];
            }
        }
        return null;
    }
}
