package prirono;

import java.io.IOException;

/**
 * Reads in characters from a source.
 *
 * Unlike java.io.Reader, reading can throw ParseException2.
 *
 */
abstract class CharSource {

  /**
   * Reads a character from the source.
   *
   * @throws ParseException2 if the input is invalid.
   * @throws IOException if an I/O exception occurs.
   */
  abstract char readChar()
    throws IOException, ParseException2;

}
