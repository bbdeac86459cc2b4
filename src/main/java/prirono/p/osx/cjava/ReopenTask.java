/*
 * Task queued for a reopen event. With a delegate present it writes a log entry and passes an
 * empty string to the delegate's log, then returns unless OctoStatusItem.busy is set. Without a
 * delegate it writes only the second log entry.
 */
package prirono.p.osx.cjava;

import prirono.LogFacade;
import prirono.ThrowingRunnable;

final class ReopenTask implements ThrowingRunnable {
	ReopenTask(AppListener listener) {
		this.listener = listener;
	}
	
  public void run() {
    if(listener.delegate != null) {
      LogFacade.log("{%]R2f", null, 15, "{%]zg7");
      listener.delegate.log("");
			if(!OctoStatusItem.busy)
				return;
    }
    LogFacade.log("{%]yHg", null, 15, "{%]zg7");
  }
  
	final AppListener listener;
}
