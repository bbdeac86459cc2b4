/*
 * Turns the native millisecond counter, which wraps at 2^32, into a value that keeps growing.
 * Whenever a reading is smaller than the previous one, now counts one more wrap and adds wrapCount
 * times 2^32 to the raw reading. All state is static and now is synchronized, so callers on every
 * thread share one wrap count.
 */
package prirono.p.windows.cjava;

import prirono.ConfigException;
import prirono.LogFacade;

/**
 * Extends the wrapping timeGetTime() value to a monotonic 64-bit
 * millisecond count by counting the wraps.
 */
public class MonotonicClock {

	/**
	 * Offset of wrapCount * 2^32, recomputed only on a wrap; after 2 wraps it is 8589934592.
	 */
	private static long extendedTime;
	
	static private long lastRaw;
	static private long wrapCount;
	
	static {
		lastRaw = TimeApi.timeGetTime();
		wrapCount = 0;
	}
	
	public static synchronized long now() {
		
		long nowRaw = TimeApi.timeGetTime();

		if (nowRaw < lastRaw) { // wrap
			long lastTemp = lastRaw;
			lastRaw = nowRaw;

			wrapCount++;

			extendedTime = wrapCount * 0x100000000L;
			
			
			// The multiplication turns negative once it overflows a long, and a previous raw
			// reading above 2^32 is also rejected.
			if (extendedTime < 0 || lastTemp > 0x100000000L) {
				String s = "The time is now larger than what can be hold in a long. "
					+ "lastMM=" + lastTemp
					+ " nowMM=" + lastRaw
					+ " wraps=" + wrapCount;
				ConfigException exception = new ConfigException(s);
				LogFacade.log(exception, "{%]TMD", 5, "{%]ExS");
				throw exception;
			}
			
			LogFacade.logTagged(
					"{%]50b" + lastTemp + "{%]rim" + lastRaw + "{%]IQB" + wrapCount,
					15, "{%]ExS");
		}

		// keep one up to date
		lastRaw = nowRaw;

		// With one wrap and a raw reading of 1000, this returns 4294968296.
		return extendedTime + nowRaw;
	}

}
