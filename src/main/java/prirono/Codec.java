/*
 * Converts values of one class to and from text; decode reports malformed text with
 * ParseException2.
 */
package prirono;

public interface Codec {
    String encode(Object o);

    Object decode(String text) throws ParseException2;

    Class getValueClass();
}
