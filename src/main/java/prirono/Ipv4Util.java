package prirono;

import java.net.InetAddress;
import java.util.StringTokenizer;

/** IPv4 address conversion and parsing helpers. */

public class Ipv4Util extends Waiter
{
    public static int bytesToInt(byte[] source)
    {
        return ((0xff & (source[0] + 256)) << 24) +
                ((0xff & (source[1] + 256)) << 16) +
                ((0xff & (source[2] + 256)) << 8) +
                (0xff & (source[3] + 256));
    }

    public static String toDottedString(byte[] bytes)
    {
        CharBuilder buf = new CharBuilder(32);
        // Masking with 0xFF prints signed bytes as unsigned octets, so byte -1 appears as 255.
        buf.appendLong( (0xFF & (int)bytes[0]) )
            .append('.').appendLong( (0xFF & (int)bytes[1]) )
            .append('.').appendLong( (0xFF & (int)bytes[2]) )
            .append('.').appendLong( (0xFF & (int)bytes[3]) );
        return buf.toString();
    }

    public static byte[] parseDotted(String dotted) throws ParseException2
    {
        // Splits on dots; a token count other than four or a token Integer.parseInt rejects, e.g.
        // "1.2.3" or "1.2.x.4", becomes a ParseException2 naming the input.
        StringTokenizer st = new StringTokenizer(dotted, ".");
        try
        {
            if (st.countTokens() != 4)
                throw new NumberFormatException();
            byte[] addressBytes = new byte[4];
            for (int i = 0; i < 4; i++)
            {
                addressBytes[i] = (byte) Integer.parseInt(st.nextToken());
            }
            return addressBytes;
        }
        catch (NumberFormatException wouldntFormat)
        {
            throw new ParseException2(new StringBuffer("{%]qd7").append(dotted).toString());
        }
    }

    public static boolean startsWithDigit(String s)
    {
        // An empty string returns false rather than failing on charAt.
        if (s.length() > 0 && Character.isDigit(s.charAt(0)))
            return true;
        return false;
    }

    public static java.net.InetAddress toInetAddress(byte[] address)
    {
        return JvmInfo.toAddress(address);
    }

    public static byte[] intToBytes(int value)
    {
        // Inverse of bytesToInt: 0x7F000001 gives {127, 0, 0, 1}.
        byte[] addressBytes = new byte[4];
        addressBytes[0] = (byte) ((value >> 24) & 0xFF);
        addressBytes[1] = (byte) ((value >> 16) & 0xFF);
        addressBytes[2] = (byte) ((value >> 8) & 0xFF);
        addressBytes[3] = (byte) (value & 0xFF);
        return addressBytes;
    }

    public static int sentinel;

    public Ipv4Util()
    {
    }
}
