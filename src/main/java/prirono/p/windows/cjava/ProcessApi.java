/*
 * Declares static native bindings for process and thread queries: ids, the current process handle,
 * affinity, opening processes and threads by id, CPU time arrays, module names, memory counters
 * and toolhelp thread snapshots. Handles from OpenProcess, OpenThread or CreateToolhelp32Snapshot
 * are plain longs that callers pass back into the other methods here.
 */
package prirono.p.windows.cjava;

import java.io.IOException;

import prirono.p.windows.cjava.noobfs.PROCESS_MEMORY_COUNTERS;
import prirono.p.windows.cjava.noobfs.THREADENTRY32;

public class ProcessApi {

	public static native int GetCurrentProcessId();

	public static native int GetCurrentThreadId();

	public static native long GetCurrentProcess();

	public static native void SetProcessAffinityMask(long processHandle, long affinityMask);

	public static native int[] GetProcessAffinity(long processHandle);	

	public static native long OpenProcess(int dwDesiredAccess, boolean bInheritHandle, int dwProcessId) throws IOException;

	public static native long OpenThread(int dwDesiredAccess, boolean bInheritHandle, int dwThreadId) throws IOException; 

	public static native long[] GetProcessTimes(long processHandle) throws IOException; 

	public static native long[] GetThreadTimes(long threadHandle) throws IOException; 

	public static native long[] GetSystemTimes() throws IOException; 

	public static native String GetModuleBaseName(long processHandle, long hModule) throws IOException;

	public static native long GetSystemTimeAsFileTime();

	/**
	 * Reads the first thread entry of a snapshot handle made by CreateToolhelp32Snapshot;
	 * Thread32Next then continues from it.
	 */
	public static native THREADENTRY32 Thread32First(long threadSnapShot) throws IOException;

	public static native THREADENTRY32 Thread32Next(long threadSnapShot) throws IOException;

	public static native long CreateToolhelp32Snapshot(int dwFlags, int th32ProcessID) throws IOException;
	
	public static native PROCESS_MEMORY_COUNTERS GetProcessMemoryInfo(long processHandle) throws IOException;

	/**
	 * The WinSSPI constructor counts this up while Waiter.debugFlag is set. A nonzero value
	 * makes createNegotiateMessage flip that flag.
	 */
	public static int instanceCount;
}
