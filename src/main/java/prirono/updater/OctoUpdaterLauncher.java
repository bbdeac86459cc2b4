/*
 * Entry point that starts a ClientLauncher named OctoUpdater with a new UpdateSession, passing on
 * the UI flag and the arguments.
 */
package prirono.updater;

import prirono.ClientLauncher;

final class OctoUpdaterLauncher implements prirono.EntryPoint {

    private final boolean showUi;

    OctoUpdaterLauncher(boolean showUi) {
        this.showUi = showUi;
    }

    public void run(String[] args) {
        new ClientLauncher(true, "OctoUpdater", showUi, new UpdateSession()).start(args);
    }
}
