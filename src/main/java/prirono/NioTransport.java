/*
 * Supplies the Java NIO pieces of a Connection: a WinByteBuffer over a byte range, a
 * selector-backed channel, and a new socket channel wrapped in a TcpChannel.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import prirono.platform.windows.WinByteBuffer;

/**
 * Java NIO endpoint.
 *
 */
public class NioTransport extends Connection {

  public NioBuffer decode(byte[] bytes, int first, int length) {
    return new WinByteBuffer(bytes, first, length);
  }

  public ChannelSelector openStream(boolean writable) throws IOException {
    // Each call opens a fresh Selector; the writable argument is not consulted.
    Selector selector = Selector.open();
    return new SelectorChannel(this, selector);
  }

  public StreamSource getWriter() throws IOException {
    return new TcpChannel(SocketChannel.open(), false);
  }

  public String toString() {
    return "JavaNIO";
  }
}
