package prirono;

/**
 * An external id of a DOCTYPE or ENTITY: a public id and system id pair tied to a location.
 */
public class ProxyEntry {
	CodeLocation location;

	public String publicId;
	public String systemId;

}
