/*
 * Countable wrapper that runs worker and turns a WindowsError into -1 when the router's core is
 * already terminal, so failures during shutdown are not reported; otherwise the error is rethrown.
 */
package prirono.platform.windows;

import prirono.Countable;
import prirono.win32_src.noobfs.WindowsError;

final class ShutdownAwareTask implements Countable {
  public int count() {
    try {
      return worker.count();
    }
    catch (WindowsError problem) {
      if (PeerRouter.getCore(router).isTerminal()) {
        return -1;
      }
      throw problem;
    }
  }

  final PeerRouter router;

  private final Countable worker;

  ShutdownAwareTask(final PeerRouter router, final Countable worker) {
    super();
    this.router = router;
    this.worker = worker;
  }
}
