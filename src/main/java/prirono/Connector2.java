package prirono;

import java.io.IOException;

/**
 * `setActive` toggles the connector and may fail with `IOException`.
 */
public interface Connector2 extends Stoppable{
  
  public AbstractJob open(ChannelSelector channel);
  
  public void setActive(boolean active)throws IOException;
}
