package prirono;

/**
 * A job bound to an owner and a target channel. It runs with a bound of max, and can be stopped.
 */
public abstract class AbstractJob implements Stoppable {
	private Object result = null;

	protected final Connector2 owner;
	protected final ChannelSelector target;

	public AbstractJob(Connector2 owner, ChannelSelector target) {
		this.owner = owner;
		this.target = target;
	}

	public final Connector2 getOwner() {
		return owner;
	}

	public final ChannelSelector getTarget() {
		return target;
	}

	public abstract void run(int max);

	public abstract void stop();
}
