/*
 * Adapts a SocketChannel to BaseChannel, adding connect, read, write, skip and transfer
 * operations. connected is set when connect or finishConnect succeeds and cleared by close.
 * handshake, write, skip and transfer close the channel on IOException before rethrowing, while
 * pollConnect converts or rethrows without closing. name holds the creating stack trace for
 * BaseChannel's unclosed-channel report.
 */
package prirono;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

public class TcpChannel extends BaseChannel implements StreamSource {

	private SocketChannel channel;

	private boolean connected;

	TcpChannel(SocketChannel channel,boolean b) {
		connected = b;
		this.channel = channel;
    // Records the creation stack trace so finalize can report where an unclosed channel came from.
    name = Diagnostics.currentStackTrace();
	}

	public boolean handshake(SocketEndpoint endpoint) throws IOException {
		try {
			// In non-blocking mode connect may return false while the connection is pending;
			// pollConnect then completes it via finishConnect.
			boolean returnValue = channel.connect(new InetSocketAddress(endpoint
					.getAddress(), endpoint.getPort()));
			if (returnValue) {
				connected = true;
			}
			return returnValue;
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public int read(NioBuffer buffer) throws IOException {
    return PacketIo.readFrom(this, buffer);
	}

  public int write(BufferAccess access) throws IOException {

    int i = SelectorChannel.count;
    ByteBuffer in_buf;
    ByteBuffer in_buf2 = null;

      // Wraps the accessor's array without copying: contiguous data is taken from readIndex to the
      // array end, otherwise readIndex plus available bytes.
      if (access.isContiguous()) {
        final byte[] aArray = access.array();
        in_buf = ByteBuffer.wrap(aArray, access.readIndex(), aArray.length
            - access.readIndex());
        if (i!=0)
          in_buf = ByteBuffer.wrap(access.array(), access.readIndex(), access.available());
      } else {
        in_buf= ByteBuffer.wrap(access.array(), access.readIndex(), access
            .available());
      }
      int ar;
    try {
      if(in_buf2 == null)
        ar = channel.write(in_buf);
      else
       ar = (int)channel.write((new ByteBuffer[]{in_buf,in_buf2}));
     
      // Only the bytes the channel accepted are consumed from access, so a partial write leaves
      // the rest for the next call.
      if (ar > 0)
        access.skip(ar);

        if (Waiter.debugFlag) {
          ++i;
          SelectorChannel.count = i;
        }

      return ar ;
    } catch (IOException e) {
      close();
      throw e;
    }
  }

	public int skip(NioBuffer buffer) throws IOException {

		// The cursor lends a ByteBuffer view of buffer for the read and gets it back in finally,
		// even when the read throws.
		BufferCursor cursor = new BufferCursor(buffer);
		try {
			try {
				return channel.read(cursor.borrowBuffer());
			} catch (IOException e) {
				close();
				throw e;
			}
		} finally {
			cursor.returnBuffer();
		}

	}

  public int transfer(RingBuffer ring, int maxBytesToRead) throws IOException {

    int i = SelectorChannel.count;

    /* Read into a pooled temporary buffer, then copy into the ring. */
    final byte[] rawBufRef = Connection.pool.acquire();
    final int bytesRead;
    try {
      // Caps the read at the smaller of maxBytesToRead and the pooled array's length; e.g. 4096
      // requested from a 2048-byte array reads at most 2048.
      final ByteBuffer cursor = ByteBuffer.wrap(rawBufRef,0,maxBytesToRead<rawBufRef.length?maxBytesToRead:rawBufRef.length);
      final int read;
      try {
        read = channel.read(cursor);
      } catch (IOException e) {
        close();
        throw e;
      }

      // End of stream (-1) copies nothing but is still returned to the caller.
      if (read != -1) {
        ring.writeRange(rawBufRef, 0, read);
      }

      bytesRead = read;
    } finally {
      // The pooled array is released even on failure; the ring already holds its copy, so the
      // array can be reused.
      Connection.pool.release(rawBufRef);
    }
    if (i!=0)
      Waiter.debugFlag = !Waiter.debugFlag;
    return bytesRead;

  }

	AbstractSelectableChannel getChannel() {
		return channel;
	}

	public boolean pollConnect() throws IOException {
		try {
			boolean value = channel.finishConnect();
			if (value) {
				connected = true;
			}
			return value;
		} catch (IOException e) {
			String message = e.getMessage();
			// Exceptions whose message is null, 11 characters or shorter, or lacks 'r' at index 11
			// become InterruptedIOException; the rest are rethrown unchanged.
			if (message == null || message.length() <= 11 || message.charAt(11) != 'r')
				throw new InterruptedIOException(message+"");
			throw (e);
		}
	}

	public void flush() throws IOException {

		// Shuts down only the output side, so the peer sees end of stream while this side can
		// still read.
		channel.socket().shutdownOutput();

	}

	public void close() {
		// Clears connected after the channel is closed; close failures are logged by the
		// superclass, not thrown.
		super.close();
		connected = false;
	}


}
