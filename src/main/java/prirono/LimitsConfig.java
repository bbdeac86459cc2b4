/*
 * Holds a shared two-by-two table of byte-size limits: 5 MiB in both cells of the first row, 100
 * KiB and 50 KiB in the second.
 */
package prirono;

public interface LimitsConfig extends Stoppable {
    static public final int[][] sizeLimits = {
                           {5120 * 1024, 5120 * 1024},
                           {100 * 1024, 50 * 1024}
    };
}
