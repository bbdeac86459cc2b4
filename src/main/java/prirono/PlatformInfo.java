package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.sysinfo.PlatformSelector;

public class PlatformInfo implements PlatformInfo2 {

	public static boolean debugFlag;

	 /**
	  * The byte array is converted to dotted text and resolved; an UnknownHostException becomes an
	  * Error.
	  */
	 public InetAddress toInetAddress(byte[] p) {
	        try {
	            return InetAddress.getByName(Ipv4Util.toDottedString(p));
	        }
	        catch (UnknownHostException e) {
	            throw new Error(e);
	        }
	    }
	 
	public String getThreadName(Thread var1) {
		return null;
	}

	public String getName() {
		boolean log = debugFlag;
		// Reports the Java vendor and version, for example "X 1.4.2".
		String var1 = System.getProperty("java.vendor") +" " + System.getProperty("java.version");
		
		if(log){
			Waiter.debugFlag = !Waiter.debugFlag;
		}

		return var1;
	}

	public String getHomeDir() {
		return "NA";
	}

	public String getVendor() {
		return null;
	}

	public boolean isWindows() {
		return false;
	}

	public String getOsName() {
		return null;
	}

	public boolean sameValue(Object var1) {
		throw new Error("holdsLock called but not supported");
	}

	public boolean isEnabled() {
		return false;
	}

	public String getOsVersion(){
		return "Platform: " + PlatformSelector.getHost().getPlatformName();	
	}

	public Connection getDefaultSink() {
		return null;
	}

	public boolean hasFeatureI() {
		return true;
	}

	public boolean hasFeatureK() {
		return false;
	}

	public boolean hasFeatureL() {
		return false;
	}

	public boolean hasFeatureJ() {
		boolean var1 = debugFlag;
		// True only for a Java version string containing "-beta-".
		if(System.getProperty("java.version").indexOf("-beta-") >= 0) {
			return true;
		}

		if(Waiter.debugFlag) {
			debugFlag = !var1;
		}

		return false;
	}
}
