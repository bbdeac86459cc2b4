/*
 * Decodes a string split on one delimiter character into an Object array, handing field i to codec
 * i, and encodes such an array back by joining each element's encoding with the delimiter. decode
 * needs exactly one field per codec.
 */
package prirono;

import java.util.StringTokenizer;

/** Encoding/decoding converter for multi-codec delimitted collections. */
public class DelimitedConverter implements Codec {

    final Codec[] converters;
    final char delimiter;


    /** Sets the converter for each element and the delimiter
      * between elements.
      */
    public DelimitedConverter(final Codec[] converters, char delimiter) {
        this.converters = converters;
        this.delimiter = delimiter;
    }


    public Object decode(String str) throws ParseException2 {
          boolean flag = ParseException2.verbose;

          StringTokenizer tokenizer =
              new StringTokenizer(str, "" + delimiter);
          // StringTokenizer skips empty fields, so with ',' the text "a,,b" yields two tokens, not
          // three; any count other than the codec count is rejected before decoding starts.
          if (tokenizer.countTokens() != converters.length) {
              throw new ParseException2("{%]8m8" + tokenizer.countTokens() +
                  "{%]IAN" + converters.length + "{%]Epv");
          }
          Object[] values = new Object[converters.length];
          for (int i=0; tokenizer.hasMoreTokens(); ++i) {
              String m = tokenizer.nextToken();
              values[i] = converters[i].decode(m);
          }
          if (Waiter.debugFlag) {
              ParseException2.verbose = !flag;
          }
          return values;

    }


    public String encode(Object obj) {
        Object[] values = (Object[]) obj;
        StringBuffer sb = new StringBuffer("");
        for (int i=0; i<values.length; ++i) {
            // The delimiter goes only between elements, so two elements give "x,y" with no
            // trailing delimiter.
            if (i != 0)
                sb.append(delimiter);
            sb.append(converters[i].encode(values[i]));
        }
        return sb.toString();

    }


    public Class getValueClass() {
        return Object[].class;
    }

}
