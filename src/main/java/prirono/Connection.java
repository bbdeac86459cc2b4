/*
 * Base for connections: subclasses supply decoding, stream opening, a writer and toString. The
 * no-argument openStream always passes true to openStream(boolean).
 */
package prirono;

import java.io.IOException;

public abstract class Connection {

   public abstract NioBuffer decode(byte[] data, int offset, int length);

   public final ChannelSelector openStream() throws IOException {
      return this.openStream(true);
   }

   public abstract ChannelSelector openStream(boolean flag) throws IOException;

   public abstract StreamSource getWriter() throws IOException;

   /**
    * Wraps the target and message in a LogAndStopTask and passes it to Launcher.dispatch.
    */
   public static void log(Stoppable target, String message) {
      Launcher.dispatch((new LogAndStopTask()).withTarget(target, message));
   }

   public abstract String toString();

   public static final BufferPool pool = new BufferPool();
   public static boolean enabled;
}
