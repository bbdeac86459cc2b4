/*
 * Abstract service base that owns a LifecycleGate built with itself as owner. Listener
 * registration and the level and activity queries all go to that gate, and subclasses must supply
 * stop.
 */
package prirono;

public abstract class Base extends Waiter implements Subscribable, ConnectionListener {

    protected LifecycleGate state;

    public static int count = 0;

    public Base() {
        state = new LifecycleGate(this);
    }

    public void addListener(Callback callback) {
        state.addListener(callback);
    }

    public int getLevel() {
        return state.getState();
    }

    public boolean isActive() {
        // Reports the gate's terminal flag as it stands.
        return state.isTerminal();
    }

    public abstract void stop();

}
