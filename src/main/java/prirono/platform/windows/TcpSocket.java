/*
 * Winsock TCP client socket that can work in blocking or nonblocking mode. handshake starts a
 * connect; if it would block, connectPending is set and pollConnect must be called until it
 * returns true, and both paths end in finishConnect, which sets established and drops the connect
 * bit from every key. write, read, transfer and skip then move data, with write guarded by
 * readLock and transfer by writeLock. flush and stop both check outputShutdown before shutting the
 * send side, and stop sets closeState, which the data methods check before using the handle.
 */
package prirono.platform.windows;

import java.io.IOException;
import java.io.InterruptedIOException;

import prirono.Assert;
import prirono.Connection;
import prirono.Launcher;
import prirono.LogFacade;
import prirono.NioBuffer;
import prirono.PacketIo;
import prirono.RingBuffer;
import prirono.BufferAccess;
import prirono.ExtendedIterator;
import prirono.SocketEndpoint;
import prirono.StreamSource;
import prirono.SwitchState;
import prirono.TransferException;
import prirono.p.windows.cjava.WinSockApi;
import prirono.p.windows.cjava.noobfs.WSException;

public class TcpSocket extends AbstractSocket implements StreamSource
{
    /**
     * Set by finishConnect and cleared by stop; write and transfer refuse to run until it is true.
     */
    private boolean established;
    /**
     * Set when connect reported would-block and never cleared here, so pollConnect stays callable
     * after success and then returns true through established.
     */
    private boolean connectPending;
    private SocketEndpoint remoteAddress;
    /**
     * Records whether a nonzero linger is in force; setBlocking reads it to refuse nonblocking
     * mode.
     */
    private boolean lingerEnabled;

    private SwitchState outputShutdown = new SwitchState();

    TcpSocket() throws IOException
    {
    }

    /**
     * Marks the socket connected and clears the connect interest on all registered keys.
     */
    private void finishConnect() throws IOException
    {
        // connected is set first so getLocalAddress performs a real lookup; a RuntimeException
        // from it becomes an IOException before established is set.
        markConnected();

        try
        {
            getLocalAddress();
        }
        catch (RuntimeException throwable)
        {
            throw new IOException("{%]004" + throwable.toString());
        }

        established = true;
        if (channels.size() != 0)
            for (ExtendedIterator iterator = channels.getHeader(); iterator.hasNext();)
            {
                WinSelectionKey element = (WinSelectionKey) iterator.peekValue();
                // Clears bit 2 of each key's interest set, e.g. interest 6 becomes 4, leaving
                // other bits untouched.
                element.run(element.getInterestOps() & ~2);
            }
    }

    public synchronized boolean handshake(SocketEndpoint remote) throws IOException
    {
    	if (isClosed())
    		throw new TransferException();

        if (established)
            throw new IOException("{%]OWb");

        if (connectPending)
            throw new IOException("{%]pXu");

        // Rejects ports outside 0 to 65535: 70000 is 0x11170, whose upper bits are nonzero, and a
        // negative port fails the same way.
        if ((remote.getPort() & 0xffff0000) != 0)
        {
            String string = "Illegal port: " + remote.getPort();
            LogFacade.logTagged(string, 5, "{%]SPo");                
            throw new IOException(string);
        }
        
        // remoteAddress and description are set before the connect call, so they stay updated even
        // when the connect fails.
        remoteAddress = remote;
        description += "\nConnected to " + remote;
        
        try
        {
	        WinSockApi.connect(this.getHandle(), remoteAddress.getHostBytes(), remoteAddress.getPort());
        }
        catch (WSException wse)
		{
		    // 10035 is the would-block code also handled in checkError. Here it means the connect
		    // is still in progress, and pollConnect must be called to finish it.
		    if (wse.errorNumber == 10035)
		    {
		        connectPending = true;
		        return false;
		    }
		    else
		        throw wse.examineSE(null);
		}

        // Immediate success completes the connect here, with no pollConnect needed.
        finishConnect();
        return true;
    }

    public synchronized boolean pollConnect() throws IOException
    {
        if (!connectPending)
            throw new IOException("{%]6be");

    	if (isClosed())
    		throw new TransferException();

        if (established)
            return true;
                
        // The handle goes into both the read and write arrays; slots 1 and 2 of the int array are
        // preset to 1 before select and read back afterwards.
        long[] read_fds   = new long[1]; 
        read_fds[0] = this.getHandle();
        long[] write_fds   = new long[1]; 
        write_fds[0] = this.getHandle();
        int[] error_fds = new int[3];        
        error_fds[1] = 1;
        error_fds[2] = 1;

        try
        {
        	WinSockApi.select(
        		null,
        		read_fds,
        		write_fds,
        		error_fds,
        		1); // 1 ms
		}
		catch (WSException wse)
		{
			throw wse.examineSE(null);
		}

        // A nonzero slot 2 is treated as a failed connect, and every path through this branch
        // throws.
        if (0 != error_fds[2])
        {            
            try
            {
            	// A one-byte recv surfaces the socket's error: WSAETIMEDOUT becomes
            	// InterruptedIOException, any other failure an IOException.
            	WinSockApi.recv(
            		this.getHandle(),
            		new byte[]{42},
            		0,
            		1
            			);        		
            }
            catch(WSException wse)
            {
                if (wse.errorNumber == 10060) // WSAETIMEDOUT
                {
                	throw new InterruptedIOException("finishConnect: " + wse.toString());
                }
                
                throw new IOException("{%]mYF" + wse.toString());
            }

            // If recv raised nothing, an IOException is still thrown, carrying local address,
            // remote address, handle, blocking and reuse flags.
            String localInfo = "";
            if (isConnected())
            {
                localInfo = ", local = " + this.getLocalAddress().toString();
            }

            String remoteInfo = localInfo + ", remoteIPP = " + remoteAddress.toString();
            String socketInfo = remoteInfo + ", socket = " + this.getHandle();
            String blockingInfo = socketInfo + ", is blocking = " + isBlocking();
            String reuseInfo = blockingInfo + ", may reuse address = " + isReuseAddress();
            throw new IOException("{%]DwH" + reuseInfo);
        }
    
        // Slot 1 left at zero means the connect has not completed within the 1 ms wait, so the
        // caller polls again.
        if (0 == error_fds[1])
            return false;

        finishConnect();
        return true;
    }

    public boolean isEstablished()
    {
        return established;
    }

    public int write(BufferAccess source) throws IOException
    {
        if (!established)
            throw new IOException("{%]1me");
        
		// The closed check and the send loop run under readLock, the lock flush also takes, so a
		// send never overlaps the send-side shutdown.
		synchronized (readLock)
		{
			if (isClosed())
				throw new TransferException();
			
			// An empty source returns 0 without any native call.
			if (source.isEmpty())
				return 0;
			
			int written = 0;
			try
			{
				while (true)
				{
					int n;					
					if (source.isContiguous())
					{
						byte[] srcData = source.array();
						n = WinSockApi.send(getHandle(), srcData, source.readIndex(), srcData.length - source.readIndex());						
					}
					else
					{
						n = WinSockApi.send(
							getHandle(),
							source.array(),
							source.readIndex(),
							source.available());						
					}
					
					// A negative result is the negated Winsock error; checkError turns would-block
					// into 0, and that value is what the method returns.
					if (n < 0)
						return checkError(-n);
					
					source.skip(n);
					written += n;
	
					// Nonblocking mode returns after one send; blocking mode loops until the
					// source is drained, e.g. 10 bytes sent as 6 then 4 returns 10.
					if (!isBlocking())
						return written;
					
					if (source.isEmpty())
						return written;
				}		
			}
			catch( WSException wse )
			{
				throw wse.examineSE(null);
			}
		}			
    }

    public int	read(NioBuffer sink) throws IOException
    {
        return PacketIo.readFrom(this, sink);
    }
    
    public int transfer(RingBuffer dest, int spaceLimit) throws IOException
    {
        // spaceLimit 0 returns before the established check, so it gives 0 even on an unconnected
        // socket.
        Assert.ensure(spaceLimit >= 0);
        if (spaceLimit == 0)
            return 0;
        if (!established)
            throw new IOException("{%]1me");        

        synchronized (writeLock)
        {
        	if (isClosed())
        		throw new TransferException();
            // The pooled buffer is released in finally on every path; the read size is the smaller
            // of spaceLimit and the buffer length, e.g. 100 when spaceLimit is 100 and the buffer
            // holds 4096.
            byte[] data = Connection.pool.acquire();
            try
            {
                int bytesRead = WinSockApi.recv(getHandle(), data, 0, spaceLimit < data.length ? spaceLimit : data.length);
                if (bytesRead > 0)
                {
                    if (bytesRead > data.length)
                        Assert.logCheck(false, "{%]BXo");
                    dest.writeRange(data, 0, bytesRead);
                    return bytesRead;
                }
                else
                {
                    // Zero bytes means the peer closed, reported as -1; a negative value is the
                    // negated Winsock error passed to checkError, which gives 0 on would-block.
                    if (bytesRead == 0)
                        return -1;
                    else
                        return checkError(-bytesRead);                
                }
            } 
            catch( WSException wse )
            {
            	throw wse.examineSE(null);
            }
            finally
            {
                Connection.pool.release(data);
            }
        }
    }

    public int skip(NioBuffer source) throws IOException
    {
        return PacketIo.writeTo(this, source);
    }

    /**
     * lingerTime must be in 0 to 65535. A nonzero linger is refused on a nonblocking socket, and
     * setBlocking refuses to switch to nonblocking while linger is on, so each rule guards the
     * other. A Winsock failure goes to examineRE instead of being thrown as IOException.
     */
    public synchronized void setLinger(boolean linger, int lingerTime)
    {
        if (linger && lingerTime != 0 && !isBlocking())
            throw new IllegalStateException(
                "Linger with at nonzero value may not be set on a nonblocking socket."
            );

        if ((lingerTime & 0xffff0000) != 0)
            throw new IllegalStateException(
                "Linger must be in the interval [0...65536["
            );        

        // A zero time counts as off here, so setLinger(true, 0), as AbortiveCloseTask calls it, is
        // allowed on a nonblocking socket and does not stop a later switch to nonblocking.
        lingerEnabled = linger && lingerTime != 0;
        try
		{
			WinSockApi.setlinger(
				getHandle(),
				linger,
				lingerTime);			
		}
		catch (WSException wse)
		{
			wse.examineRE(null);
		}
    }

    public synchronized void setBlocking(boolean active) throws IOException
    {
        synchronized (readLock)
        {
            synchronized (writeLock)
            {
                // The monitors are taken in the same order as in the superclass, which then
                // re-enters them.
                if (!active && lingerEnabled)
                    throw new IllegalStateException("A socket which may " +
                        "block on shutdown due to linger may not be made nonblocking."
                    );

                super.setBlocking(active);
            }
        }
    }

    public void	flush() throws IOException
    {
        synchronized (readLock)
        {
            synchronized (outputShutdown)
            {
                // The send side is shut only when setEnabled(true) returns false; otherwise flush
                // returns at once.
                if (outputShutdown.setEnabled(true))
                    return;

                try
                {
                	WinSockApi.shutdown(getHandle(), 1); // SD_SEND
                }
                catch( WSException wse )
                {
                	throw wse.examineSE(null);
                }
            }
        }
    }    

    public void stop()
    {
        // closeState is set before anything else, so the data methods see the socket closed from
        // here on; a true result from setEnabled returns at once.
        if (closeState.setEnabled(true))
            return;

        // For an established socket the send side is shut before super.stop closes the handle; a
        // failure there is only logged.
        if (established && !outputShutdown.setEnabled(true))
			try
			{
				WinSockApi.shutdown(getHandle(), 1); // SD_SEND
			}
			catch( WSException wse )
			{
				LogFacade.logTagged(wse.toString(), 10, "{%]SPo");
			}

        super.stop();
        remoteAddress = null;
        established = false;
    }

    public int	getType()
    {
		if (isEstablished())
		  return 12;

		return 14;
    }
    
    public void finalize()
    {        
        // Schedules the zero-linger task on a Launcher instead of running it in the finalizer,
        // then lets the superclass log a connected socket that was never closed.
        Launcher.execute(new AbortiveCloseTask(this));
        super.finalize();
    }
    
	private int checkError(int winErrorNumber) throws IOException
	{
		// Would-block gives 0, meaning no progress; connection reset and every other code become
		// an IOException.
		if (winErrorNumber == 10035) // WSAEWOULDBLOCK
			return 0;
		
		if (winErrorNumber == 10054) // WSAECONNRESET
			throw new IOException("An existing connection was forcibly closed by the remote host");			
		
		throw new IOException("{%]Y2A" + WSException.errorToString(winErrorNumber));		
	}
}
