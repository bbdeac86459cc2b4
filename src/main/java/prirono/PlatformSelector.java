package prirono;

/** Determines the platform interface implementation class
 * to use given the JVM version and vendor.
 */
public
final class PlatformSelector  {

    private static final JvmPlatform platform;

    static {
      final String version = System.getProperty("java.version");
      final String vendor = System.getProperty("java.vendor");
      try {
        Class platformClass;
        // The version string is matched by prefix. The Microsoft vendor check only applies under
        // 1.1. From Java 9 on the version has no "1." prefix; those JVMs are handled as 1.8. Any
        // other version not listed falls through to the default branch with a log line.
        if (version.startsWith("1.1"))
          if (vendor != null && vendor.startsWith("Microsoft"))
            platformClass = Class.forName("prirono.VersionInfo2");
          else
            platformClass = Class.forName("prirono.PlatformInfo");
        else if (version.startsWith("1.2"))
          platformClass = Class.forName("prirono.DebugFlags");
        else if (version.startsWith("1.3"))
          platformClass = Class.forName("prirono.BaseConfig");
        else if (version.startsWith("1.4"))
          platformClass = Class.forName("prirono.SystemInfo");
        else if (version.startsWith("1.5"))
          platformClass = Class.forName("prirono.DiagnosticInfo");
        else if (version.startsWith("1.6"))
          platformClass = Class.forName("prirono.SessionStats");
        else if (version.startsWith("1.7"))
          platformClass = Class.forName("prirono.SessionStats");
        else if (version.startsWith("1.8") || !version.startsWith("1."))
          platformClass = Class.forName("prirono.SessionStats");
        else {
          LogFacade.logTagged("{%]cF1" + version + "{%]ZAY" + vendor, 12, "{%]rYW");
          platformClass = Class.forName("prirono.PlatformInfo");
        }
        // A missing class or failed constructor becomes an Error, so this class fails to
        // initialise and getPlatform is never reachable.
        platform = (JvmPlatform) platformClass.getConstructor().newInstance();
      } catch (Exception ex) {
        throw new Error(ex);
      }
    }


    /**
     * <pre>
     * Returns the object implementing platform variations for the JVM
     * of this runtime environment.
     * </pre>
     */
    public static final JvmPlatform getPlatform() {
        return platform;
    }
}
