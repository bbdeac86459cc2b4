package prirono;

public class WorkerPool {
	
	private int poolSize;
	private LinkedObjectList idleWorkers = new LinkedObjectList();
	private int createdCount = 0;
	private boolean reuseEnabled = true;
	
	WorkerPool(int poolSize) {
		this.poolSize = poolSize;
	}
	
	int getPoolSize() {
		return this.poolSize;
	}
	
	/**
	 * Released workers go back to the idle list for reuse; with reuse off they are told to exit.
	 */
	synchronized void release(WorkerThread workerThread) {
		
		if(reuseEnabled) {
			idleWorkers.addFirst(workerThread);
			
			if(!Launcher.sleeping) {
				return;
			}
		} 
		
		workerThread.release();
	}
	
	/**
	 * Idle workers are reused most recently released first. A new thread is started only when none
	 * is idle.
	 */
	synchronized WorkerThread acquire() {
		
		if(reuseEnabled && idleWorkers.size() != 0) {
			return (WorkerThread)idleWorkers.removeFirst();
		} 
		
		WorkerThread worker = new WorkerThread(this);
		worker.start();
		createdCount++;
		return worker;
	}
}
