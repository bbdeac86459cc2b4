/*
 * Parses an InputStream into a ConfigNode; the content type is supplied separately.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser {
   void setContentType(String contentType);

   ConfigNode parse(InputStream input) throws ParseException2, IOException;
}
