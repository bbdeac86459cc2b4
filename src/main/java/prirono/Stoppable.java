/*
 * Single-method interface for objects that can be told to stop.
 */
package prirono;

public interface Stoppable
{

    public abstract void stop();
}
