/*
 * Runs one update pass. checkForUpdates asks an UpdateRequest for a signed description list.
 * handleMessages then acts on its url, urlyesno, message and exit entries. installUpdates sums the
 * sizes of the install entries and runs an InstallTask for each one, returning a bitmask built
 * from the installed version lengths. Each stage records its outcome through reportStatus into the
 * shared state, and checkForUpdates returns -1 once a stage leaves that state terminal. The dialog
 * handler and each request or installer are registered in subTasks, so a status change that
 * setState accepts stops them together.
 */
package prirono.updater;

import prirono.Base;
import prirono.TimeListener;
import prirono.GlobalSettings;
import prirono.LinkedObjectList;
import prirono.TextUtil;
import prirono.FormattedMessage;
import prirono.NamedValue;
import prirono.sysinfo.PlatformSelector;
import prirono.p.cjava.noobfs.ClientVersion2;
import prirono.ContainerOperation;
import prirono.LogFacade;
import prirono.PeerLink;
import prirono.EntryIterator;
import prirono.HexCodec;
import prirono.AttributeParser;
import prirono.Handler;
import prirono.AbstractSession;

public class UpdateChecker extends Base {

    // INSTANCE FIELDS ==========================================================

    private PeerLink reporter;

    /**
     * The session.
     */
    private AbstractSession session;

    /**
     * The registered sub tasks.
     */
    private ContainerOperation subTasks = new ContainerOperation();

    private Handler dialog;

    // INITIALIZATION ===========================================================

    /**
     * Creates an Update checker.
     *
     * @param session the session.
     * @param reporter the peer link.
     */
    public UpdateChecker(AbstractSession session, PeerLink reporter) {
        super();
        this.session = session;
        this.reporter = reporter;

        // The state is acquired for the checker's lifetime and subTasks is attached to it; the
        // dialog handler from GlobalSettings is registered as a sub-task so it is stopped with the
        // rest.
        state.acquire();

        state.attach(subTasks);

        dialog = GlobalSettings.bypassList.getStats();
        subTasks.submit(dialog);
    }

    // BASE CLASS METHODS =======================================================

    public void stop() {
        // Stopping is just a status change to 40004, which in turn stops the sub-tasks if the
        // state accepts it.
        reportStatus(40004);
    }

    // INSTANCE METHODS =========================================================

    private void reportStatus(int newState) {
        // Sub-tasks are stopped only when setState accepts the new value; a rejected change leaves
        // them running.
        if (!state.setState(newState)) {
            return;
        }

        subTasks.stop();
    }

    /**
     * Request to check for updates.
     *
     * @param keyStore      the public key store
     * @param localVersion  the local version :-)
     * @return the shape mask to install.
     */
    public int checkForUpdates(PublicKeyStore keyStore, ClientVersion2 localVersion) {
        // With the CheckForUpdates setting false (it defaults to true) the pass is recorded as
        // 40001 and returns 0 without contacting any server.
        if (!AttributeParser.getConfigBoolean(session.getProgram(), "CheckForUpdates", true)) {
            LogFacade.log("{%]o1L", null, 15, "{%]KaE");

            reportStatus(40001);
            return 0;
        }

        LogFacade.log("{%]oq0", null, 15, "{%]KaE");
        reporter.setListener(new FormattedMessage("TipContactsUpdateServer"));

        UpdateRequest updateRequest = new UpdateRequest(session);
        subTasks.submit(updateRequest);

        // Fetch Description File
        LinkedObjectList descriptionFile = updateRequest.fetchUpdate(keyStore.getKey(PublicKeyStore.REPLY_KEY), localVersion, false);
        // The reply was checked with the REPLY_KEY verifier; any level other than 40001 from the
        // request is copied to this checker and -1 is returned, so the caller reads the reason
        // from getLevel rather than from the return value.
        if (updateRequest.getLevel() != 40001) {
            reportStatus(updateRequest.getLevel());

            return -1;
        }

        reporter.setListener(new FormattedMessage("TipProccessesUpdates"));

        handleMessages(descriptionFile);
        // handleMessages can end the pass, for example on an exit entry, so this check must come
        // before anything is installed.
        if (state.isTerminal()) {
            return -1;
        }

        int shapes = installUpdates(keyStore, descriptionFile);
        if (state.isTerminal()) {
            return -1;
        }

        // Reached when neither stage left the state terminal, including when installUpdates
        // returned 0 because nothing was listed for install.
        reportStatus(40001);
        return shapes;
    }

    private void handleMessages(LinkedObjectList descriptionFile) {
        EntryIterator iter = descriptionFile.getRoot();
        // While attempts is set, the first entry is read without checking the iterator.
        boolean skipCheck = UpdateChecker.attempts != 0;
        while (skipCheck || iter.hasNext()) {
            skipCheck = false;
            if (state.isTerminal()) {
                return;
            }
            String entry = (String) iter.next();

            if (entry.startsWith("urlyesno ")) {
                int prefixLength = "urlyesno ".length();
                int nextSpace = entry.indexOf(' ', prefixLength);
                if (nextSpace == -1) {
                    LogFacade.log("{%]PjA" + entry, null, 5, "{%]KaE");

                    reportStatus(40104);
                    return;
                }
                String url = entry.substring(prefixLength, nextSpace);
                String message = entry.substring(nextSpace + 1);
                message = TextUtil.replaceAll(message, "\\n", "\n");

                // The url is opened only when the dialog poll answers 6 and the host does not
                // block the url; otherwise the entry is skipped.
                if (dialog.poll(new NamedValue(message)) != 6 || PlatformSelector.getHost().isBlocked(url)) {
                    continue;
                }
                dialog.onOpen(new FormattedMessage("CouldNotFindBrowser_urlToVisit", url));

                // With attempts at zero a handled url entry ends its iteration here; otherwise the
                // same entry is also tested against the prefixes that follow.
                if (UpdateChecker.attempts == 0) {
                    continue;
                }
            }

            if (entry.startsWith("url ")) {
                String url = entry.substring("url ".length());
                if (PlatformSelector.getHost().isBlocked(url)) {
                    continue;
                }
                LogFacade.logTagged("{%]FVX", 10, "{%]KaE");
                dialog.onOpen(new FormattedMessage("CouldNotFindBrowser_urlToVisit", url));

                if (UpdateChecker.attempts == 0) {
                    continue;
                }
            }

            // An exit entry records 60000 and ends processing; UpdateSession answers that level by
            // stopping.
            if (entry.equals("exit")) {
                reportStatus(60000);

                return;
            }

            if (entry.startsWith("message ")) {
                String message = entry.substring("message ".length());
                message = TextUtil.replaceAll(message, "\\n", "\n");

                // Message entries get the same backslash-n conversion and are passed to the
                // dialog's onClose.
                dialog.onClose(new NamedValue(message));
            }
        }
    }

    /**
     * Create description files for the shapes we want to install.
     *
     * @param keyStore          the public key store
     * @param descriptionFile   the description file to parse.
     * @return a bitmask of the shapes we want to install.
     */
    private int installUpdates(PublicKeyStore keyStore, LinkedObjectList descriptionFile) {
        // The user is asked first only when the remote identifier has length 3. The scan stops at
        // the first entry starting with install (no trailing space needed). An answer other than 6
        // records 60000 and returns 0.
        if (reporter.getRemote().length() == 3) {
            // Check if we want to install at all
            EntryIterator iter = descriptionFile.getRoot();
            boolean skipCheck = UpdateChecker.attempts != 0;
            while (skipCheck || iter.hasNext()) {
                skipCheck = false;
                String entry = (String) iter.next();

                if (entry.startsWith("install")) {
                    LogFacade.log("{%]MRJ" + entry, null, 5, "{%]KaE");

                    if (dialog.poll(new FormattedMessage("NewUpdatesWhileUpdatringShouldWeInstallThem")) != 6) {
                        LogFacade.log("{%]5Si", null, 15, "{%]KaE");

                        reportStatus(60000);
                        return 0;
                    }

                    break;
                }
            }
        }

        // Calculate size
        long[] totalSize = new long[1];
        // The total is held in a one-element array, the same array handed to DownloadProgress
        // below.
        totalSize[0] = 0;

        EntryIterator iter = descriptionFile.getRoot();
        boolean skipCheck = UpdateChecker.attempts != 0;
        while (skipCheck || iter.hasNext()) {
            skipCheck = false;
            String entry = (String) iter.next();

            if (entry.startsWith("install ")) {
                UpdateEntry updateEntry = new UpdateEntry(this, entry);
                totalSize[0] += updateEntry.size;

                // The terminal check follows each UpdateEntry parse, so a status recorded while
                // parsing ends the sum and returns 0.
                if (state.isTerminal()) {
                    return 0;
                }
            }
        }

        LogFacade.log("{%]DRI" + totalSize[0], null, 15, "{%]KaE");
        // An empty total returns 0 without setting a status, and checkForUpdates then records
        // 40001.
        if (totalSize[0] == 0) {
            return 0;
        }

        // The limit is 20 * 1000 * 1000 = 20,000,000; a sum of that or more is logged and reported
        // as 40104 before anything is downloaded.
        if (totalSize[0] >= 20 * 1000 * 1000) {
            LogFacade.log("{%]PQm" + totalSize[0], null, 5, "{%]KaE");

            reportStatus(40104);
            return 0;
        }

        TimeListener progress = new DownloadProgress(this, totalSize);

        // The downloading balloon opened here is cleared by offer(null, 0) in the finally block,
        // on every exit from the install loop.
        dialog.offer(new FormattedMessage("BalloonDownloading"), 1);
        progress.onTime(0);

        try {
            // Look for shape-versions
            int shapes = 0;
            iter = descriptionFile.getRoot();
            skipCheck = UpdateChecker.attempts != 0;
            while (skipCheck || iter.hasNext()) {
                skipCheck = false;
                if (state.isTerminal()) {
                    return 0;
                }

                String entry = (String) iter.next();

                if (entry.startsWith("install ")) {
                    UpdateEntry updateEntry = new UpdateEntry(this, entry);

                    ClientVersion2 newVersion = new ClientVersion2();
                    // A version that fails init, is not a program, or has length 1 is reported as
                    // 40104; the bits already gathered are still returned.
                    if (!newVersion.init(updateEntry.product)) {
                        LogFacade.log("{%]kJ3" + entry, null, 5, "{%]KaE");

                        reportStatus(40104);
                        return shapes;
                    }

                    if (!newVersion.isProgram(false)) {
                        LogFacade.log("{%]G5H" + entry, null, 5, "{%]KaE");

                        reportStatus(40104);
                        return shapes;
                    }

                    if (newVersion.length() == 1) {
                        LogFacade.log("{%]rOT" + entry, null, 5, "{%]KaE");

                        reportStatus(40104);
                        return shapes;
                    }

                    // When findLatest finds a match at the version's own length, the entry is
                    // logged and, with attempts at zero, not installed.
                    if (newVersion.findLatest(newVersion.length(), newVersion.length(), null) != null) {
                        LogFacade.logTagged("{%]yXL", 5, "{%]KaE");
                        if (UpdateChecker.attempts == 0) {
                            continue;
                        }
                    }

                    InstallTask installer = new InstallTask(session);
                    subTasks.submit(installer);

                    // Each package is checked with the PACKAGE_KEY verifier against the entry's
                    // hex-decoded signature; a failed install copies its level to this checker and
                    // returns the bits gathered so far.
                    installer.install(keyStore.getKey(PublicKeyStore.PACKAGE_KEY), updateEntry.urlList, newVersion,
                            HexCodec.fromHex(updateEntry.signature), updateEntry.size, progress);
                    if (installer.getLevel() != 40001) {

                        reportStatus(installer.getLevel());

                        return shapes;
                    }

                    // Sets the bit numbered by the version length: length 2 gives 0x4, 3 gives 0x8
                    // and 4 gives 0x10, the bits UpdateSession.installComponents tests.
                    shapes |= (1 << newVersion.length());
                }
            }

            return shapes;
        } finally {
            dialog.offer(null, 0);
        }
    }

    /**
     * Static counter read across this package; a nonzero value changes loop entry and branch
     * choices. UpdateSession increments it after connect when Waiter.debugFlag is set.
     */
    public static int attempts;

    /**
     * Package-level accessors for UpdateEntry and DownloadProgress.
     */
    static void reportStatus(UpdateChecker checker, int newState) {
        checker.reportStatus(newState);
    }

    static PeerLink getReporter(UpdateChecker checker) {
        return checker.reporter;
    }
}
// End of file.
