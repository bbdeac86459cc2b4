package prirono;

/**
 * A job bound to an owner and a target channel. It runs with a bound of max, and can be stopped.
 */
public abstract class AbstractJob implements Stoppable {
	private Object result = null;

	protected final JobOwner owner;
	protected final BaseChannel2 target;

	public AbstractJob(JobOwner owner, BaseChannel2 target) {
		this.owner = owner;
		this.target = target;
	}

	public final JobOwner getOwner() {
		return owner;
	}

	public final BaseChannel2 getTarget() {
		return target;
	}

	public abstract void run(int max);

	public abstract void stop();
}
