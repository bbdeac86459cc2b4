/*
 * Runnable subtype naming units of work; it adds no members.
 */
package prirono;

public interface Job extends Runnable {

}
