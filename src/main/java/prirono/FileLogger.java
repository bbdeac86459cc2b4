/*
 * Writes log records as CRLF-terminated lines to a text file named from the channel number and
 * description, optionally stamped with the class-load time and a unique id. The file is opened at
 * construction, and reopened lazily in handle() after a write error has closed it. Each record is
 * turned into text by the channel's fallback resolver using the current Translator. close()
 * switches the sink off, closes the file and installs a plain LogSink on the channel config, after
 * which records are ignored.
 */
package prirono;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger implements LogRecordSink
{
    /**
     * Set once per class load and shared by every instance, so all timestamped files of one run
     * carry the same date part and differ by unique id.
     */
    private static final long startTime;
    private static long timeOffset;

    static {
        startTime = System.currentTimeMillis();
        
        if (WaitSupport.isUsingMonitor())
        {
            timeOffset = 0;
        }
        else
        {
            // Offset between wall clock and the Diagnostics time base, applied to each message in
            // handle(); zero when the monitor-based wait support is in use.
            timeOffset = startTime - Diagnostics.currentTime();
        }
    }
    
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private final SwitchState switchGate = new SwitchState(true);
    private final ChannelConfig config;
    private final boolean timestamped;
    /**
     * Starts as a default Translator; refreshSession replaces it once a strings file name is
     * known.
     */
    private Translator session = new Translator();
    private boolean initialized;
    private FileWriter writer = null;
    private int bytesWritten = 0;

    public FileLogger(ChannelConfig config, boolean timestamped) {
        int flag = LogSink.level;
        this.timestamped = timestamped;
        this.config = config;
        // When translation is disabled the session counts as initialized from the start, so
        // refreshSession never tries to load a strings file.
        this.initialized = !Translator.isEnabled();
        openLogFile(true);

        if (flag != 0) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }

    /**
     * Retried on each record until MapFileInfo returns a name other than "unknown"; initialized is
     * set before loading, so a failing Translator load is logged once and the default session
     * kept.
     */
    public void refreshSession() {
        if (initialized)
            return;
        String filename = MapFileInfo.getStringsFileName();

        if (!filename.equals("unknown")) {
            initialized = true;
            try {
                session = new Translator(filename);
            }
            catch (Exception e) {
                LogFacade.log(e, "{%]U/V", 5, "{%]Xqx");
            }
        }
    }

    /**
     * Flush and close errors are ignored so writer always ends up null, which makes the next
     * handle() reopen the file.
     */
    private void closeWriter() {
        if (writer == null)
            return;
        try {
            writer.flush();
        }
        catch (IOException e) {}

        try {
            writer.close();
        }
        catch (IOException e) {}

        writer = null;
    }

    // Deletes every log with the prefix once there are more than 100 of them; always returns false.
    private boolean deleteOldLogs(String prefix) {
        // Names are listed from and deleted in the current directory, the same place openLogFile
        // creates its files.
        File dir = new File(".");

        String[] entries = dir.list(new PrefixFilter(this, prefix));

        // The threshold is strictly more than 100; when crossed, every matching file is deleted,
        // not just the oldest.
        if (entries != null && entries.length > 100) {
            LogFacade.logTagged(new StringBuffer("{%]3CQ").append(prefix).append("{%]72B").
                                  append(dir.getAbsolutePath()).append("{%]9ur").toString(), 12,
                          "{%]Xqx");

            for (int i = 0; i < entries.length; i++) {
                File old = new File(entries[i]);
                old.delete();
            }
        }
        return false;
    }

    /**
     * With fatalOk true (constructor) the file is truncated and an open failure is logged; with
     * false (handle) it is opened in append mode and a failure is silent. The name is "log_" +
     * type name + "_" + description, then for timestamped loggers "_" + yyyyMMdd_HHmmss of
     * startTime + "_" + unique id, then ".txt".
     */
    private boolean openLogFile(boolean fatalOk) {
        String base = new StringBuffer("log_").append(FormatUtil.typeName(config.channelNumber)).
                append("_").append(config.description).toString();

        closeWriter();
        if (deleteOldLogs(base)) {
            return false;
        }
        try {
            String stamp = "";
            if (timestamped) {
                stamp = new StringBuffer("_").append(dateFormat.format(new Date(startTime))).append("_").
                        append(config.getUniqueId()).toString();
            }
            String filename = new StringBuffer(base).append(stamp).append(".txt").toString();

            writer = new FileWriter(filename, !fatalOk);
            return true;
        }
        catch (IOException e) {
            if (fatalOk)
                LogFacade.logTagged("{%]bVg", 15, "{%]Xqx");
        }
        return false;
    }

    public synchronized void handle(Serializable msg) {
        if (!switchGate.isEnabled())
            return;
        if (writer == null) {
            if (!openLogFile(false)) {
                return;
            }
        }
        // Applies the wall-clock offset computed at class load.
        msg.setTimestamp(timeOffset);

        try {
            refreshSession();
            String line = config.getFallback().resolve(session, msg);
            // An empty resolved line writes nothing, so records that render to nothing leave no
            // blank lines in the file.
            if (line.length() != 0) {
                writer.write(new StringBuffer(line).append("\r\n").toString());
                writer.flush();
                // Counts characters of the line without the CRLF; it appears only in the
                // write-error report.
                bytesWritten += line.length();
            }
        }
        catch (IOException e) {
            LogFacade.logNoSpamTagged(new StringBuffer().append(e).append("{%]uYN").append(bytesWritten).
                                              toString(), 10, "{%]Xqx", "{%]Xqx");
            // Closing after a failed write makes the next record retry opening the file, this time
            // in append mode.
            closeWriter();
        }
    }

    /**
     * Only flushes pending output of an already open file; a flush failure is logged and closes
     * the writer.
     */
    public void open() {
        try {
            if (switchGate.isEnabled() && writer != null) {
                writer.flush();
            }
        }
        catch (IOException e) {
            LogFacade.log(e, "{%]PjB", 10, "{%]Xqx");
            closeWriter();
        }
    }

    public void close() {
        if (!switchGate.setEnabled(false))
            return;
        LogFacade.logTagged("{%]/pO", 15, "{%]Xqx");
        closeWriter();
        // From here on the channel config routes records to a fresh LogSink instead of this
        // logger.
        config.setHandler(new LogSink());
    }

}
