package prirono;

/**
 * The accessors map to fields as follows. getKey returns publicId, getValue returns systemId, and
 * the index is kept in lineNumber. node is what isOwnedBy tests.
 */
public final class LocatorImpl implements HeapNode {

    private Object publicId;
    private Object systemId;
    private int lineNumber;
    private Object node;
    public static int instances = 0;

    LocatorImpl(Object publicId, int lineNumber) {
        this(publicId, null, lineNumber);
    }

    LocatorImpl(Object publicId, Object systemId, int lineNumber) {
        this.publicId = publicId;
        this.lineNumber = lineNumber;
        this.systemId = systemId;
    }

    /**
     * Uses identity comparison, not equals.
     */
    public final boolean isOwnedBy(Object owner) {
        return (node == owner);
    }

    public final void setOwner(Object owner) {
        this.node = owner;
    }

    public final Object getKey() {
        return publicId;
    }

    public final Object getValue() {
        return systemId;
    }

    public final void setIndex(int index) {
        lineNumber = index;
    }

    public final int getIndex() {
        return lineNumber;
    }

    public final String toString() {
        return new StringBuffer()
               .append("LocatorImpl(")
               .append(publicId)
               .append(", ").append(node)
               .append("[").append(lineNumber)
               .append("])").toString();
    }

}
