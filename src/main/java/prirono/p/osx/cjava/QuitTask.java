/*
 * Task queued for a quit event. With an Output delegate present it calls open on it and returns,
 * unless OctoStatusItem.busy is set. The log entry is written only when there is no delegate or
 * when busy is set.
 */
package prirono.p.osx.cjava;

import prirono.LogFacade;
import prirono.ThrowingRunnable;

final class QuitTask implements ThrowingRunnable {
	QuitTask(AppListener listener) {
		this.listener = listener;
	}
	
  public void run() {
    if(listener.delegate != null) {
      listener.delegate.open();
			if(!OctoStatusItem.busy)
				return;
    }
    LogFacade.log("{%]dVr", null, 15, "{%]zg7");
  }
  
	final AppListener listener;
}
