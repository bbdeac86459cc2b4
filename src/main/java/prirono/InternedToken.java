package prirono;

/**
 * A token whose text is interned.
 */
public class InternedToken extends LogMessage {
    public InternedToken(ConfigSource origin, String internedString) {
        // Interned so equal texts share one String instance and can be compared by reference.
        super(origin, internedString.intern());
    }
    
}
