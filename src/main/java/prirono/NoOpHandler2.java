/*
 * A Handler whose methods do nothing: offer always refuses by returning false, and poll reports 0.
 */
package prirono;

/**
 * A handler that does nothing
 */
final class NoOpHandler2 implements Handler {
    public void onOpen(Described net) {}
    public void onClose(Described net) {}
    public boolean offer(Described net, int size) { return false; }
    public int poll(Described to) { return 0; }
    public void addListener(Callback l) {}
    public void stop() {}
}
