package prirono;

class ProxyExaminerThread extends Launcher
	{
	final ProxyExaminer owner;

	public ProxyExaminerThread(ProxyExaminer owner)
		{
		super("proxy examiner");
		this.owner = owner;
		}

	// waits for a pending examination, runs it outside the lock and then stops the resource of the old route
	public void run()
		{
		// Read once when the thread starts; later changes do not affect this loop.
		int revision = VersionInfo.revision;
		// The loop ends only by the return taken once the context is terminal.
		while (true)
			{
			HttpRoute route;
			synchronized (ProxyExaminer.getContext(owner).getLock())
				{
				// with a nonzero revision every round starts with one wait, unless an examination is
				// already pending or the examiner stopped, whose signal has been given
				boolean initial_sleep = revision != 0 && !ProxyExaminer.isExamining(owner) && !ProxyExaminer.getContext(owner).isTerminal();
				while (initial_sleep || !ProxyExaminer.isExamining(owner) && !ProxyExaminer.getContext(owner).isTerminal())
					{
					// The wait is looped, so spurious wakeups and unrelated signals recheck the
					// condition.
					ProxyExaminer.getContext(owner).getLock().await();
					initial_sleep = false;
					}
				// Terminal is checked after waiting, so a stop wins over a pending examination.
				if (ProxyExaminer.getContext(owner).isTerminal()) return;
				route = ProxyExaminer.getSettings(owner);
				}
			// The examination runs outside the lock, so other threads can mark a new examination
			// pending meanwhile.
			LogFacade.log("{%]d2p", null, 15, ProxyExaminer.getLogTag());
			HttpRoute newRoute = ProxyExaminer.examine(owner, route);
			LogFacade.log("{%]yXb" + newRoute + "{%]ZAa", null, 15, ProxyExaminer.getLogTag());
			ManagedResource resourceToStop;
			synchronized (ProxyExaminer.getContext(owner).getLock())
				{
				ProxyExaminer.setExamining(owner, false);
				ProxyExaminer.setSettings(owner, newRoute);
				// Taken under the lock together with the route update. It is stopped after the
				// lock is released.
				resourceToStop = ProxyExaminer.getPendingOperation(owner);
				}
			// Stopping outside the lock keeps a slow stop from blocking threads that wait on that
			// lock.
			resourceToStop.stop();
			}
		}
	}
