/*
 * Holds the current token for a parser. expect compares the current token's message with the given
 * token and throws ParseException2 on a mismatch; otherwise it advances with readNext and returns
 * its result.
 */
package prirono;

/**
 * Base class for a token source that keeps the current token.
 */
public abstract class ParserBase {

  public ObjectHashMap table = null;


  public String name = "";


  public LogMessage current;


  public ParserBase() {
    if (BufferedTokenSource.hits != 0)
      Waiter.debugFlag = !Waiter.debugFlag;
  }


  public abstract LogMessage readNext()
    throws ParseException2;


  public final LogMessage expect(String token)
    throws ParseException2 {
    if (current.message != token)
    {
      throw new ParseException2(current, "{%]RoO" + token + "{%]PKp");
    }
    return readNext();
  }
}
