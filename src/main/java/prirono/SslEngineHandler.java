/*
 * Runs an SSLEngine between callers and a delegate StreamSource. read wraps the caller's bytes
 * into netWriteBuffer and hands them to delegate.read under writeLock. skip fills netReadBuffer
 * through delegate.skip, unwraps into appReadBuffer and drains that into the caller's buffer under
 * readLock, so the two directions use separate locks. The state field selects the path: 0 goes
 * straight to the delegate, 1 and 4 fail, 2 runs the engine, and 3 follows an engine CLOSED
 * result, sending one empty wrap before the delegate takes over.
 */
package prirono;

import java.io.IOException;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

import prirono.platform.windows.WinByteBuffer;

public abstract class SslEngineHandler implements StreamSource {

	/**
	 * Zero-capacity source for the wrap made in state 3, which carries no application data.
	 */
	public static final WinByteBuffer EMPTY_HANDLER = new WinByteBuffer(0);
	public static boolean debug;
	/**
	 * Set when the engine closed after skip had already delivered bytes; the next skip then
	 * reports the close and returns 0.
	 */
	private boolean closeInbound;
	private boolean inboundClosed;
	private boolean handshakeWrapped;
	private boolean handshakeDone;
	private int state;
	private SSLEngineResult.HandshakeStatus handshakeStatus;
	private SslState connection;
	private SSLEngine sslEngine;
	private Object readLock;
	private Object writeLock;
	private BufferCursor netReadBuffer;
	private BufferCursor netWriteBuffer;
	private BufferCursor appReadBuffer;
	private boolean unwrapPending;
	/**
	 * Bytes the last wrap took from the caller's buffer, held until their encrypted output has
	 * been flushed.
	 */
	private int pendingWrap;
	private StreamSource delegate;

	static void log(String message, int level) {
		if(debug) {
			LogFacade.logTagged(message, level, "{%]/wl");
		}

	}

	// Hands the wrapped bytes waiting in the network write buffer to the delegate.
	private void wrapAndFlush() throws IOException {
		// Only called after a wrap, when netWriteBuffer reports a nonzero start.
		Assert.ensure(this.netWriteBuffer.getStart() != 0);
		NioBuffer window = this.netWriteBuffer.borrowWindow();
		window.clear();
		this.delegate.read(window);
		window.flip();
		this.netWriteBuffer.returnWindow();

	}

	public int read(NioBuffer buffer) throws IOException {
		int g = SslState.closeCount;

		synchronized(this.writeLock) {
			switch(this.state) {
			case 0:
				return this.delegate.read(buffer);
			case 1:
				throw new IOException("{%]2KJ");
			case 2:
				break;
			case 3:
				if(this.handshakeDone) {
					return this.delegate.read(buffer);
				}
				break;
			case 4:
				throw new TransferException();
			default:
				throw new RuntimeException();
			}

			int written = 0;
			do {
				// A wrap whose output is still waiting is only re-applied to the position.
				wrapped: {
					if(this.pendingWrap != 0) {
						if(buffer.capacity() < this.pendingWrap) {
							Assert.ensure(false, "{%]QDA");
						}
						buffer.setPosition(buffer.position() + this.pendingWrap);
						if(g == 0) {
							break wrapped;
						}
					}
					if(this.state == 3) {
						if(!this.handshakeWrapped) {
							// In state 3 an empty wrap is made once, guarded by handshakeWrapped.
							this.processResult(this.wrap(EMPTY_HANDLER));
							this.handshakeWrapped = true;
							if(g != 0) {
								this.processResult(this.wrap(buffer));
							}
						}
					} else {
						this.processResult(this.wrap(buffer));
					}
				}
				this.wrapAndFlush();
				// A nonzero start after flushing means the delegate did not take everything, so
				// the bytes just wrapped are taken back off the position and not counted. For
				// example, pendingWrap 15 moves position 25 back to 10, and the next call moves it
				// to 25 again before flushing.
				if(this.netWriteBuffer.getStart() != 0) {
					buffer.setPosition(buffer.position() - this.pendingWrap);
					return written;
				}
				if(this.state == 3) {
					// With nothing from the caller pending, the final wrap has gone out:
					// handshakeDone sends later reads to the delegate, and the connection is told
					// of the write-side close.
					if(this.pendingWrap == 0) {
						this.handshakeDone = true;
						this.connection.writeClose();
						return 0;
					}
					// The flushed wrap is counted once and not replayed by the next call.
					written = this.pendingWrap;
					this.pendingWrap = 0;
					return written;
				}
				written += this.pendingWrap;
				this.pendingWrap = 0;
			} while(buffer.isReadOnly());
			return written;
		}
	}

	public void flush() throws IOException {
		throw new StreamError();
	}

	/**
	 * Copies buffered bytes from the cursor's window into target. It copies all of them when
	 * target.capacity() is at least the window's; otherwise it copies only target.capacity() bytes
	 * by lowering the window limit for the copy and restoring it, so the rest stays for a later
	 * call. For example, 100 buffered bytes and capacity 40 copy 40 and keep 60.
	 */
	private NioBuffer drain(NioBuffer target, BufferCursor cursor) throws IOException {
		if(target.isReadOnly() && cursor.getStart() != 0) {
			NioBuffer window = cursor.borrowWindow();
			window.clear();
			if(target.capacity() >= window.capacity()) {
				target.putBuffer(window);				
				if(SslState.closeCount == 0) {
				
				window.flip();
				cursor.returnWindow();
				return target;
				}
			}

			int limit = window.limit();
			window.setLimit(window.position() + target.capacity());
			target.putBuffer(window);
			window.setLimit(limit);
			window.flip();
			cursor.returnWindow();
			return target;
		} else {
			return target;
		}
	}

	public int skip(NioBuffer var1) throws IOException {
		int var2 = SslState.closeCount;
		synchronized(this.readLock) {
			switch(state) {
			case 0:
				return delegate.skip(var1);
			case 1:
				throw new IOException("{%]2KJ");
			case 2:
				break;
			case 3:
				// Once inboundClosed is set, leftover raw bytes in netReadBuffer are returned
				// unwrapped before reads go straight to the delegate.
				if(inboundClosed) {
					if(netReadBuffer.getStart() != 0) {
						int p = var1.position();
						this.drain(var1, netReadBuffer);
						return var1.position() - p;
					}

					return delegate.skip(var1);
				}
				break;
			case 4:
				throw new TransferException();
			default:
				throw new RuntimeException();
			}

			// Reports a close deferred by the catch below, after its data went out on the previous
			// call.
			if(closeInbound) {
				closeInbound = false;
				connection.receiveClose();
				return 0;
			}

			int p1 = var1.position();

			try {
				// Decrypted bytes left from an earlier unwrap go out first; unwrap asserts that
				// appReadBuffer is empty, so it must be drained before each unwrap.
				if(this.drain(var1, appReadBuffer).isReadOnly()) {
					if(this.unwrapPending && this.netReadBuffer.getStart() != 0) {
						this.processResult(this.unwrap());
						if(this.unwrapPending) {
							do {
								if(!this.drain(var1, this.appReadBuffer).isReadOnly()) {
									return var1.position() - p1;
								}

								if(this.netReadBuffer.getStart() == 0) {
									break;
								}

								this.processResult(this.unwrap());
							} while(this.unwrapPending);
						}
					}
					// Data already buffered answers the call without reading from the delegate.
					if(var1.position() != p1) {
						return var1.position() - p1;
					}

					int var3 = delegate.skip(netReadBuffer.borrowWindow());
					netReadBuffer.returnWindow();
					// End of stream passes through as -1, and a zero-byte read returns the count
					// so far.
					if(var3 == -1) {
						return -1;
					}
					if(var3 == 0) {
						return var1.position() - p1;
					}

					processResult(unwrap());

					boolean var4;
					if(var2 != 0) {
						var4 = false;
					} else {
						var4 = true;
					}

					while(true) {
						if(var4) {
							if(!unwrapPending) {
								break;
							}
							var4 = false;
							continue;
						}

						if(!drain(var1, appReadBuffer).isReadOnly()) {
							return var1.position() - p1;
						}

						if(netReadBuffer.getStart() == 0) {
							break;
						}

						processResult(unwrap());
						var4 = true;
					}
				}
				return var1.position() - p1;
			} catch(HandshakeException var7) {
				int var3 = var1.position() - p1;
				state = 3;
				if(var3 != 0) {
					closeInbound = true;
					return var3;
				}

				connection.receiveClose();
			}
			return 0;
		}
	}

	public boolean handshake(SocketEndpoint endpoint) throws IOException {
		return this.delegate.handshake(endpoint);
	}

	public boolean pollConnect() throws IOException {
		return this.delegate.pollConnect();
	}

	public ChannelKey open(ChannelSelector selector) {
		return this.delegate.open(selector);
	}

	public void setBlocking(boolean blocking) throws IOException {
		this.delegate.setBlocking(blocking);
	}

	public void stop() {
		this.state = 4;//closed
		this.delegate.stop();
	}

	private SSLEngineResult wrap(NioBuffer buffer) throws SSLException {
		// Wrap requires netWriteBuffer's start at 0, which read reaches only after a full flush.
		Assert.ensure(this.netWriteBuffer.getStart() == 0);
		// pendingWrap ends up as the number of bytes the engine consumed from buffer; for example,
		// position 10 to 25 gives 15.
		this.pendingWrap = -buffer.position();
		BufferCursor cursor = new BufferCursor(buffer);
		SSLEngineResult result;
		try {
			result = this.sslEngine.wrap(cursor.borrowBuffer(), this.netWriteBuffer.borrowBuffer());
		} finally {
			cursor.returnBuffer();
			this.netWriteBuffer.returnBuffer();
		}

		this.pendingWrap += buffer.position();
		log("After wrap: netWriteBuffer = " + this.netWriteBuffer + ", buffer = " + buffer + ", (this = " + this, 15);
		return result;
	}

	private SSLEngineResult unwrap() throws SSLException {
		Assert.ensure(this.appReadBuffer.getCapacity() == this.appReadBuffer.getRemaining());
		log("Before unwrap: netReadBuffer = " + this.netReadBuffer + ", readBuffer = " + this.appReadBuffer + ", (this = " + this, 15);
		this.netReadBuffer.flipWindow();
		int offset = this.netReadBuffer.getStart();
		SSLEngineResult result = this.sslEngine.unwrap(this.netReadBuffer.borrowBuffer(), this.appReadBuffer.borrowBuffer());
		this.netReadBuffer.returnBuffer();
		this.appReadBuffer.returnBuffer();
		// Records whether the engine moved netReadBuffer's start, that is, consumed input; if not,
		// skip stops unwrapping and waits for more bytes from the delegate.
		this.unwrapPending = this.netReadBuffer.getStart() != offset;

		this.netReadBuffer.syncFromWindow();
		log("After unwrap: netReadBuffer = " + this.netReadBuffer + ", readBuffer = " + this.appReadBuffer + ", (this = " + this, 15);
		return result;
	}

	private boolean processResult(SSLEngineResult result) throws HandshakeException {
		int flag = SslState.closeCount;
		if(result == null) {
			return false;
		} else {
			switch(result.getStatus()) {
			// Overflow and underflow are logged and return false without updating handshakeStatus.
			case BUFFER_OVERFLOW:
			case BUFFER_UNDERFLOW:
				log(result.getStatus() + "", 15);
				return false;
			case OK:
				handshakeStatus = result.getHandshakeStatus();

				// Runs the engine's delegated tasks until it no longer needs any.
				boolean flag2;
				if(flag != 0) {
					flag2 = false;
				} else {
					flag2 = true;
				}

				while(true) {
					if(flag2) {
						if(handshakeStatus != SSLEngineResult.HandshakeStatus.NEED_TASK) {
							return true;
						}
						flag2 = false;
						continue;
					}

					Runnable task;
					if((task = sslEngine.getDelegatedTask()) == null) {
						handshakeStatus = sslEngine.getHandshakeStatus();
						flag2 = true;
						continue;
					}

					task.run();
					flag2 = false;
				}
			case CLOSED:
				// CLOSED becomes a HandshakeException, which skip catches to move to state 3.
				throw new HandshakeException("SSLEngine exception: " + result.getStatus(), 2);
			default:
				return false;
			}
		}
	}

	public int transfer(RingBuffer ring, int maxBytes) throws IOException {
		return 0;
	}

	public int write(BufferAccess access) throws IOException {
		return 0;
	}
	
}
