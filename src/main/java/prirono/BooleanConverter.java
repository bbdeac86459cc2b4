/*
 * Converts between Boolean objects and the strings "true" and "false", matching either case on
 * decode, and reports Boolean as its value class, caching that class in a static field after the
 * first lookup.
 */
package prirono;

public class BooleanConverter implements Codec {

  static Class cachedClass;

  public Object decode(String string) throws ParseException2 {
    if (string.equalsIgnoreCase("true")) return new Boolean(true);
    if (string.equalsIgnoreCase("false")) return new Boolean(false);
    // Any other text, including an empty string, is rejected.
    throw new ParseException2("{%]V7K");
  }

  public String encode(Object object) { return ((Boolean)object).booleanValue() ? "true" : "false"; }

  public Class getValueClass() {
    Class type;
    if (BooleanConverter.cachedClass == null) {
      try{
        type = Class.forName("java.lang.Boolean"); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }	 else {
      type = BooleanConverter.cachedClass; }	 BooleanConverter.cachedClass = type; return type;
  }

}
