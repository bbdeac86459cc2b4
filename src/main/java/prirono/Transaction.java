package prirono;

/**
 * Mutable holder for one parsed XML document; doctypeName and externalId stay null until assigned.
 */
public class Transaction {
    public ObjectHashMap declaration = new ObjectHashMap();
    public LinkedObjectList content = new LinkedObjectList();
    public String doctypeName = null;
    public ProxyEntry externalId = null;
}
