package com.belvelia.snapbridge.cmruact.util.exif;

import com.belvelia.snapbridge.cmruact.util.DebugLog;

final class TiffFormatSize {
    public static short formatByteSize(short format) {
        int size = -1;

        // check TIFF definition
        switch (format) {
            case 1:// unsigned byte
            case 2:// ascii
            case 6:// signed byte
            case 7:// undefined
                size = 1; break;
            case 3:// unsigned short
            case 8:// signed short
                size = 2; break;
            case 4:// unsigned long
            case 9:// signed long
            case 11:// float
                size = 4; break;
            case 5:// unsigned rational
            case 10:// signed rational
            case 12:// double
                size = 8; break;
            default:
                DebugLog.logError("hoge", "aaa");
                break;
        }
        return (short) size;
    }
}
