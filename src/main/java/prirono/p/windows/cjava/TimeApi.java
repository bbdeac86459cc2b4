package prirono.p.windows.cjava;

/**
 * MonotonicClock extends the wrapping timeGetTime value to a 64-bit count.
 */
public class TimeApi {

	/** 
	  Returns the native timeGetTime value in milliseconds. The value wraps
	  around at 2^32.
	 */
	public static native long timeGetTime();

	/**
	 * Sleeps for the given time using native code.
	 * 
	 * @param msec Time to sleep in milliseconds.
	 */
	public static native void sleep(int msec);
}
