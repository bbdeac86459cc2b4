/*
 * Offers condition checks at three strengths. ensure logs a ConfigException at level 5 and then
 * throws it, require prints the message to standard error and throws, and logCheck only logs.
 * ensureDebug tests that the current thread holds an object's lock and fails through ensure.
 */
package prirono;

public class Assert {

    public static void ensure(boolean matched, String errorMessage) {
        if (matched == false) {
            // The same exception object is logged and then thrown, so the log shows the stack the
            // caller will see.
            ConfigException error = new ConfigException(errorMessage);
            LogFacade.log(error, "{%]TMD", 5, "{%]eN+");
            throw error;
        }
    }

    public static void ensure(boolean matched) {
        ensure(matched, null);
    }

    public static void require(boolean matched, String errorMessage) {
        if (matched == false) {
            // Writes straight to standard error rather than through LogFacade before throwing.
            System.err.println(new StringBuffer()
                               .append("{%]TxM")
                               .append(errorMessage).toString());
            throw new ConfigException(errorMessage);
        }
    }

    public static void require(boolean matched) {
        require(matched, null);
    }

    public static void logCheck(boolean matched, String errorMessage) {
        if (matched == false) {
            // Logs at level 5 but never throws, so execution continues past a failed check.
            LogFacade.log(errorMessage, "{%]TMD", 5, "{%]eN+");
        }
    }

    public static void logCheck(boolean matched) {
        // A fixed placeholder stands in as the message when the caller gives none.
        logCheck(matched, "<no description>");
    }

    /**
     * The check runs only where the platform can check lock ownership. Elsewhere this returns
     * without testing.
     */
    public static void ensureDebug(Object param, String message) {
        if (JvmInfo.canCheckHoldsLock() == false) {
            return;
        }

        if (JvmInfo.holdsLock(param) == false) {
            ensure(false, message);
        }
    }

    public static void ensureDebug(Object value) {
        ensureDebug(value, null);
    }

}
