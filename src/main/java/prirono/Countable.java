/*
 * Interface for objects that report a count as an int.
 */
package prirono;

public interface Countable {
    int count();
}
