package prirono;

/**
 * Mutable holder for one exchange; host and connection stay null until assigned.
 */
public class Transaction {
    public ObjectHashMap headers = new ObjectHashMap();
    public LinkedObjectList session = new LinkedObjectList();
    public String host = null;
    public ProxyEntry connection = null;
}
