/*
 * Holds a fixed 44-entry lookup table for one group of camera operations: each position has an int
 * flag in flags and an Operation, or null, in commands at the same index. A flag of 0 always lines
 * up with a null entry (positions 0, 6 to 10, 12 to 14, 38 and 40), while a 1 usually names an
 * operation. OperationTable places both arrays at row 3 of its tables, so a position here is the
 * second index of its lookups.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.tables;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class CommandTable {

    // Same positions as commands; a 1 is not always paired with a non-null entry.
    public static final int[] flags = {
            0 , 1 , 1 , 1 , 1 , 1 , 0 , 0 , 0 , 0 , 0 , 1 , 0 , 0 , 0 , 1
            , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1 , 1
            , 1 , 1 , 1 , 1 , 1 , 1 , 0 , 1 , 0 , 1 , 1 , 1
    };

    /**
     * Position is the lookup offset: for example offset 11 gives NKL_EXECUTE_RELEASE with flag 1,
     * and offset 23 gives null even though its flag is 1, as do offsets 30, 31, 34 and 43. Both
     * arrays must keep the same length of 44 and stay aligned, since a lookup uses one offset for
     * both; inserting an entry in one and not the other shifts every later pairing.
     */
    public static final Operation[] commands = {
            null                                                , Operation.NKL_OPEN_SESSION                          ,
            Operation.NKL_CLOSE_SESSION                           , Operation.NKL_CHANGE_CAMERA_MODE                    ,
            Operation.NKL_GET_DSC_INFO                            , Operation.NKL_START_LIVE_VIEW                       ,
            null                                                , null                                                ,
            null                                                    , null                                                ,
            null                                                    , Operation.NKL_EXECUTE_RELEASE                       ,
            null                                                    , null                                                ,
            null                                                    , Operation.NKL_GET_SLOT_LIST                         ,

            Operation.NKL_GET_OBJECT_INFO                         , Operation.NKL_GET_THUMBNAIL                         ,
            Operation.NKL_GET_IMAGE                               , Operation.NKL_GET_DSC_CONDITION                     ,
            Operation.NKL_GET_WMA_INFO                            , Operation.NKL_SET_WMA_INFO                          ,
            Operation.NKL_GET_TRANSFER_LIST                       , null                                                    ,
            Operation.NKL_START_SELECT_IMAGE_TRANSFER             , Operation.NKL_CANCEL_RESERVED_IMAGE_TRANSFER        ,
            Operation.NKL_START_RESERVED_IMAGE_TRANSFER           , Operation.NKL_GET_IMAGE_LIST                        ,
            Operation.NKL_GET_DIRECTORY_LIST                      , Operation.NKL_GET_NUM_OBJECT                        ,
            null                                                    , null                                                    ,
            Operation.NKL_START_TRANSFER                          , Operation.NKL_END_TRANSFER                          ,
            null                                                    , Operation.NKL_CHECK_RELEASE_MODE                    ,

            Operation.NKL_TERMINATE_CAPTURE                       , Operation.NKL_CHECK_DEVICE_INFO                     ,
            null                                                    , Operation.NKL_CHECK_EVENT                           ,
            null                                                    , Operation.NKL_ISSUE_DIRECT_PTP_COMMAND              ,
            Operation.NKL_CONNECT_OUT                           ,
            null
    };
}
