/*
 * Task whose run may throw any Throwable, unlike Runnable.
 */
package prirono;

public interface ThrowingRunnable {
  public void run() throws Throwable;
}
