/*
 * Decorates a Connection with a name. decode, openStream and getWriter pass through to the
 * delegate, and the name shows up only in toString.
 */
package prirono;

import java.io.IOException;

/**
 * Wraps one connection with a name.
 */
public class WrappingTransport
  extends Connection {

  protected Connection delegate;

  public static int hits = 0;
  private final String name;

  public WrappingTransport(String name, Connection peer) {
    super();
    this.delegate = peer;
    this.name = name;
    if (Waiter.debugFlag)
      hits++;
  }

  /** Simply delegates, ignoring our name. */
  public NioBuffer decode(byte[] bytes, int first, int length) {
    return delegate.decode(bytes, first, length);
  }

  public ChannelSelector openStream(boolean writable)
    throws IOException
  {
    // The writable flag is not forwarded; the delegate's no-argument openStream is called instead.
    return delegate.openStream();
  }

  public StreamSource getWriter()
    throws IOException {
    return delegate.getWriter();
  }

  public String toString() {
    // For example, a name "proxy" over a NioTransport gives "proxy wrapping JavaNIO".
    String result = name + " wrapping " + delegate.toString();
    if (hits != 0)
      Waiter.debugFlag = !Waiter.debugFlag;
    return result;
  }
}
