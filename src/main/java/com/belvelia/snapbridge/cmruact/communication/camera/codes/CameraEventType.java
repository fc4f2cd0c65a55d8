package com.belvelia.snapbridge.cmruact.communication.camera.codes;

/**
 * Camera response and notification event types.
 * 
 */
public enum CameraEventType {
        
    /** CONNECT. */
    NKL_RES_CONNECT,
    /** DISCONNECT. */
    NKL_RES_DISCONNECT,
    /** INIT. */
    NKL_RES_INIT,
    /** OPEN_SESSION. */
    NKL_RES_OPEN_SESSION,
    /** CLOSE_SESSION. */
    NKL_RES_CLOSE_SESSION,
    /** CHANGE_CAMERA_MODE. */
    NKL_RES_CHANGE_CAMERA_MODE,
    /** GET_DSC_INFO. */
    NKL_RES_GET_DSC_INFO,
    /** START_LIVE_VIEW. */
    NKL_RES_START_LIVE_VIEW,
    /** END_LIVE_VIEW. */
    NKL_RES_END_LIVE_VIEW,
    /** EXECUTE_RELEASE. */
    NKL_RES_EXECUTE_RELEASE,
    /** CHANGE_AF_AREA. */
    NKL_RES_CHANGE_AF_AREA,    // 10
    /** CHANGE_AF_MODE. */
    NKL_RES_CHANGE_AF_MODE,
    /** CHANGE_ZOOM_RATIO. */
    NKL_RES_CHANGE_ZOOM_RATIO,
    /** GET_SLOT_LIST. */
    NKL_RES_GET_SLOT_LIST,
    /** GET_OBJECT_INFO. */
    NKL_RES_GET_OBJECT_INFO,
    /** GET_THUMBNAIL. */
    NKL_RES_GET_THUMBNAIL,
    /** GET_IMAGE. */
    NKL_RES_GET_IMAGE,
    /** GET_DSC_CONDITION. */
    NKL_RES_GET_DSC_CONDITION,
    /** GET_WMA_INFO. */
    NKL_RES_GET_WMA_INFO,
    /** SET_WMA_INFO. */
    NKL_RES_SET_WMA_INFO,
    /** GET_TRANSFER_LIST. */
    NKL_RES_GET_TRANSFER_LIST,    // 20
    /** GET_IMAGE_LIST. */
    NKL_RES_GET_IMAGE_LIST,
    /** GET_DIRECTORY_LIST. */
    NKL_RES_GET_DIRECTORY_LIST,
    /** RES_GET_NUM_OBJECT. */
    NKL_RES_GET_NUM_OBJECT,
    /** CANCEL_RESERVED_IMAGE_TRANSFER. */
    NKL_RES_CANCEL_RESERVED_IMAGE_TRANSFER,
    /** START_TRANSFER. */
    NKL_RES_START_TRANSFER,
    /** END_TRANSFER. */
    NKL_RES_END_TRANSFER,
    /** Disconnect. */
    NKL_NOTIFY_DISCONNECT,
    /** External DC In. */
    NKL_NOTIFY_EXTERNAL_DC_IN,
    /** Battery Remaining. */
    NKL_NOTIFY_BATTERY_REMAINING,
    /** Exceed Temperature. */
    NKL_NOTIFY_EXCEED_TEMPERATURE,    // 30
    /** LiveView status change. */
    NKL_NOTIFY_LIVE_VIEW_STATUS,
    /** Add Object. */
    NKL_NOTIFY_ADD_OBJECT,
    /** Save ImageTransfer. */
    NKL_NOTIFY_SAVE_IMAGE_TRANSFER,
    /** Complete ImageTransfer. */
    NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER,
    /**
     * Ordinal 35, counting NKL_RES_CONNECT as 0. The constants carry no explicit codes, so their
     * position is their identity, as the // 10 to // 40 markers count. Inserting or moving one
     * shifts every later ordinal.
     */
    NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE,
    /** Start Transfer. */
    NOTIFY_START_TRANSFER,
    /** End Transfer. */
    NOTIFY_END_TRANSFER,
    /**
     * Ordinal 38. The two transfer notifications just above sit at 36 and 37, and
     * NKL_RES_CHECK_RELEASE_MODE below lands on 40.
     */
    NKL_NOTIFY_STORE_REMOVED,
    /** LiveView power off. */
    NKL_NOTIFY_LIVE_VIEW_POWER_OFF,
    /** release mode. */
    NKL_RES_CHECK_RELEASE_MODE,    // 40
    /** terminate capture. */
    NKL_RES_TERMINATE_CAPTURE,
    /** send direct PTP command. */
    NKL_RES_DIRECT_PTP_COMMAND,
    /** direct event data received. */
    NKL_NOTIFY_DIRECT_EVNET_DATA,
}
