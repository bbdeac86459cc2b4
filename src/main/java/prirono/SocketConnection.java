package prirono;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * A stream channel over a TCP socket, either wrapped from an already connected socket or connected
 * through open.
 */
public class SocketConnection extends Base
  implements StreamChannel
{
  private Socket socket = null;
  private ConnectThread connectThread = null;
  private InputStream inputStream;
  private OutputStream outputStream;
  private SocketEndpoint remoteAddress;
  private boolean closed = false;
  private Waiter options = new Waiter();
  private int timeout = 0;
  private SocketEndpoint localAddress;

  SocketConnection(Socket socket, InputStream inputStream, OutputStream outputStream)
  {
    int n = ChannelConnection.counter;
    this.socket = socket;
    this.inputStream = inputStream;
    this.outputStream = outputStream;
    this.localAddress = new SocketEndpoint(socket.getLocalAddress(), socket.getLocalPort());
    this.remoteAddress = new SocketEndpoint(socket.getInetAddress(), socket.getPort());
    if (n != 0)
      Waiter.debugFlag = !Waiter.debugFlag;
  }

  /**
   * Connects on a separate thread so the timeout also bounds the connect. Only one open is allowed
   * per instance.
   */
  public void open(SocketEndpoint address)
    throws IOException
  {
    if (this.socket != null)
    {
      Assert.ensure(false, "{%]ql5");
    }
    this.remoteAddress = address;
    synchronized (this.state.getLock())
    {
      if (!this.state.acquire())
        return;
      this.connectThread = new ConnectThread(this, address);
    }
    try
    {
      // Waits for the connect up to timeout, then stops and joins the thread, so getSocket can be
      // read afterwards.
      LinkRunner.execute(this.connectThread, this.timeout, false);
      this.connectThread.stop();
      LinkRunner.execute(this.connectThread, 0L, true);
      synchronized (this.state.getLock())
      {
        // If stop ran while connecting, a socket that arrived late is closed here so it does not
        // leak.
        if (this.state.isTerminal())
        {
          if (this.connectThread.getSocket() != null)
            try
            {
              this.connectThread.getSocket().close();
            }
            catch (IOException e)
            {
            }
          throw new TransferException();
        }
        this.socket = this.connectThread.getSocket();
      }
      if (this.connectThread.getState() == 40015)
        throw this.connectThread.getFailure();
      if (this.connectThread.getState() == 40004)
        throw new IOException("{%]V3I" + this.timeout + "{%]Dd7");
      this.socket.setSoTimeout(this.timeout);
      this.inputStream = this.socket.getInputStream();
      this.outputStream = this.socket.getOutputStream();
      if ((this.inputStream == null) || (this.outputStream == null))
        throw new IOException("{%]Jzm");
    }
    catch (IOException e)
    {
      stop();
      throw e;
    }
    finally
    {
      this.state.release();
    }
  }

  public InputStream input()
  {
    return this.inputStream;
  }

  public OutputStream output()
  {
    return this.outputStream;
  }

  /**
   * The new timeout is kept even before connecting and is applied in open. If it cannot be applied
   * to a live socket, the channel is stopped.
   */
  public void setTimeout(int t)
  {
    synchronized (this.state.getLock())
    {
      try
      {
        this.timeout = t;
        if (this.socket == null)
          return;
        this.socket.setSoTimeout(this.timeout);
        return;
      }
      catch (SocketException e)
      {
      }
    }
    stop();
  }

  /**
   * Only the first call closes anything. Stopping the connect thread also ends an open that is
   * still waiting.
   */
  public void stop()
  {
    if (!this.state.close())
      return;
    if (this.socket != null)
      try
      {
        this.socket.close();
      }
      catch (IOException e)
      {
      }
    if (this.connectThread != null)
      this.connectThread.stop();
  }
}
