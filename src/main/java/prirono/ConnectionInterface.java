package prirono;

/**
 * TCP + tunneling stuff
 * 
 */
public interface ConnectionInterface extends Marker9 {
}
