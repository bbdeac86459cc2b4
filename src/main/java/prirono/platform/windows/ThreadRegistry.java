/*
 * Keeps a class-wide map from native thread ids to Java Thread objects, guarded by the class lock;
 * CpuSnapshot uses it to name threads.
 */
package prirono.platform.windows;

import prirono.ObjectHashMap;
import prirono.p.windows.cjava.ProcessApi;

/**
 * Maps native thread ids to their Java threads.
 */
public class ThreadRegistry {
	
	private static ObjectHashMap threads = new ObjectHashMap();
	public static int ownerCount = 0;
	
	/**
	 * Must run on the thread being registered, because both the id and the Thread are taken from
	 * the current thread; a thread left unregistered is reported as UNKNOWN.
	 */
	public synchronized static void registerCurrentThread() {
		threads.put(new Integer (ProcessApi.GetCurrentThreadId()),
				Thread.currentThread());
	}

	public synchronized static void unregisterCurrentThread() {
		threads.remove(new Integer(ProcessApi.GetCurrentThreadId()));
	}
	
	public synchronized static Thread findThread(int tid) {
		return (Thread) threads.get(new Integer(tid));
	}

	
}
