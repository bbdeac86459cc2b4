/*
 * Declares start, stop, level setting and access to a current PairList.
 */
package prirono;

public interface Connection2 {

	public PairList getCurrent();

	public void start();

	public void stop();

	public void setLevel(int level);
}
