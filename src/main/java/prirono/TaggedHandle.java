package prirono;

/** Associates a string value to the base handle. */
public class TaggedHandle extends NamedHandle {

    /**
     * Stored as given and final.
     */
    public final String value;

    public TaggedHandle(ConfigSource configSource, String key, String value) {
        super(configSource, key);
        this.value = value;
    }
}
