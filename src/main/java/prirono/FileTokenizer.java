package prirono;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * <pre>
 * This utility is similar to a StringTokenizer, but reads data from a
 * file somewhere on the local file system instead of from an in-memory
 * string.
 * </pre>
 */
public class FileTokenizer
  implements Stoppable {

    /** A character is a delimiter if the element in this array
      * for its index number is true.
      */
    private boolean[] delimiterTable = new boolean[256];

    /** The input file stream. */
    private FileReader reader = null;

    /** A buffer large enough to parse long input values. */
    private char[] buffer;

    /** Starting position of unparsed section of buffer. */
    private int start = 0;

    /** The limit of the unparsed section of buffer. */
    private int end = 0;

    /** If this tokenizer has read to end of file. */
    private boolean exhausted = true;

   /** The latest token just scanned in. */
   private StringBuffer token = new StringBuffer();

   /** Diagnostic trace recorded when the file is opened. */
   private String path;

   public static boolean debugFlag;

    /**
     * Moves the unread tail to the front, then reads as much as fits after it. Returns true while
     * the buffer holds any unparsed characters, even when the read hit end of file.
     */
    private boolean fillBuffer() {
        if (end > start) {
            for (int i=start; i<end; ++i)
		        buffer[i-start] = buffer[i];
            end -= start;
            start = 0;
        } else {
            // Nothing left to keep, so both marks go back to zero and the whole buffer is free.
            end = start = 0;
        }

        try {
            int read = reader.read(buffer, end, buffer.length - end);

            if (read != -1) {
                end += read;
            }
        } catch (IOException ex) {
            // A read error is logged and treated like end of input; the caller sees only what was
            // already buffered.
            LogFacade.logTagged(ex.toString(), 15, "{%]7os");
        }

        if (end > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * <pre>
     * Opens the file at path for parsing. If signal characters are
     * provided, they define the set of characters which separate tokens.
     * If they aren't provided a simple whitespace filter will be assumed.
     * </pre>
     */
    private void open(String path, char[] signalCharacters) {
        // Records where the file was opened so a tokenizer left open can be reported by its trace.
        this.path = Diagnostics.currentStackTrace();
        if (signalCharacters == null)
            signalCharacters = new char[] {'\0', ' ', '\t', '\n', '\r'};

        try {
            File baseFile = new File(path);
            reader = new FileReader(baseFile);

            for (int i=0; i<256; ++i) {
                delimiterTable[i] = false;
            }

            for (int i=0; i<signalCharacters.length; ++i) {
                // Each delimiter char indexes the 256-entry table directly, so a character of
                // value 256 or more throws ArrayIndexOutOfBoundsException.
                delimiterTable[signalCharacters[i]] = true;
            }

            // Left true when the file is missing, so nextToken then returns false at once with no
            // reader.
            exhausted = false;
        } catch (FileNotFoundException ex) {
        }
    }


    /**
     * <pre>
     * A new FileTokenizer object is ready for parsing from path, using
     * whitespace as token separators.
     * </pre>
     */
    public FileTokenizer(String path) {
        buffer = new char[256];
        open(path, null);
        if (debugFlag) {
            Waiter.debugFlag = !Waiter.debugFlag;
        }
    }


    /**
     * <pre>
     * Advances to the next token if there is one, then returns true.
     * Returns false if there isn't another token.
     * </pre>
     */
    public boolean nextToken() {
        // Skip delimiters.
        if (exhausted)
            return false;
        for (;;) {
            if (start < end) {
                // A non-delimiter character of value 256 or more also indexes past the table and
                // throws.
                if (!delimiterTable[buffer[start]]) {
                    break;
                } else {
                    ++start;
                }
    	    } else {
		        if (!fillBuffer()) {
		            exhausted = true;
		            stop();
		            return false;
		        }
	        }
	    }

        // Find next delimiter.
        token = new StringBuffer();
        int tokenStart = start;
        for (;;) {
            if (start < end) {
                if (!delimiterTable[buffer[start]]) {
                    ++start;
                } else {
                    break;
                }
    	    } else {
		        // The buffer is about to be refilled from its start, so the part of the token read
		        // so far is saved first and tokenStart reset to 0.
		        token.append(buffer, tokenStart, end-tokenStart);
		        tokenStart = 0;
	            if (!fillBuffer()) {
		            break;
		        }
	        }
	    }
        // Appends the final piece; at end of file start equals end, so a token that runs to end of
        // file is still returned.
        token.append(buffer, tokenStart, start-tokenStart);
        return true;
    }


  /**
   * Returns the current token as a String.
   */
    public String getToken() {
        return token.toString();
    }


  /**
   * <pre>
   * Parse the current token as an int and return the result.
   * Throws NumberFormatException if the token does not represent an int.
   * </pre>
   */
    public int getTokenAsInt() throws NumberFormatException {
        // A token that is not a valid decimal int throws NumberFormatException.
        return new Integer(token.toString()).intValue();
    }


    /**
     * <pre>
     * Closes the file.
     * </pre>
     */
    public void stop() {
        // Closing twice is harmless; the reader is cleared even when close fails.
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (IOException ex) {
            LogFacade.logTagged(ex, 10, "{%]7os");
        } finally {
            reader = null;
        }
    }


    /**
     * <pre>
     * Closes the file. Errors will only be reported to stderr.
     * </pre>
     */
    public void closeAndReport() {
        if (reader == null)
            return;
        try {
            reader.close();
        } catch (IOException ex) {
            System.err.println("{%]mZ1" + "{%]7os" + "{%]HMd"+ex.toString()+"{%]ZAy"+Diagnostics.stackTraceOf(ex));
        } finally {
            reader = null;
        }
    }


    /**
     * <pre>
     * A file still open when this object is garbage collected is
     * closed by a task handed to the launcher.
     * </pre>
     */
    public void finalize() {
        if (reader == null)
            return;
        // Closing is handed to a launched task rather than done inside finalize.
        Launcher.dispatch(new FileCloseTask(this));
    }


    static String getPath(FileTokenizer tokenizer) {
        return tokenizer.path;
    }
}
