/*
 * Base for Winsock TCP sockets: the constructor creates the native handle, open registers one
 * WinSelectionKey per selector in channels, and setBlocking, getLocalAddress and stop work on that
 * handle and map. closeState is the shared closed flag; this class only reads it, and subclasses
 * set it. Blocking-mode changes take the monitor of this, then readLock, then writeLock, the same
 * order TcpSocket uses, and are refused while any key is uncancelled.
 */
package prirono.platform.windows;

import java.io.IOException;
import java.net.SocketException;

import prirono.ChannelKey;
import prirono.ChannelSelector;
import prirono.Connection;
import prirono.PollableChannel;
import prirono.Diagnostics;
import prirono.ExtendedIterator;
import prirono.LogFacade;
import prirono.ObjectHashMap;
import prirono.SocketEndpoint;
import prirono.SwitchState;
import prirono.TransferException;
import prirono.Waiter;
import prirono.p.windows.cjava.WinSockApi;
import prirono.p.windows.cjava.noobfs.WSException;

public abstract class AbstractSocket implements PollableChannel
{
    private boolean blocking = true;

    private boolean connected;
    private boolean reuseAddress;
    private SocketEndpoint localAddress;

    /**
     * Maps each selector to the WinSelectionKey this socket registered with it, so there is at
     * most one key per selector.
     */
    protected final ObjectHashMap channels = new ObjectHashMap();
    final SwitchState closeState = new SwitchState();
    final Waiter readLock = new Waiter();
    final Waiter writeLock = new Waiter();
    /**
     * Starts as the creation stack trace; finalize passes it to Connection.log when a connected
     * socket is collected without being closed.
     */
    public String description = "";
    private final long handle;
    
    AbstractSocket() throws IOException
    {
        try
        {
            handle = WinSockApi.createTcpSocket();
        }
        catch (WSException wse)
        {
        	throw new SocketException(wse.getErrorDesc());
        }

        description = Diagnostics.currentStackTrace();
    }

    /**
     * Registers this socket with the given channel; only allowed in nonblocking mode.
     */
    public synchronized ChannelKey open(ChannelSelector channel)
    {
        // A closed socket gives null rather than a key.
        if (closeState.isEnabled())
            return null;

        if (blocking)
            throw new RuntimeException("{%]uqF");

        // A second open with the same selector logs and returns the existing key instead of
        // registering twice.
        if (channels.containsKey(channel))
        {
            LogFacade.logTagged("{%]8G2", 5, "{%]SPo");
            return (ChannelKey) channels.get(channel);
        }

        WinSelectionKey wkey = new WinSelectionKey(this, channel);
        channels.put(channel, wkey);
        ((WinSelector) channel).register(wkey);
        return wkey;
    }

    synchronized void detach(ChannelSelector channel)
    {
        channels.remove(channel);
    }

    private static void setNonBlocking(long handle, boolean active) throws IOException
    {
        try
        {
            // Passes 0 when switching to blocking and 1 when switching to nonblocking; any
            // WSException becomes a SocketException.
            int arg[] = { active ? 0 : 1 };                        
            WinSockApi.ioctlsocket(handle, -2147195266, arg);                        
        }
        catch (WSException e)
        {
            throw new SocketException(e.toString());
        }
    }

    public void setBlocking(boolean active) throws IOException
    {
        synchronized (this)
        {
            synchronized (readLock)
            {
                synchronized (writeLock)
                {
                    if (closeState.isEnabled())
                        throw new TransferException();

                    if (active == blocking)
                        return;

                    // Any key not yet cancelled blocks the change, so the mode cannot flip while a
                    // selector still watches this socket.
                    if (channels.size() != 0)
                        for (ExtendedIterator iterator = channels.getHeader(); iterator.hasNext();)
                        {
                            WinSelectionKey element = (WinSelectionKey) iterator.peekValue();
                            if (!element.isCancelled())
                                throw new IOException("{%]Lkk");
                        }

                    // blocking is updated only after the native call succeeds, so a failure leaves
                    // the old mode recorded.
                    setNonBlocking(handle, active);
                    blocking = active;
                }
            }
        }
    }

    public boolean isBlocking()
    {
        return blocking;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void stop()
    {
        synchronized (this)
        {
            // Keys are stopped before the handle is closed; a close failure is only logged, and
            // the map and cached state are cleared either way.
            for (ExtendedIterator iterator = channels.getHeader(); iterator.hasNext();)
                ((WinSelectionKey) iterator.peekValue()).stop();

            try
            {
                WinSockApi.closesocket(this.getHandle());
            }
            catch (WSException e)
            {
                LogFacade.logTagged(e.toString(), 10, "{%]SPo");                
            }
            
            channels.clear();
            connected = false;
            localAddress = null;
        }
    }

    public boolean isClosed()
    {
        return closeState.isEnabled();
    }

    public boolean isReuseAddress()
    {
        return reuseAddress;
    }

    public synchronized SocketEndpoint getLocalAddress()
    {
        if (this.closeState.isEnabled())
            return null;

        // The first successful lookup is cached in localAddress until stop clears it.
        if (localAddress != null)
            return localAddress;
        
        if (!connected)
            return null;
        
        // getsockname fills a 4-byte address and a one-slot port array; on failure it logs and
        // returns null, leaving nothing cached.
        byte[] outLocalIP = new byte[4];
        int[] port = new int[1];     
        try
        {
            WinSockApi.getsockname(this.getHandle(), outLocalIP, port);
        }
        catch (WSException e)
        {
            LogFacade.logTagged(e.toString(), 10, "{%]SPo");
            return null;
        }

        localAddress = new SocketEndpoint(outLocalIP, port[0]);
        return localAddress;
    }

    protected synchronized long getHandle()
    {
        return handle;
    }

    public abstract int	getType();

    protected void finalize()
    {
        if (connected && !closeState.isEnabled()) Connection.log(this, description);
    }

    /**
     * Called when a connect completes; stop resets connected to false.
     */
    void markConnected()
    {
        this.connected = true;
    }
    
    public static boolean debugMode = false;
}
