package prirono;

/**
 * A host and value pair tied to an owner.
 */
public class ProxyEntry {
	CodeLocation owner;

	public String host;
	public String value;

}
