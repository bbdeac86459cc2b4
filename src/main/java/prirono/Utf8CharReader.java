package prirono;

import java.io.IOException;
import java.io.InputStream;

class Utf8CharReader extends StreamCharReader {
  char pendingLow;
  final XmlParser owner;

  Utf8CharReader(XmlParser owner, InputStream stream) {
      super(stream);
      this.owner = owner;
      this.pendingLow = 0;
  }

  public char readChar() throws IOException, ParseException2 {
      int mode = LocatorImpl.instances;
      // The low surrogate saved from a four-byte sequence is returned first, before any new byte
      // is read.
      if (this.pendingLow != 0) {
          char result = this.pendingLow;
          this.pendingLow = 0;
          return result;
      }

      int character = this.stream.read();
      // This also returns -1 as (char)0xffff at end of stream.
      if (character < 128) {
          return (char)character;
      }

      // A byte in 128..191 is a continuation byte and cannot start a sequence.
      if (character < 192) {
          throw new ParseException2(XmlParser.getLocator(this.owner),"{%]XON" + character);
      }

      int numberOfBytesLast;
      int limit;

      // lead byte: payload bits, number of continuation bytes and smallest valid code point
      lead: {
          if (character < 224) {
              numberOfBytesLast = 1;
              character &= 31;
              limit = 128;
              if (mode == 0) {
                  break lead;
              }
          }
          if (character < 240) {
              numberOfBytesLast = 2;
              character &= 15;
              limit = 2048;
              if (mode == 0) {
                  break lead;
              }
          }
          if (character < 248) {
              numberOfBytesLast = 3;
              character &= 7;
              limit = 65536;
              if (mode == 0) {
                  break lead;
              }
          }
          throw new ParseException2(XmlParser.getLocator(this.owner),"{%]XON" + character);
      }

      // Each continuation byte adds 6 bits. For example, E2 82 AC gives (2<<12)|(2<<6)|0x2C =
      // 0x20AC.
      while (numberOfBytesLast-- > 0) {
          int next = this.stream.read();
          if (next == -1) {
              // End of stream in the middle of a sequence gives (char)0xffff, the same as a normal
              // end of input.
              return (char)next;
          }

          if (next < 128 || next >= 192) {
              throw new ParseException2(XmlParser.getLocator(this.owner),"{%]B7p" + next);
          }

          character = (character<<6) | (next&63);
      }

      // Overlong forms and values above 0x10FFFF are rejected. The one exception is the two-byte
      // encoding of 0 (C0 80), which is allowed.
      if ((character < limit  && !(character==0 && limit==128)) || character > 0x10FFFF) {
          throw new ParseException2(XmlParser.getLocator(this.owner),"{%]SlC" + character);
      }

      // code points above the BMP become a surrogate pair; the low half is returned on the next call
      if (character > 65535) {
          // For example, 0x1F600 becomes 0xF600, which gives a high surrogate of 0xD83D and a low
          // surrogate of 0xDE00.
          character -= 0x10000;
          this.pendingLow = (char)(0xDC00 + (character & 0x3FF));
          return (char)(0xD800 + ((character >> 10) & 0x3FF));
      }

      return (char)character;
  }
}
