/*
 * Adds peeking at and advancing to values on top of the basic entry iteration.
 */
package prirono;

public interface ExtendedIterator extends EntryIterator
	{
	public Object peekValue();
	public Object nextValue();
	}
