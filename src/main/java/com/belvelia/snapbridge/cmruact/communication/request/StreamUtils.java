/*
 * Helpers for the request code: readStream collects a UTF-8 body, and parseFlag and parseIntValue
 * convert element text, throwing on anything they cannot convert.
 */
package com.belvelia.snapbridge.cmruact.communication.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils
{
    public static String readStream(InputStream stream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder responseBody = new StringBuilder();
        char[] charBuf = new char[1024];

        try {
        // read returns -1 at end of stream, which ends the loop. The reader is closed there and
        // again in finally, and closing a BufferedReader twice has no further effect.
        while(true) {
            int result = reader.read(charBuf);
            if(result > 0) {
                responseBody.append(charBuf, 0, result);
            } else {
                reader.close();
                break;
            }
        }
        } finally {
            reader.close();
        }

        return responseBody.toString();
    }

    public static boolean parseFlag(String value)
    {
        if(value == null)
            throw new IllegalArgumentException("value is null");

        // Accepts exactly 0 or 1; surrounding whitespace or any other text throws
        // IllegalArgumentException.
        switch(value) {
            case "0":
                return false;
            case "1":
                return true;
        }

        throw new IllegalArgumentException("value is not '0' or '1'");
    }

    public static int parseIntValue(String value)
    {
        // A null value throws NumberFormatException, the same type Integer.parseInt throws for
        // unparsable text, so callers can catch one type.
        if(value == null)
            throw new NumberFormatException("value is null");

        return Integer.parseInt(value);
    }
}
