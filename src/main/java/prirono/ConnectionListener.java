package prirono;

/**
 * Listener interface for connection attempts.
 */
public interface ConnectionListener extends Marker9 {

}
