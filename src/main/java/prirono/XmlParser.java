/*
 * Parses XML bytes into a Transaction, or into a single root ConfigNode, with a hand-written
 * recursive-descent reader. A CharSource chosen by encoding feeds nextChar, which folds line ends
 * to LF and advances the line location. Every other method works from the one-character lookahead
 * held in current. parseDocument fills the entity table, primes the lookahead and runs
 * parseContent, which recurses once per element and builds nodes through LineBuilder. Entity text
 * is re-read by nested parsers that share the entity map. Call setInput or setInputWithEncoding
 * before parsing; parse does both steps.
 */
package prirono;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class XmlParser implements ResponseParser
{
    /**
     * Maps an entity name to its definition: a String for internal text or a ProxyEntry for an
     * external id. It stays null until parseDocument fills it, so reference resolution depends on
     * that call. DOCTYPE declarations add to it, and nested parsers hold the same map.
     */
    private ObjectHashMap entities;
    /**
     * Position used in error messages; nextChar moves it one line deeper after each LF it hands
     * out.
     */
    private CodeLocation locator = new CodeLocation("Unspecified XML stream");
    /**
     * Character decoder installed by setInputWithEncoding or selectDecoder; null in an empty
     * nested parser.
     */
    private CharSource reader = null;
    /**
     * True after an explicit encoding was applied, which stops an encoding attribute in the XML
     * declaration from replacing the reader. The US-ASCII and unknown-name branches of
     * selectDecoder reset it to false.
     */
    private boolean encodingLocked = false;
    
    /**
     * Decoding buffer between processed character and preread character.
     * If current == (char)-1, then EOF reached. 0xFFFE is used as sync marker.
     */
    private char current = (char)-1, previous;

    public XmlParser()
    {
    }

    /**
     * Replaces the position used in error messages with a fresh CodeLocation built from the given
     * text; later line advances start from it.
     */
    public void setContentType(String contentType)
    {
        this.locator = new CodeLocation(contentType);
    }

    /**
     * Setup reader for the given encoding. Unknown encodings are logged and
     * read as plain ASCII, unless a reader is already set.
     *
     * @param encoding is encoding name, like UTF-8 or ISO-10646-UCS-2.
     * @param source is source stream for reader.
     */
    private void selectDecoder(ConfigSource locus, String encoding, InputStream source)
    {
        // Names are compared exactly, so callers must pass them trimmed and upper-cased; both
        // callers do this before calling.
        if (encoding.equals("US-ASCII"))
        {
            reader = new StreamCharReader(source);
            encodingLocked = false;
            return;
        }
        if (encoding.equals("ISO-8859-1"))
        {
            reader = new CharsetReader(this, 1, source);
            return;
        }
        if (encoding.equals("ISO-8859-2"))
        {
            reader = new CharsetReader(this, 2, source);
            return;
        }
        if (encoding.equals("UTF-8") || encoding.equals("UTF8"))
        {
            reader = new Utf8CharReader(this, source);
            return;
        }
        if (encoding.equals("UTF-16") || encoding.equals("ISO-10646-UCS-2"))
        {
            reader = new UnicodeReader(this, source);
            return;
        }
        if (encoding.equals("UTF-16LE") || encoding.equals("ISO-10646-UCS-2-LE"))
        {
            // The LE names pass false and the BE names pass true to CharStreamReader.
            reader = new CharStreamReader(source, false);
            return;
        }
        if (encoding.equals("UTF-16BE") || encoding.equals("ISO-10646-UCS-2-BE"))
        {
            reader = new CharStreamReader(source, true);
            return;
        }
        // not matched any encoding name
        LogFacade.log(((locus != null) ? locus.getLocation() : locator)
                +"{%]4+W"+encoding, null, 12,
                "{%]vrO");
        // An already set reader is kept, so an unknown name in an XML declaration leaves the
        // current decoder in place.
        if (reader == null)
            reader = new StreamCharReader(source); // use plain ASCII
        // Unlocking lets a later XML declaration still switch the decoder.
        encodingLocked = false;
    }

    /**
     * Advance reader to next character and return the previous current one.
     * CRLF sequences and lonely CR are both converted to LF.
     */
    private char nextChar() throws IOException, ParseException2
    {
        // Returns the old lookahead and leaves the new character in current. Callers that consume
        // a character and need it use the return value.
        char out = current;
        // Trace for a CR LF b. Reading CR sets previous to CR and current to LF. The next call
        // returns that LF, reads the real LF and sees previous is CR, so it marks both as 0xFFFE
        // and loops to read b; one LF comes out. Any 0xFFFE the reader yields is skipped the same
        // way.
        do
        {
            current = reader.readChar();
            // DOS convention CRLF -> LF
            if (current == '\n' && previous == '\r')
                previous = current = 0xFFFE;
        } while (current == 0xFFFE);
        // previous takes the raw character before the CR to LF swap below, which is what lets the
        // next read recognise CRLF.
        previous = current;
        if (current == '\r')
            current = '\n';
        // The line advances only when an LF is handed out, so each line counts once whatever its
        // line ending.
        if (out == '\n')
            locator = locator.deeper();
        return out;
    }

    /**
     * Initialize nested parser sharing entities and location with its parent.
     * Reads first character from reader. Empty parser has null reader and
     * does not read anything.
     */
    private XmlParser(XmlParser parent, CharSource reader) throws IOException, ParseException2
    {
        this.reader = reader;
        this.entities = parent.entities;
        locator = parent.locator;
        // The first read discards the initial (char)-1 in current and loads the first character of
        // the entity text.
        if (reader != null)
            nextChar();
    }
    
    private void checkNotEof(CodeLocation start, String what)
            throws ParseException2
    {
        // Reports at start, where the construct began, so the message points at the unclosed
        // construct rather than at the end of input.
        if (current == (char)-1)
            throw new ParseException2(start, what+"{%]lyF");
    }
    
    private static boolean isSpace(char ch)
    {
        // Only these four characters count as whitespace; other Unicode spaces are treated as
        // text.
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }

    private void expect(String owner, char ch) throws IOException, ParseException2
    {
        // On a match the character is consumed and the lookahead moves on. Otherwise the error is
        // raised at the current position and names both the found character and the construct in
        // owner.
        if (current == ch)
            nextChar();
        else
        {
            String have = current == (char)-1 ? "At EOF" : "At '"+current+"'";
            throw new ParseException2(locator,have+"{%]H2o"+
                    ch+"{%]2Pl"+owner);
        }
    }


    /**
     * Skips comment up to and including the '>' that ends it.
     */
    private void skipComment(CodeLocation start) throws IOException, ParseException2
    {
        // Called with current on the first '-' after '<!'.
        expect("<!", '-'); expect("<!-", '-');
        // Stops once the consumed character and the lookahead are both '-'. For '<!-- a -->' this
        // consumes ' a ' and the first closing '-'. A '--' that is not followed by '>' makes the
        // final expect throw.
        while (nextChar() != '-' || current != '-')
            checkNotEof(start, "XML comment");
        nextChar(); expect("<!--...--", '>');
    }




    /**
     * Skips whitespace, single-line '#' comments and XML comments.
     * Position remains at first character after these constructs.
     */
    private void skipMisc() throws IOException, ParseException2
    {
        // Repeats until a full pass skips nothing, so mixed runs of spaces, '#' lines and comments
        // are all consumed.
        for (boolean skinned = true; skinned;)
        {
            skinned = false;
            // whitespace characters skipped
            if (isSpace(current))
            {
                nextChar();
                skinned = true;
            }
            if (current == '#') // Python/Perl single-line comments
            {
                // Stops before the LF, which the next pass removes as whitespace.
                do
                    nextChar();
                while (current != '\n' && current != (char)-1);
                skinned = true;
            }
            // If comment follows, skip it
            if (current == '<')
            {
                // After '<' only '!' is accepted here, so skipMisc must not run where a tag may
                // follow.
                nextChar();
                expect("<...<", '!');
                skipComment(locator); skinned = true;
            }
        }
    }

    private boolean isNameStart(char ch)
    {
        // Letters, '_' and ':' may start a name; digits and other name characters are allowed only
        // afterwards.
        return Character.isLetter(ch) || ch == '_' || ch == ':';
    }

    /**
     * Read XML name and skip whitespace and comments after it.
     */
    private String readName() throws IOException, ParseException2
    {
        if (!isNameStart(current))
            throw new ParseException2(locator,"{%]T6K"+current+
                    "{%]ZAf");
        // Each pass appends the current character via nextChar, then checks the new lookahead to
        // decide whether the name continues.
        CharBuilder result = new CharBuilder();
        do
        {
            result.append(nextChar());
            // end already read name if character is not allowed in names
            switch (Character.getType(current))
            {
                case Character.MODIFIER_LETTER: case Character.OTHER_LETTER:
                case Character.TITLECASE_LETTER: case Character.UPPERCASE_LETTER:
                case Character.LOWERCASE_LETTER: case Character.LETTER_NUMBER:
                case Character.COMBINING_SPACING_MARK: case Character.ENCLOSING_MARK:
                case Character.DECIMAL_DIGIT_NUMBER: case Character.NON_SPACING_MARK:
                    break;
                case Character.DASH_PUNCTUATION:
                    if (current != '-')
                    {
                        // Every exit runs skipMisc first, so callers find the lookahead on the
                        // next significant character.
                        skipMisc();
                        return result.toString();
                    }
                    break;
                case Character.CONNECTOR_PUNCTUATION: case Character.OTHER_PUNCTUATION:
                    if (current != ':' && current != '.' && current != '_')
                    {
                        skipMisc();
                        return result.toString();
                    }
                    break;
                default:
                    skipMisc();
                    return result.toString();
            }
        }
        while (true);
    }


    private char readCharRef()
            throws IOException, ParseException2
    {
        int value = 0, digit;
        // Skips the '#'.
        nextChar();
        // '&#65;' gives 65 by the decimal branch, and '&#x41;' gives 65 by the hex branch. Only a
        // lowercase 'x' selects hex, and '&#x;' yields 0.
        if (Character.isDigit(current)) // decimal reference
        {
            do
                value = value*10+Character.digit(nextChar(), 10);
            while (Character.isDigit(current));
        }
        else
        {
            expect("&#", 'x');
            while ((digit = Character.digit(current, 16)) != -1)
            {
                value = value*16+digit;
                nextChar();
            }
        }
        expect("&#xxx", ';');
        return (char)value;
    }
    
    /**
     * Reads entity reference and returns its definition: a String for
     * internal entities, otherwise the external id.
     */
    private Object readEntityRef() throws ParseException2, IOException
    {
        // Called with current just after '&'. readName also skips whitespace and comments before
        // the ';'.
        String name = readName();
        expect("&"+name, ';');
        Object result = entities.get(name);
        // Names missing from the entity map are rejected at the current position.
        if (result == null)
            throw new ParseException2(locator, "{%]5+y"+name+"{%]ZAD");
        return result;
    }

    /**
     * Read text into buffer up to any character of endMark or EOF. Don't read
     * over end mark. References are expanded depending on parseMode.
     */
    private void readText(int parseMode, String endMark, CharBuilder buffer)
            throws ParseException2, IOException
    {
        // parseMode 10 copies '&' literally and expands nothing. Mode 12 expands character
        // references and copies other '&' text unchanged. Mode 11 expands both and rejects a raw
        // '<'. Mode 10 is used for external ids, 12 for DTD entity values and 11 for attribute
        // values.
        for (;;)
        {
            // The end mark is tested first and never consumed; readAttrValue consumes a closing
            // quote itself.
            if (endMark != null && endMark.indexOf(current) != -1)
                break;
            if (current == (char)-1)
                break;
            // If it is entity, retrieve it
            if (current == '&' && parseMode != 10)
            {
                nextChar();
                // If character reference comes, parse it
                if (current == '#')
                {
                    buffer.append(readCharRef());
                    // readCharRef appends the decoded character directly, so '&#34;' inside a
                    // double-quoted value yields '"' without ending the value.
                    continue;
                }

                // If entities are kept literally here, accept this reference
                if (parseMode == 12)
                {
                    // The '&' is already consumed. Re-adding it lets the name and ';' follow as
                    // plain text, so '&foo;' is stored unchanged and expanded only where the
                    // entity is used.
                    buffer.append('&');
                    continue;
                }

                // Only mode 11 gets here: mode 10 never enters this branch and mode 12 continued
                // above.
                Assert.ensure(parseMode == 11);
                Object entity = readEntityRef();
                // entity text is parsed by a nested parser
                if (!(entity instanceof String))
                    throw new ParseException2(locator, "{%]EXb");
                (new XmlParser(this, new StringCharSource((String)entity)))
                    .readText(parseMode, null, buffer);
            }
            // '<' is not allowed in attribute values
            else if (current != '<' || parseMode != 11)
                buffer.append(nextChar());
            else throw new ParseException2(locator, "{%]jP3");
        }
    }

    /**
     * Read/decode attribute value string. If string is not explicitly quoted,
     * stop reading at whitespace or '>'.
     */
    private String readAttrValue(int parseMode) throws IOException, ParseException2
    {
        // Whitespace and comments before the value are skipped, so 'a = "x"' is accepted.
        skipMisc();
        // Kept so that an unterminated quote is reported where the value began.
        CodeLocation locus = locator;
        String endMark;
        switch (current)
        {
            case '"':
                endMark = "\""; nextChar();
                break;
            case '\'':
                endMark = "'"; nextChar();
                break;
            case '>':
                throw new ParseException2(locator, "{%]h6U");
            default:
                // An unquoted value stops at whitespace, '>' or the end marker, and nothing after
                // it is consumed.
                endMark = " \t\r\n>"+(char)-1;
        }
        CharBuilder result = new CharBuilder();
        readText(parseMode, endMark, result);
        // The unquoted mark is a compile-time constant, so both sides are the same interned
        // string. The identity test therefore picks out quoted values, whose closing quote is
        // checked and consumed.
        if (endMark != " \t\r\n>"+(char)-1)
        {
            checkNotEof(locus, endMark+"-delimited string");
            nextChar();
        }
        skipMisc();
        return result.toString();
    }


    /**
     * Parse attributes of a tag into result. Duplicate names are rejected.
     */
    private void readAttributes(ObjectHashMap result) throws IOException, ParseException2
    {
        // Stops at the first lookahead that cannot start a name, such as '>', '/' or '?', and
        // leaves it for the caller.
        for (boolean mustQuit = !(isNameStart(current)); !mustQuit;
            mustQuit = !isNameStart(current))
        {
            String name = readName();
            expect("attribute name", '=');
            // Mode 11 expands character and entity references and rejects a raw '<'.
            String value = readAttrValue(11);
            // The duplicate check runs after the value is read, so the error position is after the
            // second value.
            if (result.containsKey(name))
                throw new ParseException2(locator, name+"{%]NiD");
            result.put(name, value);
        }
    }

    /**
     * Resolve resName relative to the directory of baseName, removing one
     * directory for each leading "../".
     */
    private String resolveUrl(String resName, String baseName)
    {
        // If result name is absolute, do not change anything
        if (baseName != null &&
                resName.indexOf(":/") == -1 && resName.indexOf(":\\") == -1 &&
                !resName.startsWith("/") && !resName.startsWith("\\"))
        {
            // For base 'conf/sub/main.xml' and '../x.dtd', the buffer becomes 'conf/sub', the one
            // '../' removes 'sub', and the result is 'conf/x.dtd'.
            CharBuilder buffer = new CharBuilder(baseName);
            // Change all file separators to forward slashes
            for (int i = 0; i < buffer.length(); ++i)
                if (buffer.charAt(i) == File.separatorChar)
                    buffer.setCharAt(i, '/');
            // Remove file name of base
            int lastSep = buffer.lastIndexOf('/');
            if (lastSep == -1)
                return resName;
            buffer.setLength(lastSep);
            for (;;)
            {
                if (!resName.startsWith("../"))
                    break;
                resName = resName.substring(3);
                // Running out of directories returns what is left: base 'a/b.xml' with '../../x'
                // gives '../x'.
                if ((lastSep = buffer.lastIndexOf('/')) == -1)
                    return resName;
                buffer.setLength(lastSep);
            }
            buffer.append('/'); buffer.append(resName);
            return buffer.toString();
        }
        return resName;
    }

    /**
     * Currently accepted only two forms:
     * PUBLIC publicid systemid | SYSTEM systemid
     */
    private ProxyEntry readExternalId() throws IOException, ParseException2
    {
        ProxyEntry result = new ProxyEntry();
        // Taken before the keyword, so errors point at the start of the id.
        result.location = locator;
        String preKey = readName();
        if (preKey.equals("PUBLIC"))
        {
            // Mode 10 keeps '&' literally in both ids.
            result.publicId = readAttrValue(10);
            // The system id is resolved against the current file name, so relative paths follow
            // the including document. A null file name leaves the id unchanged.
            result.systemId = resolveUrl(
                readAttrValue(10),
                locator.getFileName());
        }
        else if (preKey.equals("SYSTEM"))
        {
            result.systemId = resolveUrl(
                readAttrValue(10),
                locator.getFileName());
        }
        else throw new ParseException2(result.location,"{%]Op1"+preKey+"{%]HdF");
        return result;
    }

    /**
     * Parse entity declarations in XML DTD block. Both system and plain declarations
     * allowed.
     */
    private void readInternalDtd(CodeLocation startLocation) throws IOException, ParseException2
    {
        for (;;)
        {
            // Whitespace only: skipMisc would take the '<' of a declaration as a comment start.
            while (isSpace(current))
                nextChar();
            // EOF before the closing ']' is reported at the start of the internal subset.
            checkNotEof(startLocation, "Internal DTD fragment");
            // Any other character ends the subset; normally this is the ']' that parseContent
            // expects next.
            if (current != '<')
                return;
            CodeLocation locus = locator;
            nextChar(); expect("<", '!');
            // A '-' after '<!' starts a comment; anything else must be an ENTITY declaration.
            if (current == '-')
                skipComment(locus);
            else
            {
                String keyword = readName();
                if (keyword.equals("ENTITY"))
                {
                    String key = readName();
                    // A quoted value is stored as text in mode 12, keeping '&name;' for expansion
                    // at use. Otherwise a PUBLIC or SYSTEM id is stored as a ProxyEntry, which
                    // later content and attribute references reject.
                    if (current == '\'' || current == '"')
                        entities.put(key, readAttrValue(12));
                    else
                        entities.put(key, readExternalId());
                    expect("<!ENTITY...", '>');
                }
                else throw new ParseException2(locus,"{%]Zdd"+keyword+"{%]wnr");
            }
        }
    }

    /**
     * Parse content into result up to the end tag named stop, or up to EOF
     * if stop is null. DOCTYPE declarations are accepted only when head is given.
     */
    private void parseContent(Transaction head, LineBuilder result, String stop)
            throws ParseException2, IOException
    {
        for (;;)
        {
            // maintain whitespace collapsing: remember if any space was skipped
            if (isSpace(current))
            {
                // Whitespace runs are not copied; the builder is only told that a gap occurred.
                result.markSpaced();
                do
                    nextChar();
                while (isSpace(current));
            }
            result.setLocation(locator);
            switch (current)
            {
                case (char)-1:
                    // Reaching the end is accepted only at the top level. Inside an element, the
                    // missing end tag named by stop is reported instead.
                    if (stop != null)
                        throw new ParseException2(locator, "{%]0z7"+stop+"{%]ZAG");
                    return;
                // entity or character reference
                case '&':
                    nextChar();
                    if (current == '#')
                    {
                        result.ensureBuffer(locator).append(readCharRef());
                        continue;
                    }
                    // if entity points to string, parse the string
                    Object entity = readEntityRef();
                    // The entity text is parsed as content into the same result, so it may hold
                    // markup. The nested call has no head and no stop, so DOCTYPE and stray end
                    // tags inside it are rejected.
                    if (entity instanceof String)
                        (new XmlParser(this, new StringCharSource((String)entity)))
                            .parseContent(null, result, null);
                    else
                        throw new ParseException2(locator, "{%]EXb");
                    break;
                // tag
                case '<':
                    nextChar();
                    // Taken after the '<', so errors and the new node point at the tag name.
                    CodeLocation nameLocation = locator;
                    String name;
                    // symbols set for special cases
                    switch (current)
                    {
                        case '!':
                            nextChar();
                            switch (current)
                            {
                                // comment handle
                                case '-':
                                    skipComment(nameLocation);
                                    break;
                                // CDATA section handle
                                case '[':
                                    nextChar();
                                    name = readName();
                                    if (!name.equals("CDATA"))
                                        throw new ParseException2(nameLocation,"{%]XWu"+name+"{%]vcg");
                                    expect("<![CDATA", '[');
                                    CharBuilder buf = result.ensureBuffer(locator);
                                    for (;;)
                                    {
                                        // Each pass consumes one character. On ']]' any further
                                        // ']' are copied, and a following '>' ends the section;
                                        // otherwise both held ']' are kept. For 'a]]]>' the text
                                        // is 'a]', and for ']]x' the ']]' is kept before 'x'.
                                        char ch = nextChar();
                                        if (ch == ']' && current == ']')
                                        {
                                            nextChar();
                                            while (ch == current)
                                                buf.append(nextChar());
                                            if (current == '>')
                                                break;
                                            buf.append(ch);
                                        }
                                        buf.append(ch);
                                        // The EOF check follows the append, so an unclosed section
                                        // is reported at its opening.
                                        checkNotEof(nameLocation, "CDATA");
                                    }
                                    nextChar();
                                    break;
                                default:
                                    name = readName();
                                    // Only the top-level call from parseDocument passes a head, so
                                    // DOCTYPE inside an element or entity text is an error.
                                    if (head == null)
                                        throw new ParseException2(nameLocation, "{%]Zdd"+name+"{%]DT1"+
                                            stop+"{%]ZAG");
                                    if (name.equals("DOCTYPE"))
                                    {
                                        head.doctypeName = readName();
                                        // An external id is read only when something other than
                                        // '[' or '>' follows the name.
                                        if (current != '[' && current != '>')
                                        {
                                            head.externalId = readExternalId();
                                        }
                                        if (current == '[')
                                        {
                                            nextChar();
                                            // The location after '[' is passed so an unterminated
                                            // subset is reported there.
                                            readInternalDtd(locator);
                                            expect("internal DTD fragment", ']');
                                        }
                                        expect("<!DOCTYPE...", '>');
                                        break;
                                    }
                                    throw new ParseException2(locator, "{%]Zdd"+name+"{%]HJ5");
                            }
                            break;
                        case '?':
                            nextChar();
                            name = readName();
                            // XML declaration or processing instruction
                            if (name.equals("xml"))
                            {
                                // At the top level the declaration attributes are stored in
                                // head.declaration; elsewhere they go to a map that is dropped.
                                ObjectHashMap declAttributes =
                                    (head != null ? head.declaration : new ObjectHashMap());
                                readAttributes(declAttributes);
                                expect("<?xml...", '?');
                                Object encodingValue = declAttributes.get("encoding");
                                // The decoder is switched before the closing '>' is consumed.
                                // current already holds '>' from the old reader, so the expect
                                // below makes the first read through the new one, and all text
                                // after '?>' uses the declared encoding. A locked reader, or one
                                // that is not a StreamCharReader, is kept.
                                if (encodingValue instanceof String
                                        && reader instanceof StreamCharReader
                                        && !encodingLocked)
                                    selectDecoder(this.locator, ((String)encodingValue).toUpperCase(), 
                                        ((StreamCharReader)reader).stream);
                                expect("<?xml...?", '>');
                                break;
                            }
                            // Any other processing instruction becomes a childless node named '?'
                            // plus its target. Its raw text, after the whitespace that readName
                            // skipped, goes into a 'data' attribute.
                            CharBuilder buf = new CharBuilder();
                            for (;;)
                            {
                                char ch = nextChar();
                                // Ends at '?>'; the '>' is consumed after the loop.
                                if (ch == '?' && current == '>')
                                    break;
                                checkNotEof(nameLocation, "Processing instruction");
                                buf.append(ch);
                            }
                            nextChar();
                            LinkedObjectList nodeList = new LinkedObjectList();
                            ObjectHashMap attrsList = new ObjectHashMap(1);
                            attrsList.put("data", buf.toString());
                            result.finish(new ConfigNode(nodeList, attrsList, 
                                "?" + name, nameLocation));
                            break;
                        // end tag parse
                        case '/':
                            nextChar();
                            // slash already skipped, tag content read
                            String tagName = readName();
                            // At the top level stop is null, so any end tag there is an error. A
                            // mismatch such as '</b>' inside 'a' is reported at the tag.
                            if (!tagName.equals(stop))
                                throw new ParseException2(nameLocation,"{%]ZdL"+tagName+"{%]a8h"+
                                    (stop == null ? "{%]Jzk" : "{%]ZdL"+
                                    stop+"{%]ZAG")+"{%]wI3");
                            expect("</" + tagName, '>');
                            return;
                        default:
                            // begun tag
                            name = readName();
                            // This child builder collects the element's content, and its flushed
                            // result becomes the node's children.
                            LineBuilder preNode = new LineBuilder(this);
                            ObjectHashMap preAttrs = new ObjectHashMap();
                            readAttributes(preAttrs);
                            // Then expect angle bracket; if self-closing tag
                            // comes, accept it. Otherwise parse the nested content.
                            boolean shortCrapClosing = false;
                            // '<a/>' produces a node with empty content. Otherwise parseContent
                            // recurses with stop set to the name and returns after the matching
                            // end tag.
                            if (current == '/')
                            {
                                nextChar();
                                expect("<" + name + ".../", '>');
                                shortCrapClosing = true;
                            }
                            if (!shortCrapClosing)
                            {
                                expect("<" + name + "...", '>');
                                parseContent(null, preNode, name);
                            }
                            result.finish(new ConfigNode(preNode.flushAll(), preAttrs,
                                name, nameLocation));
                            break;
                    }
                    break;
                default:
                    // read a word of text
                    CharBuilder buf = result.ensureBuffer(locator);
                    for (;;)
                    {
                        buf.append(nextChar());
                        if (current == '<' || current == '&' || isSpace(current))
                            break;
                        if (current == (char) -1)
                            break;
                    }
            }
        }
    }

    /**
     * Parses whole XML document. Several root elements and comments
     * around them are accepted.
     */
    public Transaction parseDocument() throws IOException, ParseException2
    {
        Transaction result = new Transaction();
        LineBuilder globalCarrion = new LineBuilder(this);
        entities = new ObjectHashMap();
        // predefined XML native entities
        entities.put("amp", "&#38;"); entities.put("lt", "&#60;"); entities.put("gt", ">");
        entities.put("apos", "'"); entities.put("quot", "\"");

        // Primes the lookahead: the initial (char)-1 is returned and dropped, and current receives
        // the first character.
        nextChar();
        parseContent(result, globalCarrion, null);
        result.content = globalCarrion.flushAll();
        return result;
    }

    /**
     * Accepts XML document as one root element.
     */
    public ConfigNode parseRootElement() throws IOException, ParseException2
    {
        Transaction result = parseDocument();
        // Any count other than one fails. The error uses the first item's position when that item
        // is a ConfigSource, otherwise the parser's current one.
        if (result.content.size() != 1)
        {
            ConfigSource locator = this.locator;
            if (result.content.size() > 0 && result.content.get(0) instanceof ConfigSource)
                locator = ((ConfigSource)result.content.get(0));
            throw new ParseException2(locator,"{%]Gg5"+result.content.size()+"{%]zEv");
        }
        return (ConfigNode)result.content.get(0);
    }

    /**
     * Prepare parse for stream, with predefined encoding, and maybe with BOM marker.
     */
    public XmlParser setInputWithEncoding(ConfigSource locus, String encoding, InputStream source)
    {
        if (encoding == null)
        {
            // With no given encoding a BomDetectingReader takes over and the encoding stays
            // unlocked.
            reader = new BomDetectingReader(this, source);
            encodingLocked = false;
            return this;
        }
        // A ';' marks a content type value. 'text/xml; charset=utf-8' loses its spaces and becomes
        // 'TEXT/XML;CHARSET=UTF-8'. ';CHARSET=' is found at 8, so the name starts at 17 and runs
        // to the end or the next ';', giving 'UTF-8'.
        if (encoding.indexOf(';') != -1)
        {
            CharBuilder tmpEncoding = new CharBuilder();
            for (int i = 0; i < encoding.length(); ++i)
                if (!Character.isSpaceChar(encoding.charAt(i)))
                    tmpEncoding.append(Character.toUpperCase(encoding.charAt(i)));
            encoding = tmpEncoding.toString();
            int charsetIndex = encoding.indexOf(";CHARSET=");
            // Without a charset parameter the whole cleaned string goes to selectDecoder, which
            // logs it as unknown and falls back to plain ASCII.
            if (charsetIndex != -1)
            {
                int terminIndex = encoding.indexOf(';', charsetIndex+=9);
                if (terminIndex == -1)
                    terminIndex = encoding.length();
                encoding = encoding.substring(charsetIndex, terminIndex);
            }
            // Surrounding quotes are stripped, so '"UTF-8"' becomes 'UTF-8'.
            if (encoding.length() > 2 && encoding.charAt(0) == '"' && 
                encoding.charAt(encoding.length()-1) == '"')
                encoding = encoding.substring(1, encoding.length()-1);
        }
        else
            encoding = encoding.trim().toUpperCase();
        // Clearing the reader makes the unknown-name branch install the ASCII fallback instead of
        // keeping an earlier reader. The lock set here is undone by selectDecoder for US-ASCII and
        // unknown names.
        reader = null;
        encodingLocked = true;
        selectDecoder(locus, encoding, source);
        return this;
    }

    /**
     * Prepare parse for stream, with BOM marker. BOM marker detected as part of parsing.
     */
    public XmlParser setInput(InputStream source)
    {
        return setInputWithEncoding(null, null, source);
    }



    /**
     * Parse document with one root element.
     *
     * @param source is source stream, maybe with BOM marker
     * @return parsed root element
     * @throws IOException if reading the stream fails
     */
    public ConfigNode parse(InputStream source) throws ParseException2, IOException
    {
        // Fails unless the document has exactly one top-level item.
        setInput(source);
        return parseRootElement();
    }

    /**
     * These static accessors expose the private locator and reader to code in the same package.
     */
    static CodeLocation getLocator(XmlParser x)
    {
        return x.locator;
    }

    static void setReader(XmlParser x, CharSource s)
    {
        x.reader = s;
    }

    static CharSource getReader(XmlParser x)
    {
        return x.reader;
    }

    /**
     * Element 0 is null; only indices 1 and 2 hold table strings.
     */
    static final String[] charTables =
    {
        null,
        "\u00a0\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff",
        "\u00a0\u0104\u02d8\u0141\u00a4\u013d\u015a\u00a7\u00a8\u0160\u015e\u0164\u0179\u00ad\u017d\u017b\u00b0\u0105\u02db\u0142\u00b4\u013e\u015b\u02c7\u00b8\u0161\u015f\u0165\u017a\u02dd\u017e\u017c\u0154\u00c1\u00c2\u0102\u00c4\u0139\u0106\u00c7\u010c\u00c9\u0118\u00cb\u011a\u00cd\u00ce\u010e\u0110\u0143\u0147\u00d3\u00d4\u0150\u00d6\u00d7\u0158\u016e\u00da\u0170\u00dc\u00dd\u0162\u00df\u0155\u00e1\u00e2\u0103\u00e4\u013a\u0107\u00e7\u010d\u00e9\u0119\u00eb\u011b\u00ed\u00ee\u010f\u0111\u0144\u0148\u00f3\u00f4\u0151\u00f6\u00f7\u0159\u016f\u00fa\u0171\u00fc\u00fd\u0163\u02d9"
    };

}
