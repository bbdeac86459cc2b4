package prirono.platform.windows;

/**
 * Changes the tray icon. iconId must be a valid icon index.
 */
final class SetIconRunnable implements Runnable {
  public void run() {
    ClientSession.getTrayIcon(session).setIconId(iconId);
  }

  final ClientSession session;

  private final int iconId;

  SetIconRunnable(final ClientSession session, final int iconId) {
    super();
    this.session = session;
    this.iconId = iconId;
  }
}
