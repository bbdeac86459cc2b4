/*
 * Character reader that reads a character through the base reader, replaces the parser's
 * StreamCharReader with a CharStreamReader over the same input, and adds the next input byte as
 * the high 8 bits of the result.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

final class UnicodeReader extends BomDetectingReader
{
  final XmlParser parser;

	UnicodeReader( XmlParser parser, InputStream in )
	{
		super( parser, in );
        this.parser = parser;
    }

	char readChar() throws IOException, ParseException2
	{
		char ch = super.readChar();

        // Try switch to unicode.
        if ( XmlParser.getReader(parser) instanceof StreamCharReader )
        {
          CharStreamReader cr = new CharStreamReader( this.input, false );
          XmlParser.setReader(parser, cr);
        }

		// Unicode mode.
		return (char)( ch + ( this.input.read() << 8 ) );
	}
}
