/*
 * Runnable that closes the router's core and destroys its window, but only when core.close()
 * returns true; a refused close leaves the window alive.
 */
package prirono.platform.windows;

import prirono.win32_src.clientui.WinApi;

final class DestroyWindowRunnable implements Runnable {
  public void run() {
    if (!PeerRouter.getCore(router).close()) {
      return;
    }
    WinApi.destroyWindowQuietly(PeerRouter.getWindow(router).hwnd);
  }

  final PeerRouter router;

  DestroyWindowRunnable(final PeerRouter router) {  super();  this.router = router;
  }
}
