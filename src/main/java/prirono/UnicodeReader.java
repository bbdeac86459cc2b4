package prirono;

import java.io.IOException;
import java.io.InputStream;

final class UnicodeReader extends BomDetectingReader
{
  final XmlParser owner2;

	UnicodeReader( XmlParser owner2, InputStream in )
	{
		super( owner2, in );
        this.owner2 = owner2;
    }

	/**
	 * The first call swaps the owner's reader to a CharStreamReader. Each character is two bytes,
	 * the low byte first.
	 */
	char readChar() throws IOException, ParseException2
	{
		char ch = super.readChar();

        // Try switch to unicode.
        if ( XmlParser.getReader(owner2) instanceof StreamCharReader )
        {
          CharStreamReader cr = new CharStreamReader( this.input, false );
          XmlParser.setReader(owner2, cr);
        }

		// Unicode mode.
		return (char)( ch + ( this.input.read() << 8 ) );
	}
}
