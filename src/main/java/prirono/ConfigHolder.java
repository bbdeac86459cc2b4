/*
 * Session object that holds a handler set after construction and an ObjectHashMap of initial size
 * 200, passing state changes to ManagedResource unchanged.
 */
package prirono;

public final class ConfigHolder extends ManagedResource implements Session {

  AbstractSession handler;
  private final ObjectHashMap map;

  public ConfigHolder() {
  boolean marked = ConfigHolder.debugMarked;
    this.map = new ObjectHashMap(200);
    if (marked) Waiter.debugFlag = !Waiter.debugFlag; }

  public void setHandler(AbstractSession handler) { this.handler = handler; }

  protected boolean setState(int state) { return super.setState(state); }

  public static boolean debugMarked;
}
