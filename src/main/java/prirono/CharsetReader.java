/*
 * Turns each byte of the stream into one char, taking bytes of 160 and above from the parser's
 * character table chosen by key.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

class CharsetReader extends StreamCharReader {
   private final String charTable;

   final XmlParser parser;

   CharsetReader(XmlParser parser, int key, InputStream is) {
      super(is);
      this.parser = parser;
      charTable = XmlParser.charTables[key];
   }

   char readChar() throws IOException, ParseException2 {
      int v = super.stream.read();

      if (v < 128) {
         return (char) v;
      }

      if (v < 160) {
         throw new ParseException2(XmlParser.getLocator(parser), "{%]KtP" + v);
      }

      // The table index is the byte minus 160: byte 200 reads charTable.charAt(40).
      return charTable.charAt(v - 160);
   }
}
