/*
 * Final holder of one IpAddress that implements Marker4 and exposes no methods.
 */
package prirono;

final class WrappedLookup implements Marker4 {

    private final IpAddress address;

    WrappedLookup(IpAddress address) {
        this.address = address;
    }

}
