package prirono;

/** A waitable flag: trigger() sets it, consume() waits for it and clears it. */
public class ToggleLatch extends Waiter implements Job {
    private boolean pending;

    public ToggleLatch(boolean initialState) {
        pending = initialState;
    }

    public ToggleLatch() {
        this(false);
    }

    public synchronized void trigger() {
        pending = true;
        // Wakes one waiter, whose consume() clears the flag.
        signal();
    }

    public synchronized void consume() {
        boolean skipFirstCheck = SwitchState.debugMode;

        while (skipFirstCheck || !pending) {
            skipFirstCheck = false;
            await();
        }
        // Cleared after waking, so one trigger releases exactly one consumer.
        pending = false;
    }

    public void run() {
        trigger();
    }
}
