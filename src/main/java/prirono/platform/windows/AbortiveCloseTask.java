/*
 * Task that, while its socket is connected and not closed, turns linger on with a zero time.
 */
package prirono.platform.windows;

import prirono.ThrowingRunnable;

final class AbortiveCloseTask implements ThrowingRunnable
{
	final TcpSocket socket;
	
    AbortiveCloseTask(TcpSocket socket)
    {
    	this.socket = socket;
    }
    
    public void run() throws Throwable
    {
        if (socket.isConnected() && !socket.closeState.isEnabled())
        	socket.setLinger(true, 0);
    }
}
