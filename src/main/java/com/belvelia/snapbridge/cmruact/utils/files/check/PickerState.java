package com.belvelia.snapbridge.cmruact.utils.files.check;

/**
 * Results of a StorageCheck. DialogDispatcher shows one dialog for each value but OK.
 */
public final class PickerState {
    public static final int OK = 0;
    public static final int NO_WRITE_PERMISSION = 1;
    public static final int LOW_STORAGE = 2;
    public static final int TOO_MANY_FILES = 3;
    public static final int UNSUPPORTED_FILE_TYPE = 4;

    private PickerState() {
    }
}
