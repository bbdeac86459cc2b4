package prirono;

class ErrorHandler extends ShutdownHandler
{
  private SwitchState guard;
  private Callbacks session;
  final ClientLauncher owner;

  public ErrorHandler(ClientLauncher paramClientLauncher, Callbacks sess)
  {
    this.owner = paramClientLauncher;
    this.guard = new SwitchState(false);
    this.session = sess;
  }

  /**
   * Handles only the first uncaught error. Later errors return right away once the guard is set.
   */
  public void handleUncaught(Launcher paramLauncher, Throwable t)
  {
    boolean bool = ClientLauncher.debugMode;
    if (this.guard.setEnabled(true))
      return;
    boolean bool2 = false;
    if (JvmInfo.isProblematicJava())
    {
      bool2 = true;
      Handler localClientStats = this.session.getStats();
      chooseMessage:
      {
        if (JvmInfo.isBetaJava())
        {
          localClientStats.onOpen(new FormattedMessage("InternalErrorBetaJava"));
          if (!bool)
            break chooseMessage;
        }
        localClientStats.onOpen(new FormattedMessage("InternalErrorProblematicJava_faqurl", AppConfig.getFaqUrl()));
      }
      localClientStats.stop();
    }

    // With the proxy enabled, the client relaunches instead of showing an error and shutting down.
    if (GlobalSettings.proxySettings.isEnabled())
    {
      this.owner.handlerRegistry.onShutdown();
      LogFacade.logSimple("{%]OXw", 5);
      this.owner.relaunch();
      if (!bool)
        return;
    }
    try
    {
      Handler localClientStats;
      LogFacade.logSimple("{%]K5E", 5);
      // The stack-trace dialog is skipped when the trusted-environment message was already shown.
      if (!bool2)
      {
        localClientStats = this.session.getStats();
        localClientStats.onOpen(new FormattedMessage("InternalError_threadname_stacktrace", paramLauncher.getFullName(), Diagnostics.stackTraceOf(t)));
        localClientStats.stop();
      }
    }
    finally
    {
      this.owner.handlerRegistry.onShutdown();
    }
    this.owner.requestShutdown();
  }
}
