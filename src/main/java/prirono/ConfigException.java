/*
 * Unchecked exception that carries a single reason string as its message.
 */
package prirono;

public class ConfigException extends RuntimeException
{
    public ConfigException (String reason)
    {
        super (reason);
    }
}
