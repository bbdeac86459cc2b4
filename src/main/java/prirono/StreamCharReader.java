/*
 * Reads one char per byte by casting read(), so the end-of-stream value -1 becomes char 0xFFFF.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

class StreamCharReader extends CharSource {

  protected final InputStream stream;

  StreamCharReader(InputStream inputStream) { this.stream = inputStream; }

  char readChar() throws IOException, ParseException2 { return (char)this.stream.read(); }

}
