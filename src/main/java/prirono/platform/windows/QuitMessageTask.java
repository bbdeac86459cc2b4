/*
 * When run, it logs one message and then posts a Windows quit message with exit code 0 through
 * WinApi.
 */
package prirono.platform.windows;

import prirono.LogFacade;
import prirono.win32_src.clientui.WinApi;

final class QuitMessageTask implements Runnable {
   final GuiShutdownTask owner;
   QuitMessageTask(GuiShutdownTask owner_) {
      owner = owner_;
   }
   public void run() {
      {LogFacade.log("{%]G8X", null, 15, "{%]nfn");}
      WinApi.PostQuitMessage(0);
   }
}
