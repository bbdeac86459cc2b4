/*
 * A synchronized long holder on a Waiter; addAndGet and increment return the updated value.
 */
package prirono;

public class LongCounter extends Waiter
	{
	private long value;

	public LongCounter() { value = 0; }
	public LongCounter(long initial) { value = initial; }
	public synchronized void set(long value_in) { value = value_in; }
	public synchronized long get() { return value; }
	/**
	 * There is no overflow check, so values past Long.MAX_VALUE wrap to negative.
	 */
	public synchronized long addAndGet(long delta) { return value += delta; }
	public synchronized long increment() { return ++value; }
	}
