/*
 * Adds one global enabled switch, false by default, to ConnectionQueue.
 */
package prirono;

public class Options
extends ConnectionQueue {
    public static boolean enabled = false;
}
