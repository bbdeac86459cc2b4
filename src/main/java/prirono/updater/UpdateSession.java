/*
 * Drives a whole update run. onMessage stores the peer link and calls performUpdateCheck, which
 * works out the local version and then repeats UpdateChecker passes. It waits and retries on the
 * levels that allow it, until a pass succeeds, a level ends the run or the idle timeout passes.
 * After a successful pass, installComponents uses the returned bitmask to choose which native or
 * program version to hand to the peer link's connect. The dialog, codec, waiter and each checker
 * are registered in subTasks, so a stop that closes the state stops them together.
 */
package prirono.updater;

import prirono.AppConfig;
import prirono.Base;
import prirono.Assert;
import prirono.PercentDecay;
import prirono.GlobalSettings;
import prirono.Waiter;
import prirono.TimedWait;
import prirono.Selectable;
import prirono.Launcher;
import prirono.EventListener;
import prirono.StringList;
import prirono.FormattedMessage;
import prirono.NamedValue;
import prirono.p.cjava.noobfs.ClientVersion2;
import prirono.ContainerOperation;
import prirono.LogFacade;
import prirono.PeerLink;
import prirono.Handler;
import prirono.AbstractSession;
import prirono.ClientSettings;
import prirono.Diagnostics;

/**
 * Updates session
 */
public class UpdateSession extends Base implements EventListener {

    // INSTANCE FIELDS ==========================================================

    /**
     * The message handler.
     */
    public Handler dialog;

    /**
     * The registered sub tasks.
     */
    public ContainerOperation subTasks = new ContainerOperation();

    /**
     * The peer link used for reporting.
     */
    private PeerLink reporter;

    // INITIALIZATION ===========================================================

    /**
     * Creates a session to update.
     */
    public UpdateSession() {

        // The constructor acquires the state once; onMessage acquires it again and releases only
        // its own acquire.
        state.acquire();

        state.attach(subTasks);
    }

    // BASE CLASS METHODS =======================================================

    public void stop() {
        // Sub-tasks are stopped only when this call's close succeeds, so a repeated stop does
        // nothing more.
        if (!state.close()) {
            return;
        }

        subTasks.stop();
    }

    public void onEvent(StringList metadata) {
    }

    // INSTANCE METHODS =========================================================

    public void installComponents(int shapes, ClientVersion2 localVersion) {

        // A length-4 remote with no bits set is only logged; the program path below still runs.
        if (reporter.getRemote().length() == 4 && shapes == 0) {
            LogFacade.log("{%]YaS", null, 5, "{%]3Dx");
        }

        // 0xc covers bits 2 and 3, which UpdateChecker sets for installed versions of length 2 or
        // 3. Either bit takes the native path, which returns without looking at the program bit.
        if ((shapes & 0xc) != 0) {
            String[] installUrl = new String[1];
            // installUrl is a one-element out array whose first slot is passed to connect; a null
            // result shows an error and stops the run.
            ClientVersion2 nativeVersion = reporter.getLocal().copy().setLength(1).select(1).findLatest(2, 3, installUrl);

            if (nativeVersion == null) {
                LogFacade.log("{%]nog", null, 5, "{%]3Dx");
                dialog.onOpen(new NamedValue("No native found"));
                stop();

                return;
            }

            ClientVersion2 version = reporter.getLocal().copy().setLength(2).select(3).copyFrom(
                    nativeVersion, 0x38);

            reporter.connect(nativeVersion, installUrl[0], version, "");
            return;
        }

        ClientVersion2 version;
        ClientVersion2 program = reporter.getLocal().copy().setLength(2).selectProgram();

        selection: {
            // 0x10 is bit 4, set for an installed version of length 4. Its latest program version
            // is merged into a length-4 local copy with mask 0xe00, the same mask
            // performUpdateCheck uses to build localVersion.
            if ((shapes & 0x10) != 0) {
                ClientVersion2 programVersion1 = reporter.getLocal().copy().select(73).findLatest(4, 4, null);

                if (programVersion1 == null) {
                    LogFacade.log("{%]IO/", null, 5, "{%]3Dx");
                    dialog.onOpen(new NamedValue("No program found (1)"));
                    stop();
                    return;
                }

                version = reporter.getLocal().copy().setLength(4).copyFrom(programVersion1, 0xe00);

                // With attempts at zero the freshly installed version is used; otherwise control
                // falls through and localVersion replaces it.
                if (UpdateChecker.attempts == 0) {
                    break selection;
                }
            }

            // Without bit 4 the version computed at the start of the run is reused; it must have
            // length 4 or the run stops with an error dialog.
            version = localVersion;
            if (version.length() == 4) {
                LogFacade.log("{%]5pA", null, 15, "{%]3Dx");
                version.deleteOtherPrograms(AppConfig.getVersionTag());
            } else {
                LogFacade.log("{%]IOe", null, 5, "{%]3Dx");
                dialog.onOpen(new NamedValue("No program found (2)"));
                stop();

                return;
            }
        }

        reporter.connect(program, reporter.getId(), version, "");
        // Waiter.debugFlag, toggled in performUpdateCheck while attempts is nonzero, decides
        // whether attempts grows after connect.
        if (Waiter.debugFlag) {
            UpdateChecker.attempts++;
        }
    }

    public void onStateChange(boolean good) {
    }

    /**
     * Runs the update check.
     *
     * @param   session  the session that is responsible to reporting.
     * @param   reporter the Peer link that can report.
     */
    public void onMessage(AbstractSession session, PeerLink reporter) {
        this.reporter = reporter;

        if (!state.acquire()) {
            return;
        }

        try {
            performUpdateCheck(session);
        } finally {
            // Whatever performUpdateCheck did, the level is set to 40001 before this call's
            // acquire is released.
            state.setState(40001);

            state.release();
        }
    }

    public void performUpdateCheck(AbstractSession session) {
        // The dialog is fetched per run and registered so that stopping the session stops it too.
        dialog = GlobalSettings.bypassList.getStats();
        subTasks.submit(dialog);

        ClientVersion2 local = reporter.getLocal().copy();
        local.select(73);
        // The latest installed program version is merged into a length-4 copy of the local
        // version; when none is found the local version is normally used as is.
        ClientVersion2 latestInstalled = local.findLatest(4, 4, null);

        ClientVersion2 localVersion;
        if (latestInstalled == null) {
            localVersion = reporter.getLocal().copy();
            if (UpdateChecker.attempts != 0) {
                Waiter.debugFlag = !Waiter.debugFlag;
                localVersion = reporter.getLocal().copy().setLength(4).copyFrom(
                        latestInstalled, 0xe00);
            }
        } else {
            localVersion = reporter.getLocal().copy().setLength(4).copyFrom(
                    latestInstalled, 0xe00);
        }

        LogFacade.log("{%]lCp" + localVersion.toString(), null, 15, "{%]3Dx");

        PublicKeyStore keyStore = new PublicKeyStore(GlobalSettings.rootPath);

        // Two backoff schedules: retryReply serves levels 40015 and 40008, retryServer serves
        // 40104; 2 * 60000 * 1000 evaluates to 120,000,000.
        PercentDecay retryReply = new PercentDecay(5000, 120000, 5 * 60000, 40);
        PercentDecay retryServer = new PercentDecay(60000, 600000, 2 * 60000 * 1000, 40);

        Selectable ipChecker = session.getCodec();
        subTasks.submit(ipChecker);
        // The codec is flushed once here and then queried with each retryReply period in the retry
        // path.
        ipChecker.flush();

        TimedWait waiter = new TimedWait();
        subTasks.submit(waiter);

        long startTime = Diagnostics.currentTime();

        int shapes;
        checking: for (;;) {
            // A pass runs while the idle setting is not 1 or the idle timeout since startTime has
            // not yet passed; otherwise the run is logged and stopped.
            if ((ClientSettings.getInstance().getIdle() != 1 || startTime + AppConfig.getIdleTimeout() >= Diagnostics.currentTime())) {
                if (state.isTerminal()) {
                    return;
                }

                // A fresh checker is built for each pass, while the key store, backoffs, codec and
                // waiter carry over between passes.
                UpdateChecker updateChecker = new UpdateChecker(session, reporter);
                subTasks.submit(updateChecker);

                shapes = updateChecker.checkForUpdates(keyStore, localVersion);
                Assert.ensure(updateChecker.isActive());

                switch (updateChecker.getLevel()) {

                // 40001 leaves the loop for installation when attempts is zero; with attempts
                // nonzero, the switch break leads to the terminal assertion and return.
                case 40001:
                    if (UpdateChecker.attempts != 0) {
                        break;
                    }
                    break checking;
                case 40015:
                case 40008:
                    int ipCheckPeriod = retryReply.nextInt();
                    reportReason: {
                        // Both levels take a retryReply period. 40015 shows the could-not-contact
                        // tip; 40008, or 40015 when attempts is nonzero, shows the
                        // could-not-download tip.
                        if (updateChecker.getLevel() == 40015) {
                            LogFacade.log("{%]1HP" + ipCheckPeriod + "{%]Ddw", null, 10, "{%]3Dx");
                            reporter.setListener(new FormattedMessage("TipCouldNotContactUpdateServer"));
                            if (UpdateChecker.attempts == 0) {
                                break reportReason;
                            }
                        }

                        LogFacade.log("{%]R2b" + ipCheckPeriod + "{%]Ddw", null, 10, "{%]3Dx");
                        reporter.setListener(new FormattedMessage("TipCouldNotDownloadUpdate"));
                    }

                    // If the codec reports availability within the period, a further 1000 is
                    // waited before the next pass; otherwise the next pass follows directly.
                    if (ipChecker.isAvailable(ipCheckPeriod)) {
                        waiter.waitFor(1000);
                    }

                    if (state.isTerminal()) {
                        return;
                    }
                    continue;

                // 60000, recorded for an exit entry or a declined install, stops the whole run.
                case 60000:
                    stop();
                    return;

                // 40004, the level a stopped checker records, falls through to the assertion that
                // this session is already terminal.
                case 40004:
                    break;

                case 40014:
                    dialog.onOpen(new FormattedMessage("CouldNotWriteUpdate"));
                    stop();
                    return;

                case 40016:
                    // The run retries only on answer 6 with attempts at zero; any other answer
                    // stops it.
                    int answer = dialog.poll(new FormattedMessage("InvalidUpdateDownloadedWantRetry"));

                    if (answer == 6 && UpdateChecker.attempts == 0) {
                        continue;
                    }
                    stop();

                    return;
                case 40104:
                    reporter.setListener(new FormattedMessage("TipUpdateServerProtocolError"));
                    ipCheckPeriod = retryServer.nextInt();
                    LogFacade.log("{%]J5d" + ipCheckPeriod + "{%]Z2e", null, 5, "{%]3Dx");
                    // A false result from waitFor returns without calling stop.
                    if (!waiter.waitFor(ipCheckPeriod)) {
                        return;
                    }
                    continue;
                default:
                    // If Assert.ensure returns, an unlisted level continues to installation with
                    // the bits this pass returned.
                    Assert.ensure(false, "{%]Ghz" + updateChecker.getLevel());
                    break checking;
                }

                Assert.ensure(state.isTerminal());
                return;
            } else {
                LogFacade.log("{%]006", null, 15, "{%]3Dx");

                stop();
                return;
            }
        }

        // Reached only through break checking, after a pass has assigned shapes.
        LogFacade.log("{%]J0F" + shapes, null, 15, "{%]3Dx");

        installComponents(shapes, localVersion);

        stop();
    }

    public static void launch(String[] args, boolean oneTimeCall) {
        Launcher.launch(new OctoUpdaterLauncher(oneTimeCall), args);
    }
}
// End of file.
