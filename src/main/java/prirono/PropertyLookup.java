/*
 * Supplies a string value for a key; PropertyResolver asks it last for an unresolved reference.
 */
package prirono;

public interface PropertyLookup {
	public String lookup(String key);
}
