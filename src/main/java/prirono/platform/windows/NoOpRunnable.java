/*
 * Runnable whose run does nothing; it only stores a watchdog reference.
 */
package prirono.platform.windows;

final class NoOpRunnable implements Runnable {
    final CpuWatchdog outer;

    NoOpRunnable(CpuWatchdog watchdog) {
        outer = watchdog;
    }

    public void run() {
    }
}
