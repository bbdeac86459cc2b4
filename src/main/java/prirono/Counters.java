/*
 * Holds a single shared static int counter that starts at zero.
 */
package prirono;

public class Counters implements Marker5 {
    public static int count = 0;
}
