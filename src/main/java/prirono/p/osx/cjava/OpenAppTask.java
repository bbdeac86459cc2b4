/*
 * Task queued for an application-open event; run only writes a log entry, and the listener it
 * holds is not read.
 */
package prirono.p.osx.cjava;

import prirono.LogFacade;
import prirono.ThrowingRunnable;

final class OpenAppTask implements ThrowingRunnable {
	OpenAppTask(AppListener listener) {
		this.listener = listener;
	}
	
  public void run() {
    LogFacade.log("{%]51z", null, 15, "{%]zg7");
  }
  
	final AppListener listener;
}
