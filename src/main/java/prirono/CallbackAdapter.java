/*
 * Adapts Output to a launcher callback: each logged message reaches the callback as a one-item
 * list passed through normalizeArgs, prompts return null, and open logs, then requests launcher
 * shutdown.
 */
package prirono;

class CallbackAdapter implements Output {
    final ClientLauncher launcher;

    public void log(String msg) {
        ClientLauncher.getCallback(launcher).onEvent(ClientLauncher.normalizeArgs(new StringList(msg)));
    }
    public boolean isEnabled() { return false; }
    public String prompt(String question, boolean asSecret) { return null; }
    public void open() {
        LogFacade.logString("{%]kjB");
        launcher.requestShutdown();
    }
    public void close() {}

    CallbackAdapter(ClientLauncher launcher) { this.launcher = launcher; }
}
