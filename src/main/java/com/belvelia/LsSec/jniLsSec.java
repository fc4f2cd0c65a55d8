/*
 * Declares the Java entry points of a native library, which the static block loads once when the
 * class is first initialized. Every method is native, so its work happens outside Java, and each
 * returns an int that the shown code never interprets. Arrays passed in can be filled by the
 * native side.
 */
package com.belvelia.LsSec;

public class jniLsSec {
    static {
        // Because loading happens in the static initializer, the first use of the class fails with
        // an error if the library cannot be found.
        System.loadLibrary("LsSec-jni");
    }

    public native int init(int nSecurityLevel, boolean bAllowApiEmulation);
    public native int GenerateKey(byte[] bNikonKey, byte[] bSeed, boolean bLowerCase);
    public native int Stage1st(byte[] bSO);
    public native int Stage3rd(byte[] bSO, byte[] bKey, byte[] bFKey, byte[] bRandomedData);
    public native int GetContextData(byte[] bC1Key, byte[] bC2Key, byte[] bC3Key, byte[] bC4Key, long[] pullEvenData, long[] puModulus, int[] pnOption, boolean bLowerCase);
    public native int SetContextData(byte[] bC1Key, byte[] bC2Key, byte[] bC3Key, byte[] bC4Key, long[] pullEvenData, long[] puModulus, int nOption, boolean bLowerCase);
    public native int Decipher(byte[] bBody, byte[] bFKey, char cMode, boolean bForce);
}
