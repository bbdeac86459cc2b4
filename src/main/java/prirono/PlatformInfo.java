/*
 * Reports platform facilities for a runtime with few diagnostic features: thread, deadlock and
 * lock-ownership queries answer false or null. JVM details come from system properties, and the
 * memory status names the host platform chosen by PlatformSelector.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.sysinfo.PlatformSelector;

public class PlatformInfo implements JvmPlatform {

	public static boolean debugFlag;

	 public InetAddress toInetAddress(byte[] p) {
	        try {
	            // The address bytes become a dotted string, which is then resolved; a lookup
	            // failure is rethrown as an Error.
	            return InetAddress.getByName(Ipv4Util.toDottedString(p));
	        }
	        catch (UnknownHostException e) {
	            throw new Error(e);
	        }
	    }
	 
	public String getThreadStack(Thread thread) {
		return null;
	}

	public String getJvmVersion() {
		boolean log = debugFlag;
		String version = System.getProperty("java.vendor") +" " + System.getProperty("java.version");
		
		if(log){
			Waiter.debugFlag = !Waiter.debugFlag;
		}

		return version;
	}

	public String getJvmArguments() {
		return "NA";
	}

	public String dumpAllThreads() {
		return null;
	}

	public boolean canDetectDeadlocks() {
		return false;
	}

	public String findDeadlocks() {
		return null;
	}

	public boolean holdsLock(Object value) {
		// canCheckHoldsLock returns false, so callers are expected to check it before calling
		// this.
		throw new Error("holdsLock called but not supported");
	}

	public boolean canCheckHoldsLock() {
		return false;
	}

	public String getMemoryStatus(){
		return "Platform: " + PlatformSelector.getHost().getPlatformName();	
	}

	public Connection getDefaultSink() {
		return null;
	}

	public boolean isProblematicJava() {
		return true;
	}

	public boolean hasThreadMXBean() {
		return false;
	}

	public boolean isHeapNearlyFull() {
		return false;
	}

	public boolean isBetaJava() {
		boolean flag = debugFlag;
		// A java.version containing -beta- marks a beta runtime.
		if(System.getProperty("java.version").indexOf("-beta-") >= 0) {
			return true;
		}

		if(Waiter.debugFlag) {
			debugFlag = !flag;
		}

		return false;
	}
}
