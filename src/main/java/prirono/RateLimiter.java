package prirono;

/**
 * Limits how often an operation may be tried within a rolling time window.
 */

public class RateLimiter
{

	private RollingCounter window;
	private int maxCount;

	public RateLimiter(int max, int seconds)
	{
		window = new RollingCounter(2, seconds);
		maxCount = max;
	}

	/**
	 * Refused calls are counted too. Example: with max 3, a fourth call in the window returns
	 * false.
	 */
	public synchronized boolean tryAcquire()
	{
		long now = Diagnostics.currentTime();
		window.add(now, 1);
		return window.totalAt(now) <= maxCount;
	}

}
