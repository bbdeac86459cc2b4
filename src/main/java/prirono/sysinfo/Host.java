/*
 * Contract for the platform layer that PlatformSelector hands out; DefaultHost, WindowsPlatform,
 * MacOpener and DesktopPlatform are all assigned to it. It groups lifecycle calls (start, stop,
 * sleep), boolean state checks, and accessors for status, config, stats and metrics. It also
 * covers name resolution, network setup through connect, listen, setPeer, setRelay and setLimit,
 * and clock and counter readings.
 */
package prirono.sysinfo;

import java.io.IOException;
import java.net.UnknownHostException;

import prirono.Callbacks;
import prirono.Connection;
import prirono.IpAddress;
import prirono.HandleProvider;
import prirono.LimitsConfig;
import prirono.Marker4;
import prirono.ProxyResolver;
import prirono.ParseException2;
import prirono.HostResolver;
import prirono.SettingsStore;
import prirono.SocketProvider;

public interface Host extends Marker4, ProxyResolver, HostResolver, HandleProvider {

	public void start();
	
	public void stop();
	
	public void sleep(int ms);
	
	
	public boolean isOpen();
	
	public boolean isRunning();
	
	public boolean isConnected();
	
	public boolean isSecure();
	
	public boolean isReady();
	
	public boolean isBlocked(String resource);
	
	public Connection getStatus();
	
    public SocketProvider getConfig();

    public Callbacks getStats();
    
    public String getPlatformName();
	
    public IpAddress[] resolve(String name) throws UnknownHostException;
	
    public void connect(String name, SettingsStore props) throws IOException, ParseException2;
    
    
    public void listen(String addr, SettingsStore props) throws IOException;
    
    public void setPeer(String test, int localPort) throws IOException;
    
    public void setRelay(boolean r);
    
    public void setLimit(int rate);
    
    
    public LimitsConfig getStream(int period);
    
	public long getTime();

    public long getUptime();
    
    public String getHostName();
    
    public long getBytesIn();
	
    
    public NtlmAuthenticator getMetrics();
	
}
