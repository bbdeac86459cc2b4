/*
 * Builds file names from ClientFactory's program name and version, in the form canonical name,
 * hyphen, version, suffix. describe wraps the .map name in a label, and print writes that label as
 * one line.
 */
package prirono;

import java.io.PrintWriter;

public class MapFileInfo {

  public static boolean debugMode;

  public static String describe() {
    boolean oldMode = debugMode;
    String result = "(Deobfuscation file: " + getMapFileName() + ")";
    if (oldMode)
      Waiter.debugFlag = !Waiter.debugFlag;
    return result;
  }

  public static void print(PrintWriter pr) {
    pr.println(describe());
  }

  public static String getMapFileName() {
    return buildName(ClientFactory.getProgramName(),
                     ClientFactory.getVersion(),
                     ".map");
  }

  public static String getStringsFileName() {
    return buildName(ClientFactory.getProgramName(),
                     ClientFactory.getVersion(),
                     ".strings");
  }

  private static String buildName(String server, String path, String suffix) {
    // With no program name, the result is the literal "unknown", without version or suffix.
    if (server == null)
      return "unknown";
    else
      return ServiceNames.canonicalName(server) + "-" + path + suffix;
  }
}
