package prirono.platform.windows;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import prirono.Callbacks;
import prirono.ConnectionManager;
import prirono.Connection;
import prirono.GlobalSettings;
import prirono.IpAddress;
import prirono.LimitsConfig;
import prirono.LogFacade;
import prirono.LinkedObjectList;
import prirono.RegistryStore;
import prirono.Selectable;
import prirono.SettingsStore;
import prirono.SocketProvider;
import prirono.sysinfo.NtlmAuthenticator;
import prirono.sysinfo.Host;
import prirono.sysinfo.AuthException;
import prirono.p.cjava.CMisc;
import prirono.p.windows.cjava.MiscApi;
import prirono.p.windows.cjava.MonotonicClock;
import prirono.p.windows.cjava.ProcessApi;
import prirono.p.windows.cjava.TimeApi;
import prirono.p.windows.cjava.WinSSPI;
import prirono.p.windows.cjava.WinSetup;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.OSVERSIONINFO;
import prirono.win32_src.noobfs.REGISTRY_ENTRY;

public class WindowsPlatform implements Host {

    CpuWatchdog watchdog = new CpuWatchdog();
    ClientSession callbacks = new ClientSession();

    TrayMarker sampler = new TrayMarker();

	/**
	 * The native library must be loaded before WinSetup and ProxyConfig, since those use native
	 * calls.
	 */
	public void stop() {
		System.loadLibrary("prirono");
		
		WinSetup.init();
		
		ProxyConfig.resetSystemProxy();

		LogFacade.logTagged(new StringBuffer().append("{%]576").append(MiscApi.getACP()).append("{%]2YR").append(MiscApi.getPrimaryLangId()).append("{%]Q5F").append(MiscApi.getSubLangId()).append("{%]mv8").append(getOsName()).toString(),15,"{%]y51");
	}

    public void setRelay(boolean val) {
        if (val) {
            ThreadRegistry.registerCurrentThread(); 
        } else {
            ThreadRegistry.unregisterCurrentThread();
        }
    }

    public void start() {
        watchdog.start();
    }

    public long getBytesIn() {
        try {
            // Returns the working set size in bytes, or -1 when the query fails.
            return ProcessApi.GetProcessMemoryInfo(ProcessApi.GetCurrentProcess()).WorkingSetSize;
        } catch (IOException e) {
            return -1L;
        }
    }

    public boolean isSecure() { return false;
    }

    public void sleep(int millis) {
		TimeApi.sleep(millis);
    }

	public long getTime() {
		return MonotonicClock.now();
	}

    public Callbacks getStats() { 
		return callbacks;
    }

    public boolean isBlocked(String value) {
        return BrowserLauncher.playUrl(value);
    }

    public Selectable getHandle() {
        return new NetChangeWatcher();
    }

    public IpAddress[] resolve(String name) throws UnknownHostException {
        // Each returned element is taken as a raw address byte array and wrapped in order.
        Object[] obj = WinApi.gethostbyname(name);
        IpAddress[] dst = new IpAddress[obj.length];
        { int i = 0; while (i<obj.length) {
            dst[i] = new IpAddress((byte[])obj[i]);
        i++;} }
        return dst;
    }

    public LimitsConfig getStream(int mode) {
        return new WindowsResource(mode);
    }

    public void connect(String name, SettingsStore store) throws IOException {
        RegistryStore.readValues(name,store);
    }

    public void listen(String name, SettingsStore store) throws IOException {
        RegistryStore.writeValues(name,store);
    }

    /**
     * Mode 2 removes this name's Run entry; any other mode creates or overwrites it. The handle is
     * closed in finally on both paths.
     */
    public void setPeer(String name, int mode) throws IOException {
        int hk = 0;
        try {
            if (mode==2) {
                try {
                    // HKEY_CURRENT_USER, KEY_SET_VALUE
                    hk = WinApi.RegOpenKeyEx(
                        -2147483647, 
                        "Software\\Microsoft\\Windows\\CurrentVersion\\Run", 
                        2
                    );
                    // The value name is the fixed prefix followed directly by the name, so an
                    // empty name gives the bare prefix.
                    WinApi.RegDeleteValue(hk, new StringBuffer().append("Prirono Streaming Services").append(name).toString() );
                    return;
                } catch (IOException ioe) {
                    LogFacade.log(new StringBuffer().append("{%]CL0").append(ioe).toString(),null,10,"{%]y51");
                    return;
                }
            }
            // HKEY_CURRENT_USER, REG_OPTION_NON_VOLATILE, KEY_SET_VALUE
            hk = WinApi.RegCreateKeyEx(
                -2147483647, 
                "Software\\Microsoft\\Windows\\CurrentVersion\\Run", 
                0, 
                2
            );
            REGISTRY_ENTRY re = new REGISTRY_ENTRY();
            re.type = 1; // REG_SZ
            // The quoted canonical path lets a path with spaces run as one program. When
            // GlobalSettings.version is null it falls back to launcher.exe, resolved against the
            // working directory.
            re.reg_sz = new StringBuffer().append("\"").append(new File((GlobalSettings.version!=null)? GlobalSettings.version : "launcher.exe").getCanonicalPath()).append("\"").append(" -inv:bootrun").toString();
            WinApi.RegSetValueEx(hk, new StringBuffer().append("Prirono Streaming Services").append(name).toString(), re);
        } finally {
            // A handle of 0 means no key was opened, so there is nothing to close.
            if (hk!=0) WinApi.RegCloseKey(hk);
        }
    }

    public String getPlatformName() {
        return CMisc.getPlatformName();
    }

    public String getHostName() { 
		OSVERSIONINFO verinfo = WinApi.GetVersionExA();
		// Gives major.minor.build.platformId followed by the service pack text.
		return new StringBuffer().append(verinfo.dwMajorVersion).append(".").append(verinfo.dwMinorVersion).append(".").append(verinfo.dwBuildNumber).append(".").append(verinfo.dwPlatformId).append(".").append(new String(verinfo.szCSDVersion)).toString();
    }    

    public long getUptime() {
        // Returns the current process id, not a time value.
        return WinApi.getCurrentProcessId();
    }

    public boolean isConnected() { 
        return false;
    }

    public boolean isReady() { 
        return false;
    }

    public boolean isRunning() { 
        return true;
    }

    public boolean isOpen() {
        return false;
    }

    public void setLimit(int limit) {
	   LogFacade.logSimple(new StringBuffer().append("{%]kNR").append(limit).toString(),15);
       ProcessApi.SetProcessAffinityMask(ProcessApi.GetCurrentProcess(), limit);
    }

    public SocketProvider getConfig() {
        return new ConnectionManager();
    }

    public Connection getStatus() {
        return new WinPlatform();
    }

    private long lastValue = Long.MIN_VALUE;
    /**
     * This is static, so after one SSPI failure every instance returns null without trying again.
     */
    private static boolean sspiFailed = false;

    public NtlmAuthenticator getMetrics() {
        if (!sspiFailed) {
            try {
                return new WinSSPI();
            } catch (AuthException e) {
                LogFacade.logTagged(new StringBuffer().append("{%]dOP").append(e).toString(),10,"{%]y51"); 
                sspiFailed=true;
            }}
        return null;
    }

	public String getOsName() {
		OSVERSIONINFO verinfo = WinApi.GetVersionExA();
		// Any major version 6 is reported as Vista. Checks that need the platform id come last, so
		// that NT 4.0 and 95 can be told apart.
		if (verinfo.dwMajorVersion == 6) {
			return "Windows Vista";
		} else if (verinfo.dwMajorVersion == 5 && verinfo.dwMinorVersion == 2) {
            return "Windows Server 2003";
		} else if (verinfo.dwMajorVersion == 5 && verinfo.dwMinorVersion == 1) {
            return "Windows XP";
        } else if (verinfo.dwMajorVersion == 5 && verinfo.dwMinorVersion == 0) {
            return "Windows 2000";
		} else if (verinfo.dwMajorVersion == 4 && verinfo.dwMinorVersion == 90) {
            return "Windows ME";
        } else if (verinfo.dwMajorVersion == 4 && verinfo.dwMinorVersion == 10) {
            return "Windows 98";
        } else if (verinfo.dwMajorVersion == 4 && verinfo.dwMinorVersion == 0 && verinfo.dwPlatformId == 2) {
            return "Windows NT 4.0";
        } else if (verinfo.dwMajorVersion == 4 && verinfo.dwMinorVersion == 0 && verinfo.dwPlatformId == 1) {
            return "Windows 95";
        }
		return "Unknown Windows";
    } 

    public LinkedObjectList resolveProxies(String protocol) {
        LinkedObjectList proxies = new LinkedObjectList();
        ProxyConfig.detectProxies(proxies,protocol);
        return proxies;
    }        

}
