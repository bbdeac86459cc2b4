/*
 * Exposes the native library's Windows calls as static methods: tray icons, windows and menus,
 * message posting, timers, registry access, events and waits, address-change notification, host
 * lookup, proxy discovery and process queries. Handles of every kind are passed as plain ints.
 * Loading the class loads the library and runs its native init. Two helpers are pure Java: one
 * logs and swallows window-destruction errors, the other names proxy types.
 */
package prirono.win32_src.clientui;

import java.io.IOException;
import java.net.UnknownHostException;

import prirono.LogFacade;
import prirono.win32_src.noobfs.OSVERSIONINFO;
import prirono.win32_src.noobfs.REGISTRY_ENTRY;
import prirono.win32_src.noobfs.Window;
import prirono.win32_src.noobfs.WindowsError;

/**
 * Static wrappers over the native prirono library, plus a few helpers.
 */
public class WinApi{

    static {
        // The library must be loaded before init, itself native, can be linked. If either step
        // fails, the error escapes the class initialiser and the class cannot be used.
        System.loadLibrary("prirono");
        init();
    }

    public static final String windowClassName = null;
    public static final String trayTitle = null;

    public static boolean nativeLoaded;

    public static native boolean Shell_NotifyIcon(int hwnd, int id, int flags, int uCallbackMessage, String tip, String icon, int icon_hicon, String szInfo, int szInfoFlags);

    /**
     * Takes the Java Window object along with the creation arguments and returns the new window
     * handle as an int.
     */
    public static native int CreateWindowEx(Window win, int dwExStyle, String lpClassName,
                        String lpWindowName, int dwStyle,
                        int x, int y, int nWidth, int nHeight,
                        int hwndParent, int hMenu, boolean wide);
    public static native void DestroyWindow(int hwnd);

    /**
     * WindowsError extends Error, so code can throw it without a throws clause. Only that type is
     * caught and logged here; anything else still propagates.
     */
    public static void destroyWindowQuietly(int hwnd) {
		try {
            DestroyWindow(hwnd);
		}
		catch (WindowsError e) {
			LogFacade.logSimple("{%]fM6" + e, 5);
		}
    }

    public static native void RegisterClass(int classStyle, int hInstance,
                    int cbClsExtra, String className);

    public static native void TrackPopupMenu(int hMenu, int x, int y, int uFlags, int hwnd);
    public static native int CreatePopupMenu();
    public static native void AppendMenuString(int hmenu, int uFlags, int uItemId, String item);
    public static native void DestroyMenu(int hmenu);
    public static native int MessageBox(int hwnd, String text, String caption, int flags);
    public static native void init();
    public static native int LoadIcon(int lpIconName);
    /**
     * Declares IOException, so every caller must catch or declare it.
     */
    public static native void CreateProcess(String commandLine, String currentDirectory, boolean isKernelClient) throws IOException;
    public static native void PostQuitMessage(int nExitCode);
    public static native boolean PostMessage(int hwnd, int msg, int wParam, int lParam);
    public static native int eventLoop(int quitSem) ;
    public static native int SendObject(int hwnd, Object o);
    public static native int RegisterWindowMessage(String lpString);
    public static native boolean SetForegroundWindow(int messageHandle);
    public static native boolean ReplyMessage(int lresult);

    /**
     * Timers are identified by the window handle plus an event id, so KillTimer needs the same
     * pair that was given to SetTimer.
     */
    public static native void SetTimer(final int hwnd, final int nIDEvent, final int uElapse);
    public static native void KillTimer(final int hwnd, final int nIDEvent);

    public static native int getCurrentProcessId();

    /**
     * Registry access comes in two styles: a one-shot string read with a default value, and
     * handle-based calls where a key that was opened or created is later closed with RegCloseKey.
     */
    public static native String readRegistryString(String path, String key, String defaultValue);
    public static native int RegOpenKeyEx(int hKey, String lpSubKey, int samDesired) throws IOException;
    public static native void RegCloseKey(int hKey);

    public static native REGISTRY_ENTRY RegQueryValueEx(int hKey, String key) throws IOException;
    public static native void RegSetValueEx(int hKey, String key, REGISTRY_ENTRY value) throws IOException;
    public static native void RegDeleteValue(int hKey, String key) throws IOException;
    public static native int RegCreateKeyEx(int hKey, String subKey, int dwOptions, int samDesired);

    /**
     * Event and semaphore handles are ints like the rest, and are released with CloseHandle.
     */
    public static native int CreateEvent(boolean fManualReset, boolean fInitialState);
    public static native void SetEvent(int hEvent);
    public static native void ResetEvent(int hEvent);
    public static native void CloseHandle(int handle);
    public static native int WaitForMultipleObjects(int[] handles, boolean bWaitAll, int milliseconds);
    public static native int WaitForSingleObject(int handle, int dwMilliseconds);
    public static native int CreateSemaphore(int initialCount, int maximumCount, String name);

    /**
     * Overlapped blocks live in native memory and are addressed by int; a block from
     * allocOverlapped is released with freeOverlapped.
     */
    public static native int allocOverlapped(int count);
    public static native void freeOverlapped(int lpOverlapped);

    public static native int NotifyAddrChange(int lpOverlapped);
    public static native int NotifyRouteChange(int lpOverlapped);
    public static native void CancelIo(int hFile);

    public static native int WriteFile(int hFile, byte[] buffer, int count, int count2) throws IOException;

    /**
     * Declares UnknownHostException for names that cannot be resolved, the same convention
     * java.net uses.
     */
    public static native Object[] gethostbyname(String hostName) throws UnknownHostException;

    public static native byte[] stringToUnicode(String s);

    /**
     * Maps proxy type codes to display names: 0, 1 and 3 have names, while any other value,
     * including 2, gives "(null)".
     */
    public static String proxyTypeName(int proxyType)
    {
        switch (proxyType)
        {
        case 0:
            return "Default proxy";
        case 1:
            return "No proxy";
        case 3:
            return "Named proxy";
        }
        return "(null)";
    }
    /**
     * The handle returned by WinHttpOpen is released with WinHttpCloseHandle.
     */
    public static native boolean WinHttpInit();
    public static native int WinHttpOpen(String userAgent, int accessType, String proxyName, String proxyBypass, int flags) throws IOException;
    public static native void WinHttpCloseHandle(int sessionHandle);

    public static native void WinHttpGetProxyForUrl( int sessionHandle, String url, int enableAutoproxy, int autoProxyFlags, String pwszAutoConfigUrl, boolean autoProxyUseDhcp, int[] proxyType, String[] proxyName, String[] proxyBypass) throws IOException;
    public static native void WinHttpGetIEProxyConfigForCurrentUser(boolean[] autoDetect, String[] pwszAutoConfigUrl, String[] proxyName, String[] proxyBypass) throws IOException;

    public static native OSVERSIONINFO GetVersionExA();
    public static native int GetCurrentProcessId();
    public static native int OpenProcess(int desiredAccess, boolean fInheritHandle, int processId);

}
