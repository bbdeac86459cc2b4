package prirono.p.unix.cjava;

/**
 * Calling init before the native library is loaded throws UnsatisfiedLinkError.
 */
public class UnixSetup
{
	/**
	 * Performs the native Unix initialization.
	 */
	public native static void init();
}
