package prirono;

/**
 * An entry point that takes command-line style arguments.
 */
public interface Runnable {
	void run(String[] args) throws Throwable;
}
