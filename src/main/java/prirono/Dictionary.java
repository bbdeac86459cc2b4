/*
 * Decodes named encoded strings and looks up child configuration sources.
 */
package prirono;

public interface Dictionary {

	String decode(String name, String encoded);
	
	ConfigSource lookup(String child);

}
