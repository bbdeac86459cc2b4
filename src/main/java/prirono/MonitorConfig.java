/*
 * Reads monitor settings from a session's program config. When UseJavaMonitor (default true) is
 * false it logs at level 15 and stops. Otherwise it stores ExitOnPlatformMem (default -1) and
 * starts a DeadlockMonitor built with this object, and getExitThreshold gives package code that
 * stored value.
 */
package prirono;

public class MonitorConfig {
    private int exitThreshold;

    public void configure(AbstractSession app) {
        boolean useMonitor = AttributeParser.getConfigBoolean(app.getProgram(), "UseJavaMonitor", true);
        if (useMonitor == false) {
            LogFacade.log("{%]Rlc", null, 15, "{%]ckn");
            return;
        }

        exitThreshold = AttributeParser.getConfigInt(app.getProgram(), "ExitOnPlatformMem", -1);
        (new DeadlockMonitor(this)).start();
    }

    static int getExitThreshold(MonitorConfig config) {
        return config.exitThreshold;
    }

}
