package prirono;

import java.io.IOException;
import java.net.SocketException;

public class ChannelAcceptor extends Base implements SocketProvider{
  private ContainerOperation pending=new ContainerOperation();
  private Connection source;
  
  /**
   * Each opened channel joins `pending`, and `stop` shuts them down together.
   */
  public ChannelAcceptor(Connection conn){
    source=conn;
    state.init();
    state.register(pending);
    if(Waiter.debugFlag)
      ChannelConnection.instanceCount++;
  }
  
  public void stop(){
    if(!state.isActive())
      return;
    pending.shutdown();
  }
  
  /**
   * Refuses new channels after shutdown.
   */
  public StreamChannel openSocket()throws IOException{
    if(state.isShutdown())
      throw new SocketException("shutdown");
    ChannelConnection chan=new ChannelConnection(source);
    pending.add(chan);
    return chan;
  }
}
