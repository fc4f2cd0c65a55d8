/*
 * Fixed integer identifiers for raw resources, grouped in a nested class so that each can be
 * referred to by name.
 */
package com.belvelia.snapbridge.resources;

public final class AppResources {

    /**
     * The values run in sequence, each one greater than the one before it, and code that uses them
     * depends only on the names. Any added entry therefore needs a value of its own that no other
     * entry already uses.
     */
    public static final class RawIds {
        public static final int pairing_mv01_km170_en = 2131492864;
        public static final int pairing_mv01_km170_jp = 2131492865;
        public static final int pairing_mv01_km170_xx = 2131492866;
        public static final int pairing_mv01_km360 = 2131492867;
        public static final int pairing_mv02_km170_android = 2131492868;
        public static final int sample001 = 2131492869;
        public static final int sample002 = 2131492870;
        public static final int sample003 = 2131492871;
        public static final int sample004 = 2131492872;
        public static final int sample005 = 2131492873;
        public static final int sample006 = 2131492874;
        public static final int sample007 = 2131492875;
        public static final int sample008 = 2131492876;
        public static final int sample009 = 2131492877;
        public static final int sample010 = 2131492878;
        public static final int sample011 = 2131492879;
    }
}
