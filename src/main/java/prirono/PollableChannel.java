package prirono;

import java.io.IOException;

/**
 * A channel that registers with a ChannelSelector; `setActive` may fail with `IOException`.
 */
public interface PollableChannel extends Stoppable{
  
  public AbstractJob open(ChannelSelector selector);
  
  public void setActive(boolean active)throws IOException;
}
