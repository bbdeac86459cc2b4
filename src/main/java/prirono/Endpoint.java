/*
 * Combines ConnectionListener and ConnectionInterface into a single type.
 */
package prirono;

public interface Endpoint extends ConnectionListener, ConnectionInterface {

}
