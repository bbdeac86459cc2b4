/*
 * Adds a single public static counter to DiagnosticInfo, shared by all code that reads or writes
 * it.
 */
package prirono;

public class SessionStats extends DiagnosticInfo {
    public static int sessionCount;
}
