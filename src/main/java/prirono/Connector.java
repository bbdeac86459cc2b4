package prirono;

/** Implemented by classes that listen for connections. */
public interface Connector
  extends ConnectionListener {
}
