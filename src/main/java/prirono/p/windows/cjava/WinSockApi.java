/*
 * Exposes Winsock socket operations as static native methods that take and return socket handles
 * as longs and report errors as WSException. A handle from socket, createTcpSocket or accept is
 * passed to the other calls and finally to closesocket.
 */
package prirono.p.windows.cjava;

import prirono.p.windows.cjava.noobfs.WSException;

public class WinSockApi {
	
	public static native long socket(int type, int protocol) throws WSException;

	/**
	 * Creates a stream socket using protocol 6 (TCP).
	 */
	public static long createTcpSocket() throws WSException {
		return socket(1, 6); 
	}

	public static native void bind(long sns, byte[] addr, int[] connectionInfo) throws WSException;

	public static native void closesocket(long sns) throws WSException;
	
	public static native void setsockopt(long sns, int level, int optname, boolean optval) throws WSException;

	public static native void setlinger(long sns, boolean linger, int time) throws WSException;

	public static native void ioctlsocket(long sns, int cmd, int argp[]) throws WSException;

	/**
	 * Takes a start and an end position in buf rather than an offset and a length; recv uses the
	 * same pair.
	 */
	public static native int send(long sns, byte[] buf, int start, int end) throws WSException;

	public static native int recv(long sns, byte[] buf, int start, int end) throws WSException;

	public static native void listen(long sns, int backlog) throws WSException;

	public static native void connect(long proxySns, byte[] remoteAddress, int lingerMs) throws WSException;

	public static native long accept(long sns, byte[] otherAddr, int[] otherAddrLen) throws WSException;

	public static native void getsockname(long sns, byte[] addr, int[] len) throws WSException;

	public static native void shutdown(long sns, int how) throws WSException;
	
	 /**
	  * Read and write sets are passed as arrays of long handles, the exception set as an int
	  * array, and the timeout as one long.
	  */
	 public static native int select(long[] nfds, long[] readffls, long[] writeffls, int[] exceptffls, long timeout) throws WSException;

	 private static Object lock = new Object();

}
