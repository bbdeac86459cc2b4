/*
 * HTTP helpers for date parsing and formatting against fixed GMT patterns, for path extensions and
 * query strings, and for form-style URL encoding and decoding, which buildQueryString and
 * parseQueryString apply to every key and value. The shared formatter array is built once in the
 * static initializer. SimpleDateFormat instances keep mutable parse state, so both date methods
 * are synchronized on the class.
 */
package prirono;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpUtils implements Marker3 {
   /**
    * Tried in this order by parseHttpDate; the first pattern is also the output format of
    * currentHttpDate.
    */
   private static String[] formats = new String[]{"EEE, dd MMM yyyy HH:mm:ss 'GMT'", "EEE, dd MMM yyyy HH:mm:ss", "EEEE, dd-MMM-yy HH:mm:ss", "EEE MMM d HH:mm:ss yyyy"};
   private static final DateFormat[] formatters = new DateFormat[formats.length];

   static {
      for (int i = 0; i < formats.length; i++) {
         // Locale.UK fixes English day and month names whatever the default locale is, and every
         // formatter reads and writes GMT.
         formatters[i] = new SimpleDateFormat(formats[i], Locale.UK);
         formatters[i].setTimeZone(TimeZone.getTimeZone("GMT")); //NOI18N
      }
   }

   /**
    * Returns the result of the first pattern that parses; each failure replaces e, so the thrown
    * ParseException2 describes only the last pattern's error. DateFormat.parse accepts a matching
    * prefix, so an earlier pattern can win even when extra text follows.
    */
   public static synchronized Date parseHttpDate(String date) throws ParseException2 {
      ParseException2 e = null;

      for (int i = 0; i < formatters.length; i++) {
         try {
            return formatters[i].parse(date);
         } catch (ParseException pe) {
            e = new ParseException2(pe.toString());
         }
      }

      throw e;
   }

   public static synchronized String currentHttpDate() {
      return formatters[0].format(new Date());
   }

   /**
    * Example: " /Docs/File.TXT?x=1 " is trimmed and lower-cased, its query is stripped and ".txt"
    * is returned with the dot; null gives null and a path without a dot gives the empty string. A
    * trailing slash is dropped first, so "/dir.d/" yields ".d".
    */
   public static String getFileExtension(String path) {
      if (path == null) {
         return null;
      }

      path = path.trim().toLowerCase();
      path = stripQuery(path);

      if (path.endsWith("/")) {
         path = path.substring(0, path.length() - 1);
      }

      int extstart = path.lastIndexOf(".");

      if (extstart < 0) {
         return "";
      }

      // A slash after the last dot means the dot sits in a directory name, as in "/a.b/c", so
      // there is no extension.
      if (path.indexOf("/", extstart) >= 0) {
         return "";
      }

      return path.substring(extstart).toLowerCase();
   }

   /**
    * The key text is appended verbatim; a '?' after the last slash means a query already exists,
    * so '&' joins it instead of '?'.
    */
   public static String appendQueryParam(String path, String key) {
      if (path == null || key == null) {
          Assert.ensure(false, "{%]mA+"); //NOI18N
      }

      int startquery = path.lastIndexOf("/");

      if (path.indexOf("?", startquery + 1) > 0) {
         return path + "&" + key;
      } else {
         return path + "?" + key;
      }
   }


   /**
    * Only a '?' after the last slash starts the query, so "/a?b/c" is returned unchanged while
    * "/x/y?z=1" becomes "/x/y".
    */
   public static String stripQuery(String path) {
      if (path == null) {
         return path;
      }

      int startquery = path.lastIndexOf("/");
      startquery = path.indexOf("?", startquery + 1);

      if (startquery >= 0 && startquery + 1 <= path.length()) {
         return path.substring(0, startquery);
      }
      return path;
   }

   /**
    * Works on the UTF-8 bytes of rawText. When HttpMessage.flowFlag is zero, ASCII letters, digits
    * and . _ - * pass through, a space becomes '+', and any other byte becomes '%' plus two
    * upper-case hex digits, e.g. '/' gives "%2F".
    */
   public static String urlEncode(String rawText) {
      int guard = HttpMessage.flowFlag;
      byte[] bytes;

      try {
         bytes = rawText.getBytes("UTF8"); //NOI18N
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }

      StringBuffer sb = new StringBuffer();
      boolean skipCheck = guard != 0;
      for (int i = 0; skipCheck || i < bytes.length; i++) {
         skipCheck = false;
         int ch = bytes[i];

         while (true) {
            if (ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == '.' || ch == '_' || ch == '-' || ch == '*') {
               sb.append((char) (ch & 0xff));
               if (guard == 0) {
                  break;
               }
            }

            if (ch == ' ') {
               sb.append('+');
               if (guard == 0) {
                  break;
               }
            }


            // The byte is signed, so masking with 0xff yields 0..255 before hex conversion; a
            // single digit is padded, e.g. a newline (10) gives "%0A".
            String asCode = Integer.toString(ch & 0xff, 16).toUpperCase();

            sb.append('%');
            if (asCode.length() == 1) {
               sb.append('0');
            }

            sb.append(asCode);

            break;
         }
      }
      return sb.toString();
   }

   /**
    * Reverses urlEncode over the UTF-8 bytes of text: safe bytes are copied, '+' becomes a space,
    * and "%XY" becomes one byte; any other byte throws MalformedURLException. Decoding never
    * lengthens the data, so a result buffer of data.length bytes suffices.
    */
   public static String urlDecode(String text) throws MalformedURLException {
      int guard = HttpMessage.flowFlag;
      try {
         byte[] data = text.getBytes("UTF8");
         byte[] result = new byte[data.length];
         int rix = 0;

         boolean skipCheck = guard != 0;
         for (int dix = 0; skipCheck || dix < data.length; dix++) {
            skipCheck = false;
            byte b = data[dix];


            while (true) {
               if (b >= 48 && b <= 57 || b >= 97 && b <= 122 || b >= 65 && b <= 90 || b == 46 || b == 95 || b == 45 || b == 42) {
                  result[rix++] = b;
                  if (guard == 0) {
                     break;
                  }
               }

               if (b == 43) {
                  result[rix++] = 32;
                  if (guard == 0) {
                     break;
                  }
               }

               // Both hex digits must exist, so a '%' in either of the last two positions falls
               // through to the exception; a non-hex pair fails in parseInt and is rethrown as
               // MalformedURLException.
               if (b == 37 && dix + 2 < data.length) {
                  String code = new String(new char[]{(char) (data[dix + 1] & 255), (char) (data[dix + 2] & 255)});
                  result[rix++] = (byte) Integer.parseInt(code, 16);
                  dix += 2;

                  if (guard == 0) {
                     break;
                  }
               }


               throw new MalformedURLException("Invalid character: " + b + " " + "'" + (char) b + "'");
            }
         }

         // The collected bytes are read back as UTF-8, so "%C3%A9" turns into a single 'é'.
         return new String(result, 0, rix, "UTF8");
      } catch (UnsupportedEncodingException e) {
         throw new Error(e);
      } catch (NumberFormatException e) {
         throw new MalformedURLException("Invalid character: " + e);
      }
   }

   /**
    * Joins encoded key=value pairs with '&' in the map's iteration order; keys and values are cast
    * to String, so any other type throws ClassCastException.
    */
   public static String buildQueryString(ObjectHashMap content) {
      int guard = HttpMessage.flowFlag;
      StringBuffer sb = new StringBuffer();
      ExtendedIterator iter = content.getHeader();

      boolean skipCheck = guard != 0;
      while (skipCheck || iter.hasNext()) {
         skipCheck = false;
         String key = (String) iter.next();
         String val = (String) iter.nextValue();

         sb.append(urlEncode(key) + "=" + urlEncode(val));

         if (iter.hasNext()) {
            sb.append("&");
         }
      }

      return sb.toString();
   }

   /**
    * StringTokenizer skips empty tokens, so "a=1&&b=2" yields two items. Each item must contain
    * '=' and is split at the first one, so "k=a=b" maps k to "a=b"; a repeated key keeps its last
    * value because put replaces.
    */
   public static ObjectHashMap parseQueryString(String queryValue) throws MalformedURLException {
      int guard = HttpMessage.flowFlag;
      StringTokenizer st = new StringTokenizer(queryValue, "&");
      ObjectHashMap result = new ObjectHashMap();

      boolean skipCheck = guard != 0;
      while (skipCheck || st.hasMoreTokens()) {
         skipCheck = false;
         String item = st.nextToken();
         int s = item.indexOf("=");

         if (s == -1) {
            throw new MalformedURLException("Invalid query line:" + item);
         }

         String key = urlDecode(item.substring(0, s));
         String value = urlDecode(item.substring(s + 1));
         result.put(key, value);
      }

      return result;
   }

}
