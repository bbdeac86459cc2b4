package prirono.p.windows.cjava;

public class MiscApi {
    
	public static native short GetUserDefaultLangID() ;

	/**
	 * Returns the primary language id of the current user.
	 */
    public static int getPrimaryLangId() {
    	// A LANGID keeps the primary language in its low 10 bits, so 0x0409 gives 0x009.
    	return GetUserDefaultLangID() & 0x3ff;
    }
    
    /**
     * Returns the sub language id of the current user.
     * 
     * @see #getPrimaryLangId()
     */
    public static int getSubLangId() {
    	// The sub language sits above those 10 bits, so 0x0409 gives 1.
    	return GetUserDefaultLangID() >>> 10;
    }

	/**
	 * Returns the current Windows ANSI code page.
	 * 
	 * @return The ACP code.
	 */
    public static native int getACP();
	
	
    public static native boolean CloseHandle(long handle);
}
