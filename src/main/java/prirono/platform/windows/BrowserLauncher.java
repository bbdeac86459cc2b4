package prirono.platform.windows;

import java.io.IOException;

import prirono.ClientSettings;
import prirono.HttpUtils;
import prirono.LogFacade;
import prirono.TextUtil;
import prirono.Waiter;
import prirono.win32_src.clientui.WinApi;

public class BrowserLauncher extends Waiter {

    public static boolean reversed = false;

    public static void openUrl(String url) throws IOException {
        ProcessLauncher r = new ProcessLauncher(url);
        r.start();
        r.join();
        // Failures from the launcher thread are rethrown here in this order: I/O first, then
        // runtime, then fatal.
        if (r.ioError != null) throw r.ioError;
        if (r.runtimeError != null) throw r.runtimeError;
        if (r.launchError != null) throw r.launchError;
    }


    /**
     * Follows the extension's ProgID and prefers its play verb over open. Returns null for an
     * empty extension or when neither key exists.
     */
    public static String findHandlerCommand(String ext) {
        if (ext != null && !ext.equals("")) {
            String progId = WinApi.readRegistryString("HKEY_CLASSES_ROOT", ext, "");
            if (progId != null) {
                String command = WinApi.readRegistryString("HKEY_CLASSES_ROOT", new StringBuffer().append(progId).append("\\shell\\play\\command").toString(), "");
                if (command == null) command = WinApi.readRegistryString("HKEY_CLASSES_ROOT", new StringBuffer().append(progId).append("\\shell\\open\\command").toString(), "");
                return command;
            }
        }
        return null;
    }    

    private static String buildCommand(String command, String url, String ext) {
        String url2 = url;
        // iTunes is given /url in place of /play.
        if (command.toLowerCase().indexOf("itunes.exe")>=0) command = TextUtil.replaceAll(command, " /play ", " /url ");
        if (command.toLowerCase().indexOf("winamp.exe")>=0) {
                if (ext!=null && ext.equals(".asf")) url2 = HttpUtils.appendQueryParam(url,"WMContent=.wma");
        }

        // A leading %VAR% is expanded from the environment. If the variable is unset the command
        // is left unchanged.
        if (command.charAt(0)=='%') {
            int k = command.indexOf('%',1) ;
            if (k>1) {
                String field = command.substring(1 ,k);
                String value = System.getenv(field);
                if (value!=null) command = new StringBuffer().append(value).append(command.substring(k+1)).toString();
            }
        }
        String arg = quoteArgument(url2);
        // Checks for the index to be greater than 0, so a placeholder at position 0 is not
        // replaced and the URL is appended after the command instead.
        if (command.indexOf("\"%1\"")>0) {
            return TextUtil.replaceAll(command, "\"%1\"", arg);
        } else if (command.indexOf("\"%L\"")>0) {
            return TextUtil.replaceAll(command, "\"%L\"", arg);
        } else {
            return new StringBuffer().append(command).append(" ").append(arg).toString();
        }
    }    

    /**
     * Embedded quotes become %22. Trailing backslashes are doubled so that a closing quote after
     * them is not escaped. For example, a\ becomes "a\\".
     */
    private static String quoteArgument(String arg) {
        String s = TextUtil.replaceAll(arg, "\"", "%22");
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '\\') end--;
        return new StringBuffer().append("\"").append(s).append(s.substring(end)).append("\"").toString();
    }

    public static boolean playUrl(String url) {
        String[][] strs = new String[][] {
            { "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\IEXPLORE.EXE",
            "" },

            { "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\firefox.exe",
            "" },

            { "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Mozilla\\Mozilla 1.6\\bin",
            "PathToExe",
            },

            { "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Netscp6.exe",
            ""
            },

            { "HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Netscp.exe",
            "" 
            },

        };

        // Kept outside each try so that a failure log can show the command that was attempted.
        String command = "";
        String ext = HttpUtils.getFileExtension(url);
        { String httpHandlerCmd = findHandlerCommand(".html");
            // The registered .html handler is tried first, but only when the launch mode is 1.
            if (httpHandlerCmd!=null && ClientSettings.getInstance().getBrowser()==1) {
            try { command = buildCommand(httpHandlerCmd, url, ext);
                openUrl(command);
                return true;
            } catch (Throwable t) {
                LogFacade.log(t,"{%]bgs",10,"{%]OP4");
                LogFacade.log(new StringBuffer().append("{%]uo0").append(command).toString(),"{%]bgs",10,"{%]OP4");
            }}}

        { int i = 0; while (i<strs.length) {
            String prg =  WinApi.readRegistryString(strs[i][0], strs[i][1], strs[i][2]);
            if (prg==null) {
            } else { try {
                command = buildCommand(prg, url, ext);
                openUrl(command);
                return true;
            } catch (Throwable t) {
                LogFacade.log(t,new StringBuffer().append("{%]Q4g").append(i).append("{%]srY").toString(),10,"{%]OP4");
                LogFacade.log(new StringBuffer().append("{%]uo0").append(command).toString(),new StringBuffer().append("{%]Q4g").append(i).append("{%]srY").toString(),10,"{%]OP4");
            } }
        i++;} }

        LogFacade.logTagged(new StringBuffer().append("{%]bfn").append(ClientSettings.getInstance().getBrowser()).toString(),5,"{%]OP4");
        // This is reached only when every launch attempt failed.
        if (Waiter.debugFlag) { reversed=!reversed; } 
        return false;
    }
}
