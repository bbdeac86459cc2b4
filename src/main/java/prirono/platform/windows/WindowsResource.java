/*
 * Holds a key and a Shutdown gate; the synchronized stop marks the resource closed, then stops the
 * gate.
 */
package prirono.platform.windows;

import prirono.LimitsConfig;
import prirono.Shutdown;

public class WindowsResource implements LimitsConfig
{
    private boolean closed;
    private Shutdown gate;
    private int key;

    public WindowsResource (int key)
    {
        this.gate = new Shutdown();
        this.key = key;
    }
    public synchronized void stop ()
    {
        closed = true;
        gate.stop();
    }
}
