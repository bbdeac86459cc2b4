/*
 * Log message whose text is fixed to "<EOF>", tied to the ConfigSource it came from.
 */
package prirono;

public class EofToken extends LogMessage {
    public EofToken(ConfigSource origin) {
        super(origin, "<EOF>");
    }

}
