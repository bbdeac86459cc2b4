package prirono;

import java.io.PrintWriter;

import prirono.sysinfo.PlatformSelector;

/**
 * Helper methods for diagnostics - to stringify stack traces etc
 */
public class Diagnostics {
	
	/**
	 * Return a formatted stack trace for a given exception
	 * 
	 * @param t
	 *            Typically an Exception or an Error
	 * @return A formatted stack trace
	 */
	public static String stackTraceOf(Throwable t) {
		// Printing goes into an in-memory buffer, so the trace comes back as a string and is not
		// sent to a stream.
		boolean flag = Launcher.debugFlag;
		GrowableByteBuffer result = new GrowableByteBuffer();
		PrintWriter printWriter = new PrintWriter(result
				.newReader());
		t.printStackTrace(printWriter);
		MapFileInfo.print(printWriter);
		// The writer must be flushed before reading, or buffered text is lost.
		printWriter.flush();
		String stackTrace = result.asString();
		if (flag)
			Waiter.debugFlag = !Waiter.debugFlag;
		return stackTrace;
	}
	
	/**
	 * @return The stack trace of a dummy exception
	 */
	public static String currentStackTrace() {
		return stackTraceOf(new OctoException());
	}


	/**
	 * Get current time in milliseconds, from WaitSupport when it is in use.
	 * 
	 * @return Current time as long value
	 */
	public static long currentTime() {
		// Uses the WaitSupport clock while its monitor is in use, so timestamps agree with its
		// waits; otherwise falls back to host time.
		if (WaitSupport.isUsingMonitor())
			return WaitSupport.now();
		else
			return serverTime();
	}

	/**
	 * Get the current time at host
	 * 
	 * @return Returns the current time in milliseconds.
	 */
	public static long serverTime() {
		return PlatformSelector.getHost().getTime();
	}
}
