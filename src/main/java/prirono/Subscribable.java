package prirono;

/**
 * Allows an object to be stopped and to notify listeners of
 * stopping.
 */
public interface Subscribable extends Stoppable {
  /**
   * Adds a listener for notifications of stopping.
   *
   * @param l the {@link Callback} to notify.
   */
  public void addListener(Callback l);
}
