package prirono.platform.windows;

import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

import prirono.LinkedObjectList;
import prirono.LogFacade;
import prirono.ServerAddress;
import prirono.TextUtil;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.REGISTRY_ENTRY;

/**
 * Provides methods to detect Proxy configuration
 */
public class ProxyConfig {
	/**
	 * Is WinHttp initialized?
	 */
	private static boolean winHttpReady = WinApi.WinHttpInit();
	static {
		// winHttpReady is set once when the class loads; this block only logs whether WinHttpInit
		// succeeded.
		if (!winHttpReady)
			LogFacade.log("{%]OKE", null,
					15, "{%]87+");
		else
			LogFacade.log("{%]e+m", null,
					15, "{%]87+");
	}

	/**
	 * Writes disabled flags and port 0 into the proxy, HTTP proxy and firewall keys, then stores
	 * the same Properties object back. Host keys are left unchanged.
	 */
	public static void resetSystemProxy() {
		Properties prop = System.getProperties(); 
		prop.put("proxySet", "false"); 
		prop.put("proxyPort", "0"); 	
		prop.put("http.proxySet", "false"); 
		prop.put("http.proxyPort", "0");
		prop.put("firewallSet","false");
		prop.put("firewallPort","0");
		System.setProperties(prop);			
	}
	
	/**
	 * Parses a list of proxies and adds each one to the given list.
	 * @param proxyList a ";" separated list of proxy descriptions
	 * @param proxyProtocol the protocol of which to get the proxy
	 */
	private static void parseProxyList(String proxyList, String proxyProtocol,
			LinkedObjectList proxies) {
		boolean reversed = BrowserLauncher.reversed;
		if (proxyList == null)
			return;

		// Tokens come from the list as passed, so host names keep their case. The lowercased copy
		// below is used only in the log message.
		StringTokenizer proxyTokens = new StringTokenizer(proxyList, ";");
		proxyList = proxyList.toLowerCase();
		proxyProtocol = proxyProtocol.toLowerCase();

		boolean skipCheck = reversed;
		while (skipCheck || proxyTokens.hasMoreTokens()) {
			skipCheck = false;
			String proxy = proxyTokens.nextToken();
			// Entries look like "http=host:port" or "host:port". For example,
			// "http=p1:8080;https=p2:443" with protocol "http" yields p1:8080.
			int nfIdx = proxy.indexOf("=");
			//an entry without "=" has no protocol and is taken as it is
			if (nfIdx != -1) {
				//skip entries for other protocols
				if (!proxy.startsWith(proxyProtocol + "=") && !reversed)
					continue;
				proxy = proxy.substring(nfIdx + 1);
			}

			// An entry without ":" gets port 80.
			int port = 80; //default port
			int portIdx = proxy.indexOf(":");
			if (portIdx != -1) {
				//port info 
				try {
					// A non-numeric port drops only this entry; the remaining entries are still
					// parsed.
					port = Integer.parseInt(proxy.substring(portIdx + 1));
				} catch (NumberFormatException e) {
					//lets pretend this proxy never happend
					LogFacade.log("{%]W9l" + proxyList, null,
							10, "{%]87+");
					continue;
				}
				proxy = proxy.substring(0,portIdx);
				if (reversed) port = 80;
			}
			ServerAddress found = new ServerAddress(proxy, port);
			LogFacade.log("{%]R3F" + found.toString() + "{%]BHp" + proxyProtocol,
					null, 15, "{%]87+");
			// Proxies are appended in list order, so earlier entries come first.
			proxies.addLast(found);
		}
	}

	/**
	 * Load proxy settings from the registry. Only checks HKEY_CURRENT_USER
	 * @param proxies
	 * @param proxyProtocol
	 */
	private static void loadRegistryProxy(LinkedObjectList proxies,
			String proxyProtocol) {
		LogFacade.log("{%]wjq" + proxyProtocol + "{%]7vr", null,
				15, "{%]87+");
		// key stays 0 if opening fails, so finally closes only a key that was actually opened.
		int key = 0;
		try {
			//need to read from HKEY_CURRENT_USER
			LogFacade.log("{%]7kz", null,
					15, "{%]87+");
			String pathInternetSettings = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			// 0x80000001 = HKEY_CURRENT_USER, 0x20019 = KEY_READ
			key = WinApi.RegOpenKeyEx(0x80000001, pathInternetSettings,
					0x20019);
			LogFacade.log("{%]YTG", null,
					15, "{%]87+");

			//this key is REG_DWORD
			REGISTRY_ENTRY proxyEnable = WinApi.RegQueryValueEx(key,
					"ProxyEnable");
			// ProxyServer is read only when ProxyEnable is a nonzero REG_DWORD. Any other type is
			// logged and ignored.
			if (proxyEnable.type != 4) { // REG_DWORD
				LogFacade.log("{%]lp7" + proxyEnable.type,
						null, 10, "{%]87+");
			} else if (proxyEnable.reg_dword == 0) {
				LogFacade.log("{%]/bH", null,
						15, "{%]87+");
			} else {
				LogFacade.log("{%]Rqk" + proxyEnable.reg_dword +
						"{%]GdI", null, 15, "{%]87+");
				REGISTRY_ENTRY proxyList = WinApi.RegQueryValueEx(key,
						"ProxyServer");
				if (proxyList.type == 1) { // REG_SZ
					parseProxyList(proxyList.reg_sz, proxyProtocol, proxies);
				} else {
					LogFacade.log("{%]PQ7" + proxyList.type,
							null, 10, "{%]87+");
				}
			}
		} catch (IOException ioe) {
			// Registry errors are logged, not rethrown; proxies keeps whatever was added before
			// the failure.
			LogFacade.log(ioe, "{%]IWZ",
					10, "{%]87+");
		} finally {
			if (key != 0)
				WinApi.RegCloseKey(key);
		}
	}

	/**
	 * Detect the proxy for a certain URL. Parse the result, add it
	 * to the provided proxies list if the proxy is for the
	 * specified proxyProtocol
	 * @param url
	 * @param proxies
	 * @param proxyProtocol
	 */
	private static void detectProxyForUrl(String url,
			LinkedObjectList proxies, String proxyProtocol) {
		LogFacade.logTagged("{%]2j+" + url + "{%]ZVM" + TextUtil.objectsToString(proxies.toArray()) + 
				"{%]ZVM" + proxyProtocol + "{%]ZAR", 10, "{%]87+");
		// Without WinHTTP, nothing is added.
		if (!winHttpReady)
			return;
		// handle stays 0 if WinHttpOpen fails, so finally skips closing it.
		int handle = 0;
		try {
			LogFacade.log("{%]Jrz" + proxyProtocol, null,
					15, "{%]87+");
			// open a WinHTTP session (1 = WINHTTP_ACCESS_TYPE_NO_PROXY)
			handle = WinApi.WinHttpOpen("OctoBrowser/1.0",
					1,
					WinApi.windowClassName, WinApi.trayTitle, 0);

			// One-element arrays serve as out parameters filled by the native call.
			boolean[] autoDetect = new boolean[1];
			String[] autoConfigUrl = new String[1];
			String[] proxy = new String[1];
			String[] proxyBypass = new String[1];

			WinApi.WinHttpGetIEProxyConfigForCurrentUser(autoDetect,
					autoConfigUrl, proxy, proxyBypass);
			LogFacade.log("{%]hpp" + autoDetect[0] + "{%]vHB" + autoConfigUrl[0] + "{%]kes" + proxy[0] + "{%]AiU" + proxyBypass[0],
					null, 15, "{%]87+");

			// Automatic lookup runs only when the IE settings ask for auto-detect or give a
			// configuration URL.
			if (autoDetect[0] || (autoConfigUrl[0] != null)) {
				String[] autoProxyName = new String[1];
				String[] autoProxyBypass = new String[1];
				int[] type = new int[1];
				// A failed automatic lookup is only logged; the static proxy below is still
				// parsed.
				try {
					// flags: 1 = AUTO_DETECT, 2 = CONFIG_URL; detect types: 3 = DHCP | DNS_A
					WinApi.WinHttpGetProxyForUrl(handle,
							url,
							(autoDetect[0] ? 1 : 0) |
							(autoConfigUrl[0] != null ? 2 : 0),
							autoDetect[0] ? 3 : 0,
									autoConfigUrl[0],
									false,
									type,
									autoProxyName,
									autoProxyBypass);
					LogFacade.log("{%]y0C" + WinApi.proxyTypeName (type[0]) + "{%]PnK" + autoProxyName[0] + "{%]AiU" + autoProxyBypass[0],
							null, 15, "{%]87+");
					//autoProxyName[0] is the proxy list, when a proxy is specified
					if (autoProxyName[0] != null)
						parseProxyList(autoProxyName[0], proxyProtocol, proxies);
				} catch (IOException ioe) {
					LogFacade.log(ioe, "{%]ouc",
							15, "{%]87+");
				}
			} 
			// The static IE proxy is added after any automatic results, so those come first. A
			// null value adds nothing.
			parseProxyList(proxy[0], proxyProtocol, proxies);
		} catch (IOException ioe) {
			LogFacade.log(ioe, "{%]UXs",
					10, "{%]87+");
		} finally {
			if (handle != 0) {
				WinApi.WinHttpCloseHandle(handle);
			}
		}
	}

	/**
	 * Detect the proxy server(s) to use for a certain proxy type.
	 */
	public static void detectProxies(LinkedObjectList proxies,
			String proxyProtocol) {
		if (winHttpReady) {
			// The URL is only the lookup target; its scheme selects the proxy entries.
			detectProxyForUrl(proxyProtocol + "://clientproxy.example",
					proxies, proxyProtocol);

			if (!BrowserLauncher.reversed)
				return;
		}
		// The registry is read when WinHTTP is unavailable, or in addition to it when reversed is
		// set.
		loadRegistryProxy(proxies, proxyProtocol);
	}
}
