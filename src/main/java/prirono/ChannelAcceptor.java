/*
 * Creates ChannelConnection sockets over one shared Connection and submits each one to a
 * ContainerOperation attached to the state. stop shuts that operation down only when state.close()
 * succeeds, and openSocket throws SocketException once the state is terminal.
 */
package prirono;

import java.io.IOException;
import java.net.SocketException;

public class ChannelAcceptor extends Base implements SocketProvider{
  private ContainerOperation pending=new ContainerOperation();
  private Connection source;
  
  public ChannelAcceptor(Connection conn){
    source=conn;
    state.acquire();
    state.attach(pending);
    if(Waiter.debugFlag)
      ChannelConnection.counter++;
  }
  
  public void stop(){
    if(!state.close())
      return;
    pending.shutdown();
  }
  
  public StreamChannel openSocket()throws IOException{
    if(state.isTerminal())
      throw new SocketException("shutdown");
    ChannelConnection chan=new ChannelConnection(source);
    pending.submit(chan);
    return chan;
  }
}
