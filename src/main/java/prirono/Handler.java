/*
 * Callback interface over a Described endpoint: notified on open and close, offered a size it may
 * accept or refuse, and polled for an int result.
 */
package prirono;

public interface Handler extends Subscribable
{
    public void onOpen(Described net);
    
    public void onClose(Described net);
    
    public boolean offer(Described net,int size);

    public int poll(Described to);

}
