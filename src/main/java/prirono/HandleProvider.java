/*
 * Supplies an object's Selectable handle through one accessor.
 */
package prirono;

public interface HandleProvider{
  public Selectable getHandle();
}
