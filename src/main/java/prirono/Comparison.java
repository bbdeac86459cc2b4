/*
 * Callback returning an int ordering for two arbitrary objects.
 */
package prirono;

public interface Comparison {

	public int compare(Object obj1, Object obj2);

}
