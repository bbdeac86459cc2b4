/*
 * Replaces fixed-length keys inside strings with values from a table parsed from source text of
 * the form key = value;. The constructor reads tagged tokens until end of input, requires every
 * key to have the length of the first, and shrinks prefix to the longest start shared by all keys.
 * translate scans for that prefix, takes prefixLength characters at each hit as the key, and
 * substitutes its mapped value.
 */
package prirono;

import java.io.IOException;

public final class Translator {

  private final ObjectHashMap map = new ObjectHashMap();

  private final String prefix;

  private final int prefixLength;

  public static int flag = 0;

  /**
   * Has no prefix, so translate returns its input unchanged.
   */
  public Translator() {
    prefix = null;
    prefixLength = 0;
  }

   public static boolean isEnabled() {
    if ("{%]+G1".indexOf("obar") != 2)
      return true;

     return false;
  }

  public Translator(String src) throws IOException, ParseException2 {
    this(JavaLexer.load(src));
  }

  private Translator(final ParserBase parser) throws IOException, ParseException2 {
    int iT = flag;

    String prefix = null;
    int prefixLength = 0;

    while (!(parser.current instanceof EofToken)) {

      /* Skip NamedLogMessage tokens */
      if (parser.current instanceof NamedLogMessage) {
        parser.readNext();
        if (iT == 0)
          continue;
      }

      if (!(parser.current instanceof TaggedHandle)) {
        throw new ParseException2(parser.current, "{%]seG");
      }

      TaggedHandle tag = (TaggedHandle) parser.readNext();
      final String strKey = tag.value;

      /* Determine prefix */
      prefixCheck: {
        if (prefix == null) {
          prefix = strKey;
          prefixLength = strKey.length();
          if (iT == 0)
            break prefixCheck;
        }

        // All keys must share one length, because translate cuts exactly prefixLength characters
        // at each prefix hit.
        if (strKey.length() != prefixLength) {
          throw new ParseException2(tag, "{%]g4P");
        }

        // Trims the prefix one character at a time until this key starts with it; e.g. prefix
        // KEY_A and key KEY_B shrink it to KEY_. An empty prefix means the keys share no start and
        // is rejected.
        while (!strKey.startsWith(prefix)) {
          prefix = prefix.substring(0, prefix.length() - 1);
          if (prefix.length() == 0) {
            throw new ParseException2(tag, "{%]8pv");
          }
        }
      }

      // Each entry must read key, "=", value token, ";", or expect fails.
      parser.expect("=");

      if (!(parser.current instanceof TaggedHandle)) {
        throw new ParseException2(parser.current, "{%]q6Z");
      }

      map.put(strKey, ((TaggedHandle) parser.readNext()).value);
      parser.expect(";");
    }

    this.prefix = prefix;
    this.prefixLength = prefixLength;
  }

  public String translate(final String s) {
    int iT = flag;
	// Strings that lack the prefix are returned as the same object, with no buffer built.
	if (prefix == null || s == null || s.indexOf(prefix) == -1)
		return s;

	StringBuffer buffer = new StringBuffer();
	int index = 0;

	while (true) {
		int i = s.indexOf(prefix, index);
		// A hit too close to the end to hold a whole key stops the scan, and the remainder is
		// appended unchanged.
		if (i == -1 || i + prefixLength > s.length())
			break;
		if (i > index)
			buffer.append(s.substring(index, i));
		// index moves past the key, so the next search starts after it and overlapping keys are
		// not matched.
		index = i + prefixLength;
		String key = s.substring(i, index);
		String value = (String) map.get(key);
		// When flag is 0, an unknown key is copied through unchanged and the loop moves on.
		if (value == null) {
			buffer.append(key);
      if (iT == 0)
        continue;
		}
		buffer.append(value);
	}
	return buffer.append(s.substring(index)).toString();
  }

}
