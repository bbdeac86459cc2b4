/*
 * Countable that shows a message box owned by the router's window, with the peer name as caption,
 * and returns the clicked button's id. The 0x1000 bit (MB_SYSTEMMODAL) is always added to the
 * caller's flags.
 */
package prirono.platform.windows;

import prirono.Countable;
import prirono.LogFacade;
import prirono.win32_src.clientui.WinApi;

final class MessageBoxTask implements Countable {
  public int count() {
    int result = WinApi.MessageBox(PeerRouter.getWindow(router).hwnd, text, PeerRouter.getPeerInfo(router).getName(), flags | 0x1000);
    LogFacade.log("{%]LDW"+result+"{%]dzd"+tag, null, 15, "{%]AED");
    return result;
  }

  final PeerRouter router;

  private final String text;
  private final int flags;
  private final String tag;

  MessageBoxTask(final PeerRouter router, final String text, final int flags, final String tag) {
    super();
    this.router = router;
    this.text = text;
    this.flags = flags;
    this.tag = tag;
  }
}
