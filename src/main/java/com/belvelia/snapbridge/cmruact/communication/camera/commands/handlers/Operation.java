/*
 * Enumerates the camera operations and binds each one to the DispatchTable that resolves its
 * handlers by row and command state. Each constant creates its own table instance when the enum
 * class initializes. ResultCodeUtils.runPropertyHandler reaches that table through a command's
 * commandCode.handler field before asking it for a handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

public enum Operation {
    NKL_INIT(new InitDispatchTable()),
    NKL_OPEN_SESSION(new OpenSessionDispatchTable()),
    NKL_CLOSE_SESSION(new HandlerMapTheta()),
    NKL_CHANGE_CAMERA_MODE(new CommandTableD()),
    NKL_GET_DSC_INFO(new ExposureTable()),
    NKL_START_LIVE_VIEW(new StateTableThree()),
    NKL_END_LIVE_VIEW(new HandlerMapLambda()),
    NKL_EXECUTE_RELEASE(new HandlerMapNu()),
    NKL_START_BULB(new StateTableTwo()),
    NKL_END_BULB(new HandlerMapKappa()),
    NKL_CHANGE_AF_AREA(new CommandTableB()),
    NKL_CHANGE_AF_MODE(new CommandTableC()),
    NKL_CHANGE_ZOOM_RATIO(new CommandTableE()),
    NKL_GET_SLOT_LIST(new SlotListDispatchTable()),
    NKL_GET_OBJECT_INFO(new StatusTable()),
    NKL_GET_THUMBNAIL(new ThumbnailDispatchTable()),
    NKL_GET_IMAGE(new ImageTable()),
    NKL_GET_DSC_CONDITION(new ShutterTable()),
    NKL_GET_WMA_INFO(new WmaInfoDispatchTable()),
    NKL_SET_WMA_INFO(new StateTableOne()),
    NKL_GET_TRANSFER_LIST(new TransferListDispatchTable()),
    NKL_START_SELECT_IMAGE_TRANSFER(new StateTableSix()),
    NKL_CANCEL_RESERVED_IMAGE_TRANSFER(new CommandTableA()),
    NKL_START_RESERVED_IMAGE_TRANSFER(new StateTableFour()),
    NKL_GET_IMAGE_LIST(new FocusTable()),
    NKL_GET_DIRECTORY_LIST(new HandlerMapXi()),
    NKL_GET_NUM_OBJECT(new ConnectionTable()),
    NKL_START_TRANSFER(new StateTableSeven()),
    NKL_END_TRANSFER(new HandlerMapMu()),
    NKL_CHECK_RELEASE_MODE(new HandlerMapEta()),
    NKL_TERMINATE_CAPTURE(new StateTableEight()),
    NKL_CHECK_DEVICE_INFO(new CommandTableF()),
    NKL_GET_LIVE_VIEW_IMAGE(new MovieTable()),
    NKL_GET_LIVE_VIEW_IMAGE_AND_CHECK_FOCUS(new LiveViewTable()),
    NKL_CHECK_EVENT(new HandlerMapAlpha()),
    NKL_CHECK_OFF_LIVE_VIEW_EVENT(new HandlerMapDelta()),
    NKL_CHECK_LIVE_VIEW_EVENT(new HandlerMapBeta()),
    NKL_ISSUE_DIRECT_PTP_COMMAND(new HandlerMapIota()),
    NKL_CONNECT_OUT(new ConnectOutTable()),
    NKL_CHECK_RELEASE_EVENT(new HandlerMapZeta()),
    NKL_CHECK_OFF_LIVE_VIEW_RELEASE_EVENT(new HandlerMapEpsilon()),
    NKL_CHECK_LIVE_VIEW_RELEASE_EVENT(new HandlerMapGamma()),
    NKL_GET_IMAGE_LSS_NOT_SUPPORT(new ZoomTable()),
    NKL_START_SELECT_IMAGE_TRANSFER_LSS_NOT_SUPPORT(new StateTableFive());

    /**
     * For InitDispatchTable, OpenSessionDispatchTable and the other array-backed tables in this
     * package, the arrays are static, so the instance stored here carries no state of its own.
     */
    public final DispatchTable handler;

    /**
     * Runs once per constant, in declaration order, during enum class initialization. Creating
     * each table instance also triggers that table class's static initializer the first time the
     * class is used.
     */
    Operation(DispatchTable dispatchTable) {
        handler = dispatchTable;
    }
}
