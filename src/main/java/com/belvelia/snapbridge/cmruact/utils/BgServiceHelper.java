/*
 * Eagerly created singleton whose only behaviour is returning that one instance.
 */
package com.belvelia.snapbridge.cmruact.utils;

public final class BgServiceHelper {

    private static BgServiceHelper instance = new BgServiceHelper();
    private String tag = "BGServiceHelper";

    private BgServiceHelper() {
    }

    public static BgServiceHelper getInstance() {
        return instance;
    }
}
