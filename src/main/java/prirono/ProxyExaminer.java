/*
 * Finds working HTTP and HTTPS routes by sending GET /ping through candidate proxies to test
 * hosts. getLink gives each caller a gate tied to one shared pending operation and wakes the
 * background ProxyExaminerThread, so requests made while an examination is running share it. The
 * static accessors let package code read and set the examining flag, settings and pending
 * operation. For each protocol the current proxy is tried first, then the VersionInfo.getVersion()
 * endpoint, then each resolved proxy. The result's port field holds 2 when nothing resolved, 0 on
 * a successful probe and 1 when every probe failed.
 */
package prirono;

import java.io.IOException;
import java.net.UnknownHostException;

public class ProxyExaminer extends Base implements ComposedLink {
	private boolean examining = false;
	private ContainerOperation pendingOperation = null;
	private HttpRoute settings;
	private ProxyResolver resolver;
	private static String LOG_TAG = "{%]3/5";
	private AbstractSession listener;

	public ProxyExaminer(Resolver proxies, ProxyResolver resolver) {
		// Works on a clone of the given routes and starts the background thread right away, so the
		// examiner is running once constructed.
		this.settings = (HttpRoute) ((HttpRoute) proxies).clone();
		this.resolver = resolver;
		new ProxyExaminerThread(this).start();
	}

	public void setListener(AbstractSession listener) {
		this.listener = listener;
	}

	public Subscribable getLink() {
		LifecycleGate gate = new LifecycleGate();
		ContainerOperation operation;
		synchronized (state.getLock()) {
			// Only a caller that finds examining false creates the shared operation and signals
			// the thread. Later callers join that same operation until examining is cleared.
			if (!examining) {
				examining = true;
				pendingOperation = new ContainerOperation();
				state.getLock().signal();
			}
			operation = pendingOperation;
		}
		// The gate is submitted after the lock is released and returned at once.
		operation.submit(gate);
		return gate;
	}

	public Resolver getSession() {
		synchronized (state.getLock()) {
			// The clone is taken under the same state lock that getLink uses.
			return (HttpRoute) settings.clone();
		}
	}

	private boolean probeHost(SocketEndpoint proxy, boolean tryTunnel, String[] hosts, int overridePort) {
		// Hosts are probed in random order on a cloned array, so the caller's array keeps its
		// order.
		String[] hosts_ = (String[]) hosts.clone();
		CodecUtil.shuffle(hosts_);
		HttpRequestLine request;
		HttpTunnelConnector connector;
		for (int i = 0; i < hosts_.length; i++) {
			// Checking for termination before each host lets stop() end a long probe sequence
			// between attempts.
			if (state.isTerminal()) {
				return false;
			}
			String host = hosts_[i];
			request = new HttpRequestLine();
			request.setMethod("GET");
			request.setHeader("User-Agent", "Prirono-Proxy-Examiner");
			HttpResponse response;
			try {
				connector = new HttpTunnelConnector(proxy, new Url("http", host, overridePort, "/ping"), tryTunnel, listener);
				response = connector.connect(request, 5000, false);
			} catch (IOException ex) {
				continue;
			}
			connector.close();
			if (response.inRange(200, 300)) {
				return true;
			}
			LogFacade.log("{%]mY5" + response.getStatusText(), null, 15, LOG_TAG);
		}
		return false;
	}

	private HostPort findProxy(HostPort p, boolean tryTunnel, String[] hosts, String proto, int overridePort) {
		LogFacade.log("{%]0E2" + proto + "{%]EWQ" + TextUtil.objectsToString(hosts), null, 15, LOG_TAG);
		LinkedObjectList resolved = resolver.resolveProxies(proto);
		if (resolved.size() == 0) {
			LogFacade.log("{%]Ld+" + proto + "{%]Uoj", null, 15, LOG_TAG);
			return new HostPort(VersionInfo.getVersion(), 2);
		}
		// The configured proxy is tried first only when its port field is 0 and
		// VersionInfo.matches accepts its host. If it fails, it is removed from the candidates so
		// it is not probed again.
		if (p != null && p.getPort() == 0 && VersionInfo.matches(p.getHost())) {
			LogFacade.log("{%]OjL" + p + "{%]opN" + proto + "{%]cwE" + TextUtil.objectsToString(hosts), null, 15, LOG_TAG);
			if (probeHost(p.getHost(), tryTunnel, hosts, overridePort)) {
				return p;
			} else {
				resolved.remove(p);
			}
		}
		LogFacade.log("{%]JFL" + proto + "{%]en1", null, 15, LOG_TAG);
		if (probeHost(VersionInfo.getVersion(), tryTunnel, hosts, overridePort)) {
			return new HostPort(VersionInfo.getVersion(), 0);
		}
		LogFacade.log("{%]gHd" + proto + "{%]HHH", null, 15, LOG_TAG);
		boolean pingable = false;
		EntryIterator en = resolved.getRoot();
		IdentitySet addresses = new IdentitySet();
		ServerAddress address;
		while (!pingable && en.hasNext()) {
			address = (ServerAddress) en.next();
			try {
				SocketEndpoint ne = new SocketEndpoint(address);
				// addIfAbsent returning false marks an endpoint already probed, which is skipped.
				if (!addresses.addIfAbsent(ne)) {
					continue;
				}
				pingable = probeHost(ne, tryTunnel, hosts, overridePort);
				if (pingable) {
					return new HostPort(ne, 0);
				}
			} catch (UnknownHostException ex) {
				LogFacade.log("{%]zJF" + ex, null, 10, LOG_TAG);
			}
		}
		LogFacade.log("{%]odi", null, 15, LOG_TAG);
		return new HostPort(VersionInfo.getVersion(), 1);
	}

	private HttpRoute examineBoth(HttpRoute settings) {
		// HTTPS probes tunnel to port 443, while HTTP probes send plain requests to port 80.
		HostPort httpsProxy = findProxy(settings.httpsRoute, true, AppConfig.getHttpsTestServers(), "https", 443);
		HostPort httpProxy = findProxy(settings.httpRoute, false, AppConfig.getHttpTestServers(), "http", 80);
		// HTTPS resolved nothing but HTTP works, so the HTTPS route is retried through the working
		// HTTP host against the fallback hosts.
		if (httpsProxy.getPort() == 2 && httpProxy.getPort() == 0) {
			LogFacade.log("{%]eru", null, 15, LOG_TAG);
			if (probeHost(httpProxy.getHost(), true, AppConfig.getHttpsTestServers(), 443)) {
				httpsProxy = new HostPort(httpProxy.getHost(), 0);
			} else {
				// The HTTPS route keeps its host, and its port field changes from 2 to 1.
				httpsProxy = new HostPort(httpsProxy.getHost(), 1);
			}
		}
		return HttpRoute.create(httpProxy, httpsProxy);
	}

	public void stop() {
		// close returns false when the state is already closed, so only the first stop signals the
		// thread.
		if (!state.close()) {
			return;
		}
		synchronized (state.getLock()) {
			state.getLock().signal();
		}
	}

	public String toString() {
		return ProxyExaminer.class.toString();
	}

	/**
	 * Static accessors give package code, such as the background thread, access to private fields.
	 * getLink itself touches examining and pendingOperation under the state lock.
	 */
	static LifecycleGate getContext(ProxyExaminer examiner) {
		return examiner.state;
	}

	static boolean isExamining(ProxyExaminer examiner) {
		return examiner.examining;
	}

	static HttpRoute getSettings(ProxyExaminer examiner) {
		return examiner.settings;
	}

	static String getLogTag() {
		return LOG_TAG;
	}

	static HttpRoute examine(ProxyExaminer examiner, HttpRoute settings) {
		return examiner.examineBoth(settings);
	}

	static void setExamining(ProxyExaminer examiner, boolean examining) {
		examiner.examining = examining;
	}

	static void setSettings(ProxyExaminer examiner, HttpRoute settings) {
		examiner.settings = settings;
	}

	static ContainerOperation getPendingOperation(ProxyExaminer examiner) {
		return examiner.pendingOperation;
	}
}
