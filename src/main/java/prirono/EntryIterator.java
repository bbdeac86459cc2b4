/*
 * Iteration contract offering a more-check, advancing, and access to the current element.
 */
package prirono;

public interface EntryIterator
	{
	public boolean hasNext();
	public Object next();
	public Object current();
	}
