package prirono;

/**
 * Runs a client launch later on a task thread, holding the target and address parts so run can
 * pass them through unchanged.
 */
final class DeferredCall extends Launcher {

   final ProcessLauncher parent;
   private final Callbacks target;
   private final String name;
   private final String host;
   private final String path;
   private final String query;

   DeferredCall(ProcessLauncher parent, String taskName, Callbacks target, String name, String host, String path, String query) {
      super(taskName);
      this.parent = parent;
      this.target = target;
      this.name = name;
      this.host = host;
      this.path = path;
      this.query = query;
   }

   /**
    * Resolves the owner from parent only now, at run time, not when constructed.
    */
   public void run() {
      ClientLauncher.invokeRunClient(ProcessLauncher.getOwner(this.parent), this.target, this.name, this.host, this.path, this.query);
   }
}
