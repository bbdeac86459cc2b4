/*
 * An empty marker interface with no methods.
 */
package prirono;

public interface Marker6
	{
	}
