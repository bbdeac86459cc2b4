/*
 * A synchronized int holder on a Waiter offering read, swap, add and increment; updates return the
 * new value, except getAndSet, which returns the old one.
 */
package prirono;

public class IntCounter extends Waiter
	{
	private int value;

	public IntCounter() { value = 0; }

	public IntCounter(int initial) { value = initial; }

	public synchronized int getAndSet(int newValue)
		{
		int old = value;
		value = newValue;
		return old;
		}

	public synchronized int get() { return value; }

	public synchronized int addAndGet(int delta)
		{
		// There is no overflow check, so adding past Integer.MAX_VALUE wraps to a negative value.
		value += delta;
		return value;
		}

	public synchronized int increment()
		{
		value++;
		return value;
		}
	}
