/*
 * Shares one jniLsSec object and a set of fixed-size static buffers across the whole process.
 * loadContext has the object fill the buffers in place, and saveContext passes them back with the
 * first flag element. Both calls pass false as the last argument. Every caller shares the same
 * arrays, with no synchronization.
 */
package com.belvelia.snapbridge.cmruact.security;

import com.belvelia.LsSec.jniLsSec;

/*  This class is a wrapper of jniLsSec class
    Provides a simple Input/Output for SecurityContext data
*/
public final class SecurityContext {

    private static jniLsSec lsSec = new jniLsSec();
    private static SecurityContext instance = new SecurityContext();

    private static byte[] cipherIv = new byte[8];
    private static byte[] cipherKey = new byte[8];
    private static byte[] salt = new byte[8];
    private static byte[] contextBlock = new byte[40];
    private static long[] lval = new long[18];
    private static long[] table = new long[1024];
    private static int[] flag = new int[1];

    private SecurityContext() {
    }

    public static jniLsSec getLsSec() {
        return lsSec;
    }

    public static void loadContext() {

        lsSec.GetContextData(cipherIv, cipherKey, salt, contextBlock, lval, table, flag, false);
    }

    public static void saveContext() {

        lsSec.SetContextData(cipherIv, cipherKey, salt, contextBlock, lval, table, flag[0], false);
    }
}
