/*
 * Runnable that shows a tray balloon and reports back through a shared one-element array, since
 * run() cannot return a value.
 */
package prirono.platform.windows;

import prirono.Described;

final class ShowBalloonRunnable implements Runnable {
  public void run() {
    int result = PeerRouter.getTrayIcon(router).showBalloon(message, flags) ? 1 : 0;
    // Fallback: a refused balloon for a real message goes to router.onOpen unless flags is 1; with
    // flags 0 and a refused balloon, onOpen runs and false is stored.
    if ((result == 0) && (message != null) && (flags != 1)) {
      router.onOpen(message);
    }
    this.result[0] = ((result != 0) && (message != null));
  }

  final PeerRouter router;

  private final Described message;
  private final int flags;
  private final boolean[] result;

  ShowBalloonRunnable(final PeerRouter router, final Described message, final int flags, final boolean[] result) {
    super();
    this.router = router;
    this.message = message;
    this.flags = flags;
    this.result = result;
  }
}
