package prirono;

/** Base class containing a config source and a text name. */
public class NamedHandle extends LogMessage {

    /**
     * Passes both values unchanged to the LogMessage constructor.
     */
    public NamedHandle(ConfigSource configSource, String key) {
        super(configSource, key);
    }
}
