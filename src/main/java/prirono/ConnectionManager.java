/*
 * Opens socket connections and hands each one to a shared ContainerOperation, refusing new sockets
 * once the state is terminal.
 */
package prirono;

import java.net.SocketException;

public class ConnectionManager extends Base implements SocketProvider {

   private ContainerOperation sender = new ContainerOperation();


   public void stop() {
      // The sender is stopped only when state.close() reports true.
      if(!state.close()) {
         return;
      }
      this.sender.stop();
   }

   public StreamChannel openSocket() throws SocketException {
      if(state.isTerminal()) {
         throw new SocketException("shutdown");
      }
      SocketConnection connection = new SocketConnection(null, null, null);
      this.sender.submit(connection);
      return connection;
   }
}
