/*
 * Base platform helpers: converting raw address bytes to an InetAddress, testing lock ownership,
 * creating the default NioTransport, and flagging Java versions that start with 1.4.0 or 1.4.1.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemInfo extends BaseConfig {
	
	public static int callDepth;
	
	public InetAddress toInetAddress(byte[] ipBytes)
		{
		// getByAddress only fails for an array that is not 4 or 16 bytes long; that failure is
		// rethrown as an Error.
		try { return InetAddress.getByAddress(ipBytes); }
		catch (UnknownHostException e)
			{
			throw new Error(e); // shouldn't happen
			}
		}
		

	public boolean holdsLock(Object value)
		{
		// True only when the calling thread holds the monitor of the given object.
		return Thread.holdsLock(value);
		}
	 
	 public boolean canCheckHoldsLock() { return true; }
	 
	public Connection getDefaultSink()
		{
		return new NioTransport();
		}

	public boolean isProblematicJava()
		{
		int temp = callDepth;
		String s = System.getProperty("java.version");
		if(isBetaJava())
			return(true);
		// Only Java 1.4.0 and 1.4.1 return true here, unless isBetaJava already did.
		if(!s.startsWith("1.4.1") && !s.startsWith("1.4.0"))
			{
			if(temp!=0) Waiter.debugFlag = !Waiter.debugFlag;
			return false;
			}
		return true;
		}
	}
