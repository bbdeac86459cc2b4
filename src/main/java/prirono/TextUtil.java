package prirono;

import java.util.Enumeration;
import java.util.Properties;

public final class TextUtil
{
  // Flow flag read at the start of the methods below.
  public static boolean debugMode;

  /**
   * Returns null for null input, and the whole string when it has no newline. A "\r" before the
   * newline stays in the result.
   */
  public static String firstLine(String s)
  {
    if (s == null)
      return null;
    int i = s.indexOf("\n");
    if (i < 0)
      return s;
    return s.substring(0, i);
  }

  /**
   * Replaces every non-overlapping occurrence, scanning left to right. When nothing matches, the
   * same instance is returned without copying. An empty match would never advance past index 0, so
   * the loop would not end.
   */
  public static String replaceAll(String s, String match, String replacement)
  {
    boolean bool = debugMode;
    CharBuilder builder = new CharBuilder(s.length());
    int i = match.length();
    int k = 0;
    int j = 0;
    // With debugMode false, each pass first searches, then copies one matched segment.
    boolean search = !bool;
    while (true)
    {
      if (search)
      {
        j = s.indexOf(match, j);
        if (j == -1)
        {
          // If k is still 0, no replacement was made, so the input is returned unchanged.
          if (k == 0)
            return s;
          builder.append(s, k, s.length());
          return builder.toString();
        }
        search = false;
        continue;
      }
      builder.append(s, k, j);
      builder.append(replacement);
      // Resumes after the match, so "aaa" with match "aa" replaces only once.
      j += i;
      k = j;
      search = true;
    }
  }

  /**
   * Appends s n times. Zero or a negative n gives an empty string.
   */
  public static String repeat(String s, int n)
  {
    boolean bool = debugMode;
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (i >= n)
          return buffer.toString();
        check = false;
        continue;
      }
      buffer.append(s);
      i++;
      check = true;
    }
  }

  /**
   * If s is already width or longer, repeat gets a count of zero or less and s is returned
   * unpadded.
   */
  public static String padLeft(String s, int width)
  {
    return repeat(" ", width - s.length()) + s;
  }

  /**
   * Splits on a literal separator, not a regex. With allowEmpty false, empty pieces are dropped:
   * "a,,b" gives {a,b}, while with allowEmpty it gives {a,,b}.
   */
  public static String[] split(String s, String match, boolean allowEmpty)
  {
    boolean bool = debugMode;
    ObjectList parts = new ObjectList();
    int j = 0;
    int i = 0;
    do
    {
      i = s.indexOf(match, j);
      if (i == -1)
      {
        // A separator at the very end leaves j == length. The trailing empty piece is kept only
        // when allowEmpty is true.
        if ((j == s.length()) && (!allowEmpty))
          break;
        parts.add(s.substring(j));
        if (!bool)
          break;
      }
      if ((j != i) || (allowEmpty))
        parts.add(s.substring(j, i));
      // Skips the whole separator, so separators of more than one character are consumed together.
      j = i + match.length();
    }
    while (!bool);
    String[] result = new String[parts.count()];
    parts.copyTo(result);
    return result;
  }

  /**
   * Formats nBytes bytes from pos as unsigned decimals in braces, for example {0,255,128}.
   */
  public static String bytesToString(byte[] data, int pos, int nBytes)
  {
    boolean bool = debugMode;
    if (data == null)
      return "(null)";
    StringBuffer buffer = new StringBuffer();
    int i = pos + nBytes;
    buffer.append('{');
    int j = pos;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (j >= i)
        {
          buffer.append('}');
          return buffer.toString();
        }
        check = false;
        continue;
      }
      if (j != pos)
        buffer.append(',');
      // Adding 256 and masking turns a signed byte into 0..255, so -1 prints as 255.
      buffer.append((data[j] + 256) & 0xFF);
      j++;
      check = true;
    }
  }

  /**
   * Only 0 to 9 decimals are accepted. Nine fits in an int after scaling by 10^9.
   */
  public static String formatDouble(double value, int decimals)
  {
    boolean bool = debugMode;
    if ((decimals < 0) || (9 < decimals))
      throw new RuntimeException("{%]Pg2");
    // With zero decimals the value is truncated toward zero, not rounded: 2.7 gives "2".
    if (decimals == 0)
      return new StringBuffer().append((long)value).toString();
    // Uses floor, so for negative values the fraction is measured upward from floor. -1.25 with 2
    // decimals gives "-2.75".
    double d1 = Math.floor(value);
    char[] digits = new char[decimals + 1];
    digits[0] = '.';
    double d2 = Math.pow(10.0D, decimals);
    // The scaled fraction is truncated: 0.456 with 2 decimals gives 45. Floating error can drop
    // one unit, since 0.29*100 is 28.99....
    int i = (int)((value - d1) * d2);
    int j = decimals;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (j <= 0)
          return Integer.toString((int)d1) + new String(digits);
        check = false;
        continue;
      }
      // Fills the digits right to left, keeping leading zeros: a fraction of 5 with 2 decimals
      // becomes ".05".
      digits[j] = (char)(i % 10 + 48);
      i /= 10;
      j--;
      check = true;
    }
  }

  public static String bytesToString(byte[] data)
  {
    if (data == null)
      return "(null)";
    return bytesToString(data, 0, data.length);
  }

  public static String intsToString(int[] data, int pos, int len)
  {
    boolean bool = debugMode;
    if (data == null)
      return "(null)";
    StringBuffer buffer = new StringBuffer();
    int i = pos + len;
    buffer.append('{');
    int j = pos;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (j >= i)
        {
          buffer.append('}');
          return buffer.toString();
        }
        check = false;
        continue;
      }
      if (j != pos)
        buffer.append(',');
      buffer.append(data[j]);
      j++;
      check = true;
    }
  }

  public static String intsToString(int[] data)
  {
    if (data == null)
      return "(null)";
    return intsToString(data, 0, data.length);
  }

  public static String longsToString(long[] data, int pos, int len)
  {
    boolean bool = debugMode;
    if (data == null)
      return "(null)";
    StringBuffer buffer = new StringBuffer();
    int i = pos + len;
    buffer.append('{');
    int j = pos;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (j >= i)
        {
          buffer.append('}');
          return buffer.toString();
        }
        check = false;
        continue;
      }
      if (j != pos)
        buffer.append(',');
      buffer.append(data[j]);
      j++;
      check = true;
    }
  }

  public static String longsToString(long[] data)
  {
    if (data == null)
      return "(null)";
    return longsToString(data, 0, data.length);
  }

  public static String objectsToString(Object[] data, int pos, int len)
  {
    boolean bool = debugMode;
    if (data == null)
      return "(null)";
    StringBuffer buffer = new StringBuffer();
    int i = pos + len;
    buffer.append('{');
    int j = pos;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (j >= i)
        {
          buffer.append('}');
          return buffer.toString();
        }
        check = false;
        continue;
      }
      if (j != pos)
        buffer.append(',');
      buffer.append(data[j]);
      j++;
      check = true;
    }
  }

  public static String objectsToString(Object[] data)
  {
    if (data == null)
      return "(null)";
    return objectsToString(data, 0, data.length);
  }

  /**
   * Lists the properties sorted by the heap's ordering, as "key = value". Entries are joined by ",
   * ", or each ends with a newline when multiline is set. Keys from defaults are included through
   * propertyNames.
   */
  public static String propertiesToString(Properties p, boolean multiline)
  {
    boolean bool = debugMode;
    if (p == null)
      return "(null)";
    CharBuilder builder = new CharBuilder();
    Enumeration names = p.propertyNames();
    // The heap is sized to p.size(), but propertyNames can also yield keys from defaults.
    BinaryHeap sorted = new BinaryHeap(Comparators.caseInsensitiveComparator, p.size());
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (!names.hasMoreElements())
          break;
        check = false;
        continue;
      }
      sorted.add(names.nextElement());
      check = true;
    }
    check = !bool;
    while (true)
    {
      if (check)
      {
        if (sorted.count() <= 0)
          return builder.toString();
        check = false;
        continue;
      }
      String str = (String)sorted.poll();
      String value = p.getProperty(str);
      builder.append(str).append(" = ").append(value);
      if (multiline)
      {
        builder.append('\n');
        if (!bool)
        {
          check = true;
          continue;
        }
      }
      // No separator goes after the last entry, because the heap is already empty by then.
      if (sorted.count() > 0)
        builder.append(", ");
      check = true;
    }
  }

  /**
   * Builds the lookup table for format. Index 0 is the pattern itself, and args follow from index
   * 1, with null shown as "null".
   */
  private static String[] prependArg(Object[] args, String s)
  {
    boolean bool = debugMode;
    if (args == null)
      return new String[]{ s };
    String[] result = new String[args.length + 1];
    result[0] = s;
    int i = 0;
    boolean check = !bool;
    while (true)
    {
      if (check)
      {
        if (i >= args.length)
          return result;
        check = false;
        continue;
      }
      Object arg = args[i];
      if (arg == null)
      {
        result[(i + 1)] = "null";
        if (bool)
          result[(i + 1)] = arg.toString();
      }
      else
      {
        result[(i + 1)] = arg.toString();
      }
      i++;
      check = true;
    }
  }

  /**
   * Substitutes %1..%9 and %a..%z (case-insensitive) with args by 1-based index, so %a means arg
   * 10 and %0 inserts the pattern. "%%" emits one '%'. A '%' followed by something other than a
   * letter or digit is dropped together with that character. Problems are logged, not thrown.
   */
  public static String format(String pattern, Object[] args)
  {
    boolean bool = debugMode;
    StringBuffer buffer = new StringBuffer();
    String[] allArgs = prependArg(args, pattern);
    int i = 0;
    int j = 0;
    int k = 0;
    char c1;
    int n;
    do
    {
      j = pattern.indexOf("%", i);
      if (j < 0)
      {
        buffer.append(pattern.substring(i));
        if (!bool)
          break;
      }
      if (i != j)
        buffer.append(pattern.substring(i, j));
      // A trailing lone '%' is logged and formatting stops there.
      if (j + 1 == pattern.length())
      {
        LogFacade.logTagged(new StringBuffer("{%]g7R").append(pattern).append("{%]GGG").toString(), 10, "{%]vSF");
        if (!bool)
          break;
      }
      c1 = Character.toLowerCase(pattern.charAt(j + 1));
      handled:
      {
        if (c1 == '%')
        {
          j++;
          buffer.append('%');
          if (!bool)
            break handled;
        }
        if (Character.isLetterOrDigit(c1))
        {
          j++;
          if (Character.isDigit(c1))
          {
            n = Character.digit(c1, 10);
            if (bool)
              n = c1 - 'a' + 10;
          }
          else
          {
            // Letters map to 10 and up: 'a' is 10 and 'b' is 11.
            n = c1 - 'a' + 10;
          }
          // An index out of range is logged and the placeholder is dropped from the output.
          if (n < allArgs.length)
          {
            k = Math.max(k, n);
            buffer.append(allArgs[n]);
            if (!bool)
              break handled;
          }
          LogFacade.logTagged(new StringBuffer("{%]g7R").append(pattern).append("{%]We9").toString(), 10, "{%]vSF");
          if (bool)
            j++;
        }
        else
        {
          j++;
        }
      }
      i = j + 1;
    }
    while (!bool);
    // k tracks the highest index used. If some args were never referenced, a warning is logged.
    if (k < allArgs.length - 1)
      LogFacade.logTagged(new StringBuffer("{%]rYm").append(pattern).toString(), 10, "{%]vSF");
    return buffer.toString();
  }
}
