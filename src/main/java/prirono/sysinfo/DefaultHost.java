/*
 * Fallback Host that PlatformSelector holds until its main method installs a platform-specific
 * one. Only getTime, sleep and getPlatformName do real work. isReady, isConnected, isSecure and
 * isRunning report false, and start, stop, setLimit, setPeer, setRelay and listen silently do
 * nothing. Every other method, isOpen included, throws StreamError, so callers must not reach
 * those while this host is installed.
 */
package prirono.sysinfo;

import java.io.IOException;
import java.net.UnknownHostException;

import prirono.Callbacks;
import prirono.Connection;
import prirono.IpAddress;
import prirono.LimitsConfig;
import prirono.LinkedObjectList;
import prirono.ParseException2;
import prirono.Selectable;
import prirono.SettingsStore;
import prirono.SocketProvider;
import prirono.StreamError;

public class DefaultHost implements Host {

	@Override
	public boolean isOpen() {
		throw new StreamError();
	}

	@Override
	public NtlmAuthenticator getMetrics() {
		throw new StreamError();
	}

	@Override
	public LimitsConfig getStream(int period) {
		throw new StreamError();
	}

	@Override
	public SocketProvider getConfig() {
		throw new StreamError();
	}

	@Override
	public IpAddress[] resolve(String name) throws UnknownHostException {
		throw new StreamError();
	}

	@Override
	public long getUptime() {
		throw new StreamError();
	}

	@Override
	public long getBytesIn() {
		throw new StreamError();
	}

	@Override
	public long getTime() {
		// Wall-clock milliseconds since the epoch, taken straight from the system clock.
		return System.currentTimeMillis();
	}


	@Override
	public Connection getStatus() {
		throw new StreamError();
	}

	@Override
	public String getHostName() {
		throw new StreamError();
	}

	@Override
	public Callbacks getStats() {
		throw new StreamError();
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public boolean isBlocked(String resource) {
		throw new StreamError();
	}

	@Override
	public void connect(String name, SettingsStore props) throws IOException,
			ParseException2 {
		throw new StreamError();
	}

	@Override
	public void setLimit(int rate) {
	}

	@Override
	public void setPeer(String test, int localPort) throws IOException {
	
	}

	@Override
	public void sleep(int ms) {
		  // An interrupt is swallowed: the sleep ends early, and because Thread.sleep clears the
		  // interrupt status when it throws, the thread no longer shows as interrupted.
		  try
	        {
	            Thread.sleep(ms);
	        }
	        catch (final InterruptedException ex)
	        {
	        }
	}
	@Override
	public void start() {
	}

	@Override
	public void setRelay(boolean r) {
	}

	@Override
	public void listen(String addr, SettingsStore props) throws IOException {
	}

	@Override
	public LinkedObjectList resolveProxies(String name) {
		throw new StreamError();
	}

	@Override
	public Selectable getHandle() {
		throw new StreamError();
	}

	@Override
	public String getPlatformName() {
		// A fixed name, not read from the running system.
		return "java";
	}
}
