/*
 * Exposes a native library's tag operations to Java: integer tag codes select which field to read,
 * and every operation is a native method. The library is loaded once, when the class is first
 * initialized.
 */
package jp.co.belvelia.juno;

public class JunoClass {
	static {
		// This runs before any native method can be called. If the library cannot be found, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("Juno");
	}
	
	public static final int kInfo_Unknown = 0x0000;		///< Unknown
	public static final int kInfo_DateTime = 0x9003;		///< Date/Time
	public static final int kInfo_Camera = 0x0110;		///< Camera Name
	public static final int kInfo_FocalLength = 0x920A;	///< Focal Length
	public static final int kInfo_Aperture = 0x829D;	///< Aperture
	public static final int kInfo_Shutter = 0x829A;		///< Shutter Speed Value
	public static final int kInfo_UserComment = 0x9286;	///< User Comment
	public static final int kInfo_Copyright = 0x8298;	///< Copyright
	public static final int kInfo_Lens = 0x80084;		///< Lens Name
	public static final int kInfo_Artist = 0x013B;		///< Artist
	
	/**
	 * The Java code here only ever sets this to zero, so any nonzero value is written by native
	 * code.
	 */
	private long nativeObjectPointer = 0;
	int error;
	
	public native long CreateJunoInfo();
	public native void Destroy();
	public native int GetTagValueStringLength(int tagCode);
	public native int GetTagValueString(int tagCode, StringBuffer value, int length);
	public native int SetLocaleString(String value);
	public native int LoadTagFromFile(String filePath);
	public native int LoadTagFromMemory(byte[] imageData, int lengthData);
	public native int SaveWithImage(String filePath, byte[] imageData, int lengthData, String modifyDate);
}
