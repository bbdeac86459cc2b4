/*
 * Wraps an NIO selectable channel supplied by subclasses through getChannel and provides selector
 * registration, blocking mode, closing and an open check on top of it. Failures are swallowed or
 * logged rather than thrown, and finalize reports channels still open at collection time with
 * their name.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.spi.AbstractSelectableChannel;

abstract class BaseChannel implements PollableChannel {

  public String name = "";

  abstract AbstractSelectableChannel getChannel();

  public ChannelKey open(ChannelSelector selector) {

    try {
      // Registers with interest set 0, so the key selects nothing until interest ops are set
      // later; the selector argument must be a SelectorChannel or the cast throws
      // ClassCastException.
      return new ChannelKeyHandler(this, selector, getChannel().register(((SelectorChannel)selector).selector, 0));
    }
    catch (ClosedChannelException e) {
    }
    
    // Reached only when the channel is already closed, so callers must handle a null key.
    return null;
  }

  public void setBlocking(boolean blocking) {

    try {
      getChannel().configureBlocking(blocking);
    }
    catch (ClosedChannelException e) {
    }
    catch (IOException e) {
      LogFacade.log("{%]G6B" + e, null, 10, "{%]Dos");      
    }

  }

  public void close() {
    try {
      getChannel().close();
    }
    catch (IOException e) {
      LogFacade.log("{%]YTS" + e, null, 10, "{%]Dos");      
    }
  }

  public void stop() {
    close();
  }

  public boolean isClosed() {
    return !getChannel().isOpen();
  }

  public void finalize() {
    if (!isClosed()) {
      /* Report a channel that was never closed, with the trace of its creation */
      Connection.log(this,name);
    }
  }

}
