/*
 * Adds one shared static int, bufferSize, to the DebugFlags class hierarchy.
 */
package prirono;

public class BaseConfig extends DebugFlags {
	
	public static int bufferSize;

}
