/*
 * Dispatches a loggable record to a format overload chosen by its numeric type code, casting it to
 * the matching class; each overload shown returns an empty string. Codes outside 3 to 9 produce a
 * record, built by FormatUtil, that reports the unknown type.
 */
package prirono;

public class LogFormatter implements NameResolver {

  public static int count;

  public String format(Translator translator, LogEntry aLogEntry) { return ""; }

  public String format(Translator translator, ClientHostInfo aClientHostInfo) { return ""; }

  public String format(Translator translator, ProtocolError aProtocolError) { return ""; }

  public String format(Translator translator, ConnectionEvent aConnectionEvent) { return ""; }

  public String format(StatInfoMessage aStatInfoMsg) { return ""; }

  public String format(ClientInfo aClientInfo) { return ""; }

  public String format(ByteMessage aByteMsg) { return ""; }

  public String resolve(Translator translator,Serializable loggable) {
    String result;
  // The code must agree with the record's actual class, or the cast throws ClassCastException;
  // e.g. type 5 is cast to ClientInfo and formatted without the translator.
  switch (loggable.getType()) {
      case 3: { result = this.format(translator, (LogEntry)loggable); break; }
      case 4: { result = this.format(translator, (ClientHostInfo)loggable); break; }
      case 5: { result = this.format((ClientInfo)loggable); break; }
      case 6: { result = this.format(translator, (ProtocolError)loggable); break; }
      case 7: { result = this.format(translator, (ConnectionEvent)loggable); break; }
      case 8: { result = this.format((StatInfoMessage)loggable); break; }
      case 9: { result = this.format((ByteMessage)loggable); break; }
      default: {
        CharBuilder message = new CharBuilder("Unknown ILoggable class " + loggable.getType());
        return FormatUtil.formatRecord(message, "nullFormater", ""); }
    	} return result; }

}
