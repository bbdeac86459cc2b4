/*
 * Callback that is given the current time through onTime.
 */
package prirono;

public interface TimeListener {
    
	public void onTime(long now);
}
