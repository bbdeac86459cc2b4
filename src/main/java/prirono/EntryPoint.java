/*
 * Contract for a runnable entry that takes string arguments and may throw anything.
 */
package prirono;

public interface EntryPoint {
	void run(String[] args) throws Throwable;
}
