/*
 * Converts textual attribute values into typed values in two styles: strict parsers that throw
 * ParseException2 on absent or malformed input, and lenient ones that return a caller-supplied
 * default instead. The get*Or helpers read the raw string from an ObjectHashMap of parameters
 * before parsing it leniently. The getConfig* helpers read it through Dictionary.decode and use
 * the strict parser; on failure they log through reportAttributeError and return the default.
 * parseParams builds such a parameter map from a comma-separated list of name=value pairs.
 */
package prirono;

import java.net.UnknownHostException;

public class AttributeParser
{
    /**
     * Builds the log text from the entry that dict.lookup returns for the same fully qualified
     * name, followed by that name and the exception's message.
     */
    private static void reportAttributeError(Dictionary dict, String fqName, Throwable error)
    {
        LogFacade.log(dict.lookup(fqName).buildMessage("Attribute ").append(fqName).append(": ").append(error.getMessage()), null, 10,
                     "{%]dIn");
    }

    /**
     * Throws when the key is absent or maps to null; a value that is not a String fails the cast
     * with ClassCastException instead.
     */
    public static String requireString(ObjectHashMap params, String attrName) throws ParseException2
    {
        String strValue = (String)params.get(attrName);
        if (strValue == null)
            throw new ParseException2(new StringBuffer("{%]BbQ").append(attrName).toString());
        return strValue;
    }

    /**
     * Only the exact lower-case strings "true" and "false" are accepted, so "TRUE", " true" and
     * null all throw.
     */
    public static boolean parseBoolean(String rawValue) throws ParseException2
    {
        if (rawValue == null)
            throw new ParseException2(new StringBuffer("{%]jRU").append(rawValue).toString());
        if (rawValue.equals("true"))
            return true;
        if (rawValue.equals("false"))
            return false;
        throw new ParseException2(new StringBuffer("{%]jRU").append(rawValue).toString());
    }

    /**
     * Uses the same exact match as parseBoolean, but any other input, including null or "True",
     * yields defValue instead of an error.
     */
    public static boolean parseBooleanOr(String rawValue, boolean defValue)
    {
        if (rawValue == null)
            return defValue;
        if (rawValue.equals("true"))
            return true;
        if (rawValue.equals("false"))
            return false;
        return defValue;
    }

    public static boolean getBooleanOr(ObjectHashMap params, String attrName, boolean defaultValue)
    {
        return parseBooleanOr((String)params.get(attrName), defaultValue);
    }

    /**
     * An absent entry returns the default silently; a present but malformed one such as "yes" is
     * logged first and then also gives the default.
     */
    public static boolean getConfigBoolean(Dictionary dict, String fqName, boolean defaultValue)
    {
        String value = dict.decode(fqName, null);
        if (value == null)
            return defaultValue;

        try
        {
            return parseBoolean(value);
        }
        catch (ParseException2 e)
        {
            reportAttributeError(dict, fqName, e);
        }
        return defaultValue;
    }

    /**
     * Integer.parseInt accepts optional-sign decimal text only; "12abc" or an out-of-range value
     * such as "2147483648" raises NumberFormatException, which is rethrown as ParseException2
     * naming the input.
     */
    public static int parseInt(String rawValue) throws ParseException2
    {
        if (rawValue == null)
            throw new ParseException2("{%]Gu0");
        try
        {
            return Integer.parseInt(rawValue);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException2(new StringBuffer("{%]DTG").append(rawValue).toString());
        }
    }

    /**
     * Lenient variant: null, "12abc" or an out-of-range number all return defValue.
     */
    public static int parseIntOr(String rawValue, int defValue)
    {
        if (rawValue == null)
            return defValue;
        try
        {
            return Integer.parseInt(rawValue);
        }
        catch (NumberFormatException e)
        {
            return defValue;
        }
    }

    public static int getIntOr(ObjectHashMap params, String attrName, int defaultValue)
    {
        return parseIntOr((String)params.get(attrName), defaultValue);
    }

    public static int getConfigInt(Dictionary dict, String fqName, int defaultValue)
    {
        String value = dict.decode(fqName, null);
        if (value == null)
            return defaultValue;
        try
        {
            return parseInt(value);
        }
        catch (ParseException2 e)
        {
            reportAttributeError(dict, fqName, e);
        }
        return defaultValue;
    }

    /**
     * The text goes through the IpAddress String constructor, and so through the active resolver;
     * an UnknownHostException is logged and the default address returned.
     */
    public static IpAddress getConfigAddress(Dictionary dict, String fqName, IpAddress defaultAddress)
    {

        String value = dict.decode(fqName, null);
        if (value == null)
            return defaultAddress;

        try
        {
            return new IpAddress(value);
        }
        catch (UnknownHostException e)
        {
            reportAttributeError(dict, fqName, e);
        }
        return defaultAddress;
    }

    /**
     * A null input gives an empty map. Otherwise each comma-separated item is split at '=' into
     * two strings, e.g. "a=1,b=2" yields a→"1" and b→"2", with values kept as strings.
     */
    public static ObjectHashMap parseParams(String rawValue) throws ParseException2
    {
        boolean skipFirstCheck = ParseException2.verbose;
        ObjectHashMap params = new ObjectHashMap();
        if (rawValue == null)
            return params;

        DelimitedConverter dc = new DelimitedConverter(new Codec[] {new StringConverter(), new StringConverter()}, '=');
        DelimitedArrayCodec dac = new DelimitedArrayCodec(dc, ',');
        Object[] items = (Object[])dac.decode(rawValue);
        for (int i = 0; skipFirstCheck || i < items.length; i++)
        {
            skipFirstCheck = false;
            Object[] currentItem = (Object[])items[i];
            params.put(currentItem[0], currentItem[1]);
        }
        return params;
    }
}
