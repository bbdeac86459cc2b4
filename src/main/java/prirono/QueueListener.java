/*
 * Callback for a ContainerOperation. A message that is still pending is removed and its connection
 * hold is released. Once the operation is closed and no holds remain, the operation is shut down.
 */
package prirono;

class QueueListener implements Callback {
  final ContainerOperation owner;
  QueueListener(ContainerOperation owner) {
    this.owner=owner;
  }
  
  public void accept(Object message) {
    synchronized (owner.connection.getLock()) {
      if (!ContainerOperation.getPending(owner).remove(message))
        return;
    }
    owner.connection.release();
    if (!ContainerOperation.isClosed(owner))
      return;
    boolean empty=false;
    
    synchronized (owner.connection.getLock()) {
      if (owner.connection.getHoldCount()!=0)
        return;
      empty=true;
    }
    if (empty)
      owner.shutdown();
  }
}
