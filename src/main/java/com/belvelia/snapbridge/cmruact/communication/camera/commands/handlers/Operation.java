package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

/**
 * Each operation owns one dispatch table, built once when the enum class initialises and shared by
 * every use of that constant. A table constructor that throws makes the whole enum fail to
 * initialise.
 */
public enum Operation {
    NKL_INIT(new InitDispatchTable()),
    NKL_OPEN_SESSION(new OpenSessionDispatchTable()),
    NKL_CLOSE_SESSION(new CloseSessionDispatchTable()),
    NKL_CHANGE_CAMERA_MODE(new ChangeCameraModeDispatchTable()),
    NKL_GET_DSC_INFO(new ExposureTable()),
    NKL_START_LIVE_VIEW(new StartLiveViewDispatchTable()),
    NKL_END_LIVE_VIEW(new EndLiveViewDispatchTable()),
    NKL_EXECUTE_RELEASE(new ExecuteReleaseDispatchTable()),
    NKL_START_BULB(new StartBulbDispatchTable()),
    NKL_END_BULB(new EndBulbDispatchTable()),
    NKL_CHANGE_AF_AREA(new ChangeAfAreaDispatchTable()),
    NKL_CHANGE_AF_MODE(new ChangeAfModeDispatchTable()),
    NKL_CHANGE_ZOOM_RATIO(new ChangeZoomRatioDispatchTable()),
    NKL_GET_SLOT_LIST(new SlotListDispatchTable()),
    NKL_GET_OBJECT_INFO(new StatusTable()),
    NKL_GET_THUMBNAIL(new ThumbnailDispatchTable()),
    NKL_GET_IMAGE(new ImageTable()),
    NKL_GET_DSC_CONDITION(new ShutterTable()),
    NKL_GET_WMA_INFO(new WmaInfoDispatchTable()),
    NKL_SET_WMA_INFO(new SetWmaInfoDispatchTable()),
    NKL_GET_TRANSFER_LIST(new TransferListDispatchTable()),
    NKL_START_SELECT_IMAGE_TRANSFER(new StartSelectImageTransferDispatchTable()),
    NKL_CANCEL_RESERVED_IMAGE_TRANSFER(new CancelReservedImageTransferDispatchTable()),
    NKL_START_RESERVED_IMAGE_TRANSFER(new StartReservedImageTransferDispatchTable()),
    NKL_GET_IMAGE_LIST(new FocusTable()),
    NKL_GET_DIRECTORY_LIST(new DirectoryListDispatchTable()),
    NKL_GET_NUM_OBJECT(new ConnectionTable()),
    NKL_START_TRANSFER(new StartTransferDispatchTable()),
    NKL_END_TRANSFER(new EndTransferDispatchTable()),
    NKL_CHECK_RELEASE_MODE(new CheckReleaseModeDispatchTable()),
    NKL_TERMINATE_CAPTURE(new TerminateCaptureDispatchTable()),
    NKL_CHECK_DEVICE_INFO(new CheckDeviceInfoDispatchTable()),
    NKL_GET_LIVE_VIEW_IMAGE(new MovieTable()),
    NKL_GET_LIVE_VIEW_IMAGE_AND_CHECK_FOCUS(new LiveViewTable()),
    NKL_CHECK_EVENT(new CheckEventDispatchTable()),
    NKL_CHECK_OFF_LIVE_VIEW_EVENT(new CheckOffLiveViewEventDispatchTable()),
    NKL_CHECK_LIVE_VIEW_EVENT(new CheckLiveViewEventDispatchTable()),
    NKL_ISSUE_DIRECT_PTP_COMMAND(new DirectPtpCommandDispatchTable()),
    NKL_CONNECT_OUT(new ConnectOutTable()),
    NKL_CHECK_RELEASE_EVENT(new CheckReleaseEventDispatchTable()),
    NKL_CHECK_OFF_LIVE_VIEW_RELEASE_EVENT(new CheckOffLiveViewReleaseEventDispatchTable()),
    NKL_CHECK_LIVE_VIEW_RELEASE_EVENT(new CheckLiveViewReleaseEventDispatchTable()),
    NKL_GET_IMAGE_LSS_NOT_SUPPORT(new ImageLssNotSupportTable()),
    NKL_START_SELECT_IMAGE_TRANSFER_LSS_NOT_SUPPORT(new StartSelectImageTransferLssNotSupportDispatchTable());

    /**
     * This is never null for the constants listed, since each one passes a newly built table.
     */
    public final DispatchTable handler;

    Operation(DispatchTable dispatchTable) {
        handler = dispatchTable;
    }
}
