/*
 * Reads the first bytes of the stream once, picks a character decoder from any byte order mark,
 * and installs it on the owning parser through XmlParser.setReader. It then returns the first
 * content character, and the parser reads through the installed decoder from then on.
 */
package prirono;

import java.io.IOException;
import java.io.InputStream;

class BomDetectingReader extends CharSource {

	final InputStream input;
	final XmlParser owner;

	BomDetectingReader(XmlParser owner, InputStream input) {
		super();
		this.owner = owner;
		this.input = input;
	}

	// Chooses the character reader from the byte order mark at the start of the stream.
	char readChar() throws IOException, ParseException2 {
		int first = input.read();
		switch(first) {
		// No recognised mark, so this byte is content: it is returned and plain stream decoding
		// follows.
		default:
			XmlParser.setReader(owner, new StreamCharReader(input));
			return (char)first;
		case -1:
			return '\uffff';
		// A zero lead byte needs a nonzero second byte, which is returned as the first character.
		case 0:
			int p =  input.read();
			if(p== 0 || p ==-1){
				throw new ParseException2(XmlParser.getLocator(owner), "{%]fEU");
			}
			XmlParser.setReader(owner, new CharStreamReader(input, true));
			return (char)p;
		// 239 187 191 is the UTF-8 byte order mark; it is not content, so the first character is
		// read through the new reader.
		case 239:
			if(input.read() == 187 && input.read() == 191) {
				XmlParser.setReader(owner, new Utf8CharReader(owner, input));
				if(ConfigNode.branchFlag == 0) {
					return XmlParser.getReader(owner).readChar();
				}
			}
			throw new ParseException2(XmlParser.getLocator(owner), "{%]NJY");
		// FE FF and FF FE are the two UTF-16 marks, installed with opposite flags.
		case 254:
			if (input.read () == 0xFF) {
				XmlParser.setReader(owner, new CharStreamReader(input, true));
			} else {
				throw new ParseException2(XmlParser.getLocator(owner), "{%]nUL");
			}
			return XmlParser.getReader(owner).readChar();
		case 255:
			if (input.read() == 0xFE) {
				XmlParser.setReader(owner, new CharStreamReader(input, false));
			} else {
				throw new ParseException2(XmlParser.getLocator(owner), "{%]nUL");
			}
			return XmlParser.getReader(owner).readChar();
		}
	}

}
