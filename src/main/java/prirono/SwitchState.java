package prirono;

public class SwitchState extends Waiter
	{
	private boolean enabled;
	public static boolean debugMode;
	public SwitchState() { }

	public SwitchState(boolean value)
		{
		this.enabled = value;
		}
	/**
	 *
	 * @param value boolean to be set
	 * @return the previous state
	 */

	public synchronized boolean setEnabled(boolean value)
		{
		boolean old = enabled;
		enabled = value;
		return old;
		}

	public synchronized boolean isEnabled() { return enabled; }
	}
