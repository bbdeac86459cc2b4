/*
 * Declares a subscribable contract for building tasks, handling connection events, starting,
 * stopping, registering, limiting and posting work.
 */
package prirono;

public interface Callbacks extends Subscribable
	{
	Runnable makeTask(Described auth, Output source, String server, final String key);

	void onEvent(Connection2 link);

	void start();

	void register(Described auth);

	void setLimit(int value);

	void stop2();

	Handler getStats();

	void post(Runnable lastTask);
	}
