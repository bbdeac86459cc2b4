package prirono;

import java.io.IOException;

/**
 * A channel that registers with a ChannelSelector; `setBlocking` sets its blocking mode and may
 * fail with `IOException`.
 */
public interface PollableChannel extends Stoppable{
  
  /**
   * Registers with the selector and returns the key that stands for that registration.
   */
  public ChannelKey open(ChannelSelector selector);
  
  public void setBlocking(boolean blocking)throws IOException;
}
