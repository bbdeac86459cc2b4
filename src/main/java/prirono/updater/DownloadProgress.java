/*
 * Turns a stream of byte counts into progress messages: each call adds its count to a running
 * total and reports the new percentage through the owner's reporter only when the total enters a
 * different 5-percent band.
 */
package prirono.updater;

import prirono.FormattedMessage;
import prirono.TimeListener;

/**
 * Reports download progress in 5-percent steps, counting the values it is given as bytes done.
 */
final class DownloadProgress implements TimeListener {

    final UpdateChecker owner;
    private final long[] totalSize;
    int lastPercent;
    long bytesDone;

    DownloadProgress(UpdateChecker owner, long[] totalSize) {
        this.owner = owner;
        this.totalSize = totalSize;
        // Starts far below any real percentage, so the first call always lands in a new band and
        // reports.
        lastPercent = Integer.MIN_VALUE + 1;
        bytesDone = 0;
    }

    public void onTime(long bytes) {
        bytesDone += bytes;
        int percent = (int) (bytesDone * 100 / totalSize[0]);
        // Example: with a total of 1000, reaching 120 bytes gives 12 (band 2) and reports;
        // reaching 140 gives 14, still band 2, so no message is sent.
        if (percent / 5 != lastPercent / 5) {
            UpdateChecker.getReporter(owner).setListener(new FormattedMessage("TipDownloadingUpdates_percent", new Object[] {
                    new Integer(percent)
            }));
            lastPercent = percent;
        }
    }
}
