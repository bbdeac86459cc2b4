/*
 * Saves and loads a SettingsStore as UTF-8 text, one key=value line per entry, holding the store's
 * storeLock throughout each operation. Saving encodes each value with the codec stored under the
 * same key in defaults, or with toString when there is none. Loading trims each line, skips blank
 * lines and lines starting with ';', and passes each pair to setValue. An Include line loads the
 * named file recursively at that point.
 */
package prirono;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stores and retrieves properties as lines of the form key=value.
 * Lines starting with ';' are comments; the key "Include" loads another file.
 *
 */
public class PropertiesIO {

  private static void writeEntries(
    SettingsStore props, StringBuffer sb) {
    // This acquireOne is paired with the releaseOne in finally, so the lock stays balanced even if
    // encoding throws.
    props.storeLock.acquireOne();
    try {
      EntryIterator iter = props.values.getRoot();
      while (iter.hasNext()) {
        String s = (String) iter.next();
        Object o = props.values.get(s);
        Codec codec = (Codec) props.defaults.get(s);
        String value = null;
        try {
          if (codec == null)
            value = o.toString();
          else
            value = codec.encode(o);

          sb.append(s).append("=").append(value).append("\n");
        }
        catch (ClassCastException e)
        {
          // A value whose type does not fit its codec is logged and skipped, and the remaining
          // entries are still written.
          LogFacade.logSimple(
                  "{%]o4T" + s +  "{%]Oi3" + e, 5);
        }
      }
    } finally {
      props.storeLock.releaseOne();
    }
  }

  private static String toText(SettingsStore props) {
    StringBuffer sb = new StringBuffer();
    writeEntries(props, sb);
    return sb.toString();
  }

  public static void save(SettingsStore props, File writeTo)
    throws IOException
  {
    // The stream is opened before the lock is taken, so the file is created or truncated even if
    // the write then fails.
    FileOutputStream out = new FileOutputStream(writeTo);
    props.storeLock.acquireOne();
    try
    {
      out.write(toText(props).getBytes("UTF8"));
    }
    finally
    {
      props.storeLock.releaseOne();
      out.close();
    }
  }

  public static void load(SettingsStore props, File readFrom, boolean suppressMissing)
    throws IOException, ParseException2
  {
    if (suppressMissing && !readFrom.isFile())
      return;
    FileInputStream in = new FileInputStream(readFrom);
    int lineCount = 0;
    props.storeLock.acquireOne();
    try {
      BufferedReader reader = new BufferedReader(
        new InputStreamReader(in, "UTF8"));
      String line = reader.readLine();
      while (line != null) {
        line = line.trim();
        lineCount++;
        if (line.length() != 0 && line.charAt(0)!= ';') {
          // Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c".
          int i = line.indexOf("=");
          if (i == -1) {
            throw new ParseException2("{%]cUs");
          }
          String key = line.substring(0, i).trim();
          String value = line.substring(i + 1).trim();
          if (key.equals("Include")) {
            // The included file is loaded with suppressMissing false, so a missing include throws.
            // The Include pair itself is stored only when SettingsStore.depth is nonzero.
            load(props, new File(value), false);
            if (SettingsStore.depth != 0)
              props.setValue(key, value);
          } else
            props.setValue(key, value);
        }
        line = reader.readLine();
      }
      in.close();
    } catch (ParseException2 e) {
      // Wraps any parse failure, including one from a nested Include, with this file's name and
      // the number of lines read so far.
      throw new ParseException2("{%]lo8" + readFrom.toString() +
                               "{%]/K0" + lineCount +
                               "{%]Zce" + e.getMessage());
    }
    finally {
      props.storeLock.releaseOne();
      in.close();
    }
  }
}
