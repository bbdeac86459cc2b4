package prirono;

/**
 * The registration of an owner channel with a target selector. run sets the operations it waits
 * for, and stop cancels it.
 */
public abstract class ChannelKey implements Stoppable {
	/**
	 * result is set to null here and not read or written anywhere in ChannelKey.
	 */
	private Object result = null;

	/**
	 * The owner and target are fixed at construction, and the getters return them unchanged.
	 */
	protected final PollableChannel owner;
	protected final ChannelSelector target;

	public ChannelKey(PollableChannel owner, ChannelSelector target) {
		this.owner = owner;
		this.target = target;
	}

	public final PollableChannel getOwner() {
		return owner;
	}

	public final ChannelSelector getTarget() {
		return target;
	}

	public abstract void run(int operations);

	public abstract void stop();
}
