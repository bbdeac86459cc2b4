/*
 * Launcher task that logs commandLineString and starts a process from it through
 * WinApi.CreateProcess. Nothing leaves run: an IOException, Error or RuntimeException is stored in
 * ioError, launchError or runtimeError, and all three stay null on success, so a caller reads them
 * after the task has run.
 */
package prirono.platform.windows;

import java.io.IOException;

import prirono.Launcher;
import prirono.LogFacade;
import prirono.win32_src.clientui.WinApi;

class ProcessLauncher extends Launcher
{
    @Override
    public void run()
    {
        try
        {
            LogFacade.logTagged("{%]JRH" + commandLineString, 15, "{%]bud");
            WinApi.CreateProcess(
        		null,
        		commandLineString,
        		false
        			);
        }
        catch (IOException ioe)
        {
        	ioError = ioe;
        } 
        catch (Error error)
        {
            launchError = error;
        }
        catch (RuntimeException rte)
        {
        	runtimeError = rte;
        }
    }

    ProcessLauncher( String commandline )
    {
        super("{%]bud");
        commandLineString = commandline;
    }

    String commandLineString;
    Error   launchError = null;
    IOException ioError = null;
    RuntimeException runtimeError = null;
}
