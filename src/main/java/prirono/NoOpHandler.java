/*
 * Connection2 whose methods do nothing and whose getCurrent returns null; it only keeps the
 * launcher it was given.
 */
package prirono;

class NoOpHandler implements Connection2 {
	final ClientLauncher launcher;

    NoOpHandler( ClientLauncher launcher )
    {
        this.launcher = launcher;
    }

	public PairList getCurrent() {
		return null;
	}

	public void start() {
		return;
	}

	public void setLevel( int streamId ) {
		return;
	}

	public void stop() {
		return;
	}
}
