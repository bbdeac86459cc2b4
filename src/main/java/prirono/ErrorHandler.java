package prirono;

class ErrorHandler extends ShutdownHandler
{
  private SwitchState guard;
  private Callbacks session;
  final ClientLauncher owner;

  public ErrorHandler(ClientLauncher launcher, Callbacks sess)
  {
    this.owner = launcher;
    this.guard = new SwitchState(false);
    this.session = sess;
  }

  /**
   * Handles only the first uncaught error. Later errors return right away once the guard is set.
   */
  public void handleUncaught(Launcher thread, Throwable t)
  {
    boolean debugMode = ClientLauncher.debugMode;
    if (this.guard.setEnabled(true))
      return;
    boolean messageShown = false;
    if (JvmInfo.isProblematicJava())
    {
      messageShown = true;
      Handler stats = this.session.getStats();
      chooseMessage:
      {
        if (JvmInfo.isBetaJava())
        {
          stats.onOpen(new FormattedMessage("InternalErrorBetaJava"));
          if (!debugMode)
            break chooseMessage;
        }
        stats.onOpen(new FormattedMessage("InternalErrorProblematicJava_faqurl", AppConfig.getFaqUrl()));
      }
      stats.stop();
    }

    // With the proxy enabled, the client relaunches instead of showing an error and shutting down.
    if (GlobalSettings.proxySettings.isEnabled())
    {
      this.owner.handlerRegistry.onShutdown();
      LogFacade.logSimple("{%]OXw", 5);
      this.owner.relaunch();
      if (!debugMode)
        return;
    }
    try
    {
      Handler stats;
      LogFacade.logSimple("{%]K5E", 5);
      // The stack-trace dialog is skipped when the trusted-environment message was already shown.
      if (!messageShown)
      {
        stats = this.session.getStats();
        stats.onOpen(new FormattedMessage("InternalError_threadname_stacktrace", thread.getFullName(), Diagnostics.stackTraceOf(t)));
        stats.stop();
      }
    }
    finally
    {
      this.owner.handlerRegistry.onShutdown();
    }
    this.owner.requestShutdown();
  }
}
