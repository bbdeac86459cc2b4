/*
 * Codec that passes strings through unchanged both ways; encode casts its argument, so a
 * non-String value throws ClassCastException.
 */
package prirono;

/** Implements a 2-way converter for strings.
  */
public class StringConverter implements Codec {

    public String encode(Object value) {
        return (String) value;
    }

    public Object decode(String text) throws ParseException2 {
        return text;
    }

    public Class getValueClass() {
        return String.class;
    }

}
