package prirono.platform.windows;

/**
 * Runs the icon's resetIcon() on whichever thread executes it.
 */
final class ResetIconTask implements Runnable {
   final TrayIcon icon;
   /**
    * The icon is fixed at construction; every run resets that same icon.
    */
   ResetIconTask(TrayIcon icon_) {
      icon = icon_;
   }
   public void run() {
      icon.resetIcon();
   }
}
