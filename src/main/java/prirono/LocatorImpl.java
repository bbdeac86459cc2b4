package prirono;

/**
 * A heap node: the key the heap orders by, its value, its index in the heap and the heap that
 * owns it, which is what isOwnedBy tests.
 */
public final class LocatorImpl implements HeapNode {

    private Object key;
    private Object value;
    private int index;
    private Object owner;
    public static int instances = 0;

    LocatorImpl(Object key, int index) {
        this(key, null, index);
    }

    LocatorImpl(Object key, Object value, int index) {
        this.key = key;
        this.index = index;
        this.value = value;
    }

    /**
     * Uses identity comparison, not equals.
     */
    public final boolean isOwnedBy(Object owner) {
        return (this.owner == owner);
    }

    public final void setOwner(Object owner) {
        this.owner = owner;
    }

    public final Object getKey() {
        return key;
    }

    public final Object getValue() {
        return value;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }

    public final String toString() {
        return new StringBuffer()
               .append("LocatorImpl(")
               .append(key)
               .append(", ").append(owner)
               .append("[").append(index)
               .append("])").toString();
    }

}
