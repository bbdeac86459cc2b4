/*
 * Base class whose wm_ methods supply default handling for window events: the void ones do
 * nothing, the boolean ones return true and the int ones return 0. WinApi.CreateWindowEx takes an
 * instance, and subclasses override only the events they need.
 */
package prirono.win32_src.noobfs;

public class Window {
    public int hwnd;
    /**
     * Static, so one flag is shared by every Window instance rather than kept per window.
     */
    public static boolean registered;

    public void wm_create() {
    }

    public boolean wm_quit(int exitCode) {
		return true;
	}


    public void wm_command(int cmd) {
    }

    public void wm_systray(int lParam, int wParam, int clientID) {
    }


    public boolean wm_close() {
        return true;
    }

    public void wm_destroy() {
    }



    public void wm_timer(int timerId) {
    }

    public boolean wm_initdialog(int hwndFocus) {
    	return true;
    }

	public void wm_endsession(boolean logoff, boolean shutdown) {
	}

	public void wm_registered(int wParam, int lParam, int clientID) {
	}

	public int wm_object(Object object) {
		return 0;
	}

	public int wm_copydata_newInvocation(String str) {
		return 0;
	}

	public int wm_copydata_urlConvert(int clientID, int type, int cap, String url) {
		return 0;
	}

	public void wm_copydata_quit() {
	}

}
