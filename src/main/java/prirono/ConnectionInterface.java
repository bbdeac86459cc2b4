package prirono;

/**
 * TCP + tunneling stuff
 * 
 */
public interface ConnectionInterface extends ConnectionBase {
}
