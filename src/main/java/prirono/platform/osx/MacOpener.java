package prirono.platform.osx;

import java.io.IOException;

import prirono.Callbacks;
import prirono.ClientSettings;
import prirono.GlobalSettings;
import prirono.LogFacade;
import prirono.sysinfo.NtlmAuthenticator;
import prirono.unix.UnixPlatform;

/**
 * MacOpener is the Mac platform: it opens URLs and creates the Mac callbacks.
 */
public class MacOpener extends UnixPlatform {

	protected Callbacks createCallbacks() {
		return new MacPlatform();
	}

    /**
     * True means the opening command was started, not that the page loaded. Browser setting 0 uses
     * AppleScript, trying Safari first and falling back to the default handler; other values use
     * the open command.
     */
    public boolean isBlocked(String url) {
        int browser = ClientSettings.getInstance().getBrowser();
        if ( browser == 0 )  {
            // escape the URL for use inside an AppleScript string literal
            String quoted = url == null ? null : url.replace("\\", "\\\\").replace("\"", "\\\"");
            return runAppleScript( new String[] {
                "try",
                "tell application \"Safari\"",
                "open location \""+quoted+"\"",
                "end tell",
                "on error",
                "open location \""+quoted+"\"",
                "end try",
                },
                "failed to open url with recommended browser (and default browser) ");
        }
        else return openWithOpen(url);

    }
    public boolean isConnected() { return true; }
    public boolean isReady() { return false; }
	private boolean openWithOpen( String url) {
		try {
            // String.valueOf turns a null URL into the text "null" instead of failing.
            Runtime.getRuntime().exec(new String[] { "open", String.valueOf(url) });
			return true;
		}
		catch ( IOException ex) {
            LogFacade.log( "{%]E8R"+ex, null, 5, "{%]zg7");
		} 
		return false; 
	}
    /**
     * Returns true if the java.version system property indicates this
     * java is version 1.3.x.
     *
     * @return true if this java is java 1.3 flavored.
     */
    public static boolean isJava13() {
        // Matches by prefix, so "1.3.1" yields true.
        return System.getProperty("java.version").startsWith("1.3");
    }
    /**
     * Returns the data directory followed by a slash.
     */
    public static String getBaseDir() {
        // A dataPath of /data gives /data/; MacDialogs appends the icon file name straight after
        // it.
        return GlobalSettings.dataPath+"/";
    }
    /** Runs the given lines through osascript, one -e option per line.
     */
    private static boolean runAppleScript(String[] scriptLines, String errMsg) {
		boolean debugFlag = MacDialogs.debugFlag3;	
        // Two script lines give osascript -e line1 -e line2, an array of 1+2*2 = 5 entries.
        String[] shellCommands = new String[1+2*scriptLines.length];
        shellCommands[0] = "osascript";
        boolean checkEnd = !debugFlag;
        for (int index=1, lineNo=0; !checkEnd || index<shellCommands.length; lineNo++) {
            shellCommands[index++] = "-e";
            shellCommands[index++] = scriptLines[lineNo];
            checkEnd = true;
        }
        try {
            // Success means the process started; the script's own result is not checked.
            Runtime.getRuntime().exec(shellCommands);
            return true;
        } catch (Exception e) {
            LogFacade.log("{%]Iku" + errMsg, null, 5, "{%]zg7");
        }
        return false;
    }
    public boolean isOpen() { return false; }
public NtlmAuthenticator getMetrics() {
	return null;
}
}
