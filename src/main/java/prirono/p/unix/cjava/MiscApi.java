/*
 * Native bindings for execv and getpid, plus a static useNative flag.
 */
package prirono.p.unix.cjava;

import java.io.IOException;

public class MiscApi
{
	public native static void execv(String fullpath,String[] args,boolean dupStdin,boolean dupStdout)throws IOException;	
	public native static long getpid();
	public static boolean useNative;
}
