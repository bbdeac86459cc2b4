package prirono;

/**
 * A job bound to an owner and a target channel. It runs with a bound of max, and can be stopped.
 */
public abstract class AbstractJob implements Stoppable {
	private Object result = null;

	protected final PollableChannel owner;
	protected final ChannelSelector target;

	public AbstractJob(PollableChannel owner, ChannelSelector target) {
		this.owner = owner;
		this.target = target;
	}

	public final PollableChannel getOwner() {
		return owner;
	}

	public final ChannelSelector getTarget() {
		return target;
	}

	public abstract void run(int max);

	public abstract void stop();
}
