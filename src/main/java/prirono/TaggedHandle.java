package prirono;

/** Associates an opaque tag to the base handle. */
public class TaggedHandle extends NamedHandle {

    /**
     * Stored as given and final.
     */
    public final String tag2;

    public TaggedHandle(ConfigSource configSource, String key, String tag2) {
        super(configSource, key);
        this.tag2 = tag2;
    }
}
