/*
 * Holds a Marker4 context, its LimitsConfig and an ObjectList created with argument 2, and flips
 * SwitchState.debugMode during construction whenever the static counter is nonzero.
 */
package prirono;

public final class ConnectionState
{

	private final Marker4 marker;
	private final LimitsConfig limits;
	private final ObjectList entries;
    public static int counter = 0;

    public ConnectionState(Marker4 context, LimitsConfig limits)
    {
        int guard = ConnectionState.counter;
        marker = context;
        this.limits = limits;
        entries = new ObjectList(2);
        if (guard != 0) {
            SwitchState.debugMode = !SwitchState.debugMode;
        }
    }
}
