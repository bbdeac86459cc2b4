package prirono;

import java.io.File;
import java.io.IOException;

import prirono.sysinfo.PlatformSelector;
import prirono.p.cjava.noobfs.ClientVersion2;
import prirono.p.unix.cjava.MiscApi;
import prirono.win32_src.clientui.WinApi;
import prirono.win32_src.noobfs.WindowsError;

final class ProcessLauncher extends Launcher
{
  final ClientLauncher owner;
  private final Callbacks connection;
  private final String command;
  private final String version;
  private final String extraArgs;
  private final String logArgs;

  ProcessLauncher(ClientLauncher owner, String name, Callbacks connection, String command, String version, String extraArgs, String logArgs)
  {
    super(name);
    this.owner = owner;
    this.connection = connection;
    this.command = command;
    this.version = version;
    this.extraArgs = extraArgs;
    this.logArgs = logArgs;
  }

  /**
   * Tears down the current client and then starts a replacement process. The order is fixed: stop
   * the state holder, request shutdown, detach handlers, and only then spawn the process. The JVM
   * always exits at the end.
   */
  public void run()
  {
    boolean bool = ClientLauncher.debugMode;
    Launcher.setHandler(new ErrorHandler(this.owner, this.connection));
    new DeferredCall(this, "mpmain", this.connection, this.version, this.command, this.extraArgs, this.logArgs).start();
    LogFacade.log("{%]1j6", null, 15, ClientLauncher.logTag);
    ClientLauncher.getStateHolder(this.owner).waitForAll(new Subscribable[] { ClientLauncher.getCallback(this.owner) }, 0L, false);
    LogFacade.log("{%]TwV", null, 15, ClientLauncher.logTag);
    // Waits up to 7 seconds for the callback to finish before shutting down.
    LinkRunner.execute(ClientLauncher.getCallback(this.owner), 7000L, true);
    LogFacade.log("{%]AVb", null, 15, ClientLauncher.logTag);
    this.owner.requestShutdown();
    LogFacade.log("{%]zZs", null, 15, ClientLauncher.logTag);
    this.connection.onEvent(new NoOpHandler(this.owner));
    spawn:
    if (ClientLauncher.getDispatcher(this.owner).getState() == 60000)
    {
      if (!PlatformSelector.getHost().isSecure())
        try
        {
          // Passes a handle to this process so the child can wait for this process to exit before
          // it continues.
          int i = WinApi.OpenProcess(1048576, true, WinApi.GetCurrentProcessId());
          ClientLauncher.getLaunchArgs(this.owner).add("-waitforpid:" + i);
        }
        catch (WindowsError e)
        {
          LogFacade.log("{%]nZv" + e.getMessage(), null, 5, ClientLauncher.logTag);
        }
      if (ClientLauncher.getMainSession(this.owner) != null)
      {
        String proxy = ClientLauncher.getMainSession(this.owner).getSink().getSession().toString();
        ClientLauncher.getLaunchArgs(this.owner).add("-proxy:" + proxy);
      }
      // The program directory comes from the first two version components.
      ClientVersion2 programVersion = this.owner.version.copy().setLength(2).selectProgram();
      String program = null;
      selectProgram:
      {
        if (GlobalSettings.version != null)
        {
          program = GlobalSettings.version;
          ClientLauncher.getLaunchArgs(this.owner).add("-executenative:" + programVersion + " ");
          if (!bool)
            break selectProgram;
        }
        program = programVersion.toDir() + File.separator + this.owner.serverName;
      }
      String argumentPrefix = this.command + " " + this.owner.versionExtra.toString() + " " + this.owner.sessionToken + " ";
      try
      {
        if (PlatformSelector.getHost().isRunning())
        {
          String arguments = argumentPrefix + ClientLauncher.getLaunchArgs(this.owner).toString();
          LogFacade.log("{%]/GA" + program + "{%]W08" + arguments, null, 15, ClientLauncher.logTag);
          WinApi.CreateProcess(program, "\"" + program + "\" " + arguments, true);
          if (!bool)
            break spawn;
        }
        // execv replaces this process. The log and network resources are closed first because they
        // will not be flushed afterwards. Reaching the next lines means the exec failed.
        if (PlatformSelector.getHost().isOpen())
        {
          ClientLauncher.getLaunchArgs(this.owner).add("-haslock");
          String arguments = argumentPrefix + ClientLauncher.getLaunchArgs(this.owner).toString();
          LogFacade.log("{%]/GA" + program + "{%]W08" + arguments, null, 15, ClientLauncher.logTag);
          LogFacade.flush();
          GlobalSettings.networkInfo.close();
          // The whole argument string goes as a single argv entry after the program path.
          MiscApi.execv(program, new String[] { program, arguments }, false, true);
          System.err.println("{%]Utp");
          Assert.ensure(false, "{%]Utp");
          if (!bool)
            break spawn;
        }
        if (PlatformSelector.getHost().isConnected())
        {
          ClientLauncher.getLaunchArgs(this.owner).add("-reinvoke:" + PlatformSelector.getHost().getUptime());
          String arguments = argumentPrefix;
          arguments = arguments + ClientLauncher.getLaunchArgs(this.owner);
          LogFacade.log("{%]/GA" + program + "{%]W08" + arguments, null, 15, ClientLauncher.logTag);
          Runtime.getRuntime().exec(new String[] { new File(program).getCanonicalPath(), arguments });
          if (bool)
            Assert.ensure(false, "{%]4OR");
        }
        else
        {
          Assert.ensure(false, "{%]4OR");
        }
      }
      catch (IOException e)
      {
        LogFacade.log("{%]/Xk" + program + "{%]Zce" + e, null, 5, ClientLauncher.logTag);
        // The handler registry is held locked while the error is queued. The display call comes
        // after unlocking.
        this.owner.handlerRegistry.onExit();
        Handler stats;
        try
        {
          stats = this.connection.getStats();
          stats.onOpen(new FormattedMessage("CouldNotExecute_program_errormsg", program, e));
        }
        finally
        {
          this.owner.handlerRegistry.onShutdown();
        }
        stats.stop();
      }
    }
    LogFacade.flush();
    GlobalSettings.networkInfo.close();
    this.connection.stop();
    // Waits up to 10 seconds for the connection to stop before exiting.
    LinkRunner.execute(this.connection, 10000L, true);
    System.exit(0);
    if (Waiter.debugFlag)
      ClientLauncher.debugMode = (!bool);
  }

  static ClientLauncher getOwner(ProcessLauncher launcher)
  {
    return launcher.owner;
  }
}
