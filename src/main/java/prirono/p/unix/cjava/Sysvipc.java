package prirono.p.unix.cjava;

import java.io.IOException;

/**
 * The flag values come from native code when the class loads, not from Java constants.
 */
public class Sysvipc
{
	public static int ipcCreateFlag 	= 0;	/// 001000 create if key is nonexistent	
	public static int ipcExclFlag 		= 0;	/// 002000 fail if key exists				
	public static int ipcNoWaitFlag 	= 0;	/// 004000 return error on wait				
	
	public Sysvipc()
	{
	}
	
	/**
	 * Until this block runs, all three flags read as 0. getConstants writes them in a fixed order:
	 * create, exclusive, no-wait.
	 */
	static
	{
    	int[] flags = new int[3];
    	getConstants(flags);
    	
    	ipcCreateFlag 	= flags[0];	/// 001000 create if key is nonexistent	
		ipcExclFlag		= flags[1];	/// 002000 fail if key exists				
		ipcNoWaitFlag 	= flags[2];	/// 004000 return error on wait				
	}

	/**
	 * flagsOut needs at least three entries; index 0 is create, 1 exclusive, 2 no-wait.
	 */
	private native static void getConstants(int[] flagsOut);
	
	public static native long ftok(String path,int id)throws IOException;
	
	public static native int msgget(long key,int msgflg)throws IOException;
	
	
	public static native byte[] msgrcv(int msqid,long[] msgtypeBuf,long msgsz,int msgflg)throws IOException;
}
