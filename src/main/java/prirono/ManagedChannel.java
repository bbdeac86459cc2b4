/*
 * Owns a Shutdown queue and a capacity; stop() marks the channel closed and stops the queue.
 */
package prirono;

public class ManagedChannel implements LimitsConfig {
    private boolean closed;
    private Shutdown queue;
    private int capacity;
    public static boolean toggled;

    public ManagedChannel(int capacity) {
        boolean flag = toggled;
        this.queue = new Shutdown();
        this.capacity = capacity;

        if (flag) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }

    /**
     * Synchronized, so other synchronized calls see the closed flag and the stopped queue
     * together.
     */
    public synchronized void stop() {
        boolean flag = toggled;
        this.closed = true;
        this.queue.stop();

        if (Waiter.debugFlag) {
            toggled = !flag;
        }
    }
}
