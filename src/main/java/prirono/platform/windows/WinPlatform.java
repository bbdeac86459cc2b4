/*
 * Supplies the Windows versions of Connection's factories: byte ranges are wrapped as
 * WinByteBuffer, selectors are WinSelector instances, and writers are new TcpSocket objects.
 */
package prirono.platform.windows;

import java.io.IOException;

import prirono.ChannelSelector;
import prirono.Connection;
import prirono.NioBuffer;
import prirono.StreamSource;

/**
 * @see prirono.Connection
 *
 */
public class WinPlatform extends Connection {
   /**
    * The third argument is a length, not an end index, so the buffer's limit becomes start plus
    * length.
    */
   public NioBuffer decode(byte data[], int start, int length) {
      return new WinByteBuffer(data, start, length);
   }
   public ChannelSelector openStream(boolean interrupts) throws IOException {
      return WinSelector.open(this, interrupts);
   }
   public StreamSource getWriter() throws IOException {
      return new TcpSocket();
   }
   public String toString() {
      return "windows jni";
   }
}
