package prirono;

/**
 * Holds an IpAddress fixed at construction and adds no methods.
 */
final class WrappedLookup implements Marker4 {

    private final IpAddress owner;

    WrappedLookup(IpAddress owner) {
        this.owner = owner;
    }

}
