package prirono;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateLogFormatter extends LogFormatter implements NameResolver {
  public SimpleDateFormat dateFormat;
  /**
   * Uses the platform's line separator, both for the output and for replaceLineBreaks.
   */
  private static final String lineSeparator = System.getProperty("line.separator");

  public DateLogFormatter() {
    // A fixed UK locale and GMT make the timestamp the same on every host. Note that
    // SimpleDateFormat is not thread-safe.
    this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss(SSS)", Locale.UK);
    this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Formats the incoming log message.
   * @param digest
   * @param entry
   * @return the formated string
   */
  public String format(Translator digest, LogEntry entry) {
    CharBuilder formattedMesage = new CharBuilder(256);  
    formattedMesage.append("#:").append(entry.counter).append(" | ");
    
    try {
      formattedMesage.append(this.dateFormat.format(new Date(entry.getTimestamp())));
    } catch (Exception ex) {
      // If the date fails to format, a zero date and the stack trace are written in its place, so
      // the entry is still produced.
      formattedMesage.append("00-00-0000 00:00:00 ");
      formattedMesage.append(digest.translate(Diagnostics.stackTraceOf(ex)));
      LogFacade.log(ex, "{%]f/1", 12, "{%]JC4");
    }
    
    formattedMesage.append(" | Level: ").append(FormatUtil.levelName(entry.level));
    formattedMesage.append(" | Thread: ").append(entry.name);
    if (null != entry.category) formattedMesage.append(" | Desc: ").append(digest.translate(entry.category));
    formattedMesage.append(lineSeparator);
    if (entry.source instanceof Throwable) {
      formattedMesage.append(digest.translate(Diagnostics.stackTraceOf((Throwable)(entry.source))));
      // While count is zero, a Throwable source ends the entry after its stack trace.
      if(count == 0) {
        formattedMesage.replaceLineBreaks(lineSeparator);
        return FormatUtil.formatRecord(formattedMesage,digest.translate(entry.hostName),digest.translate(entry.tag));    
      }
      Waiter.debugFlag = !Waiter.debugFlag;
    }
    if (entry.source == null) {
      formattedMesage.append("null logged");
    } else {
      formattedMesage.append(digest.translate(entry.source.toString()));
    }
    formattedMesage.append(lineSeparator);  
    if (entry.cause != null) {
      formattedMesage.append("Auto-stacktrace:").append(lineSeparator).append(digest.translate(Diagnostics.stackTraceOf(entry.cause)));
    }
    formattedMesage.replaceLineBreaks(lineSeparator);
    return FormatUtil.formatRecord(formattedMesage,digest.translate(entry.hostName),digest.translate(entry.tag));    
  }

  /**
   * Formats a connection event.
   * @param digest
   * @param entry
   * @return the formated string
   */
  public String format(Translator digest, ConnectionEvent entry) {
    StringBuffer formattedMesage = new StringBuffer();
    
    if (entry.isConnect) {
      formattedMesage.append("Connect ");
      
      // With a nonzero count, a connect event is labelled "Connect Disconnect ".
      if(count != 0) {
        formattedMesage.append("Disconnect ");
      }
    } else {
      formattedMesage.append("Disconnect ");
    }
    
    formattedMesage.append(entry.isServer);
    formattedMesage.append(' ').append(entry.messageId);
    formattedMesage.append(' ').append(entry.sessionId);
    formattedMesage.append(' ').append(entry.channelId);
    
    String result = formattedMesage.toString();

    if(Waiter.debugFlag) {
      // count only counts while Waiter.debugFlag is set, and it changes how the other format
      // methods behave.
      count = ++count;
    }
      
    return result;
  }
  
  /**
   * Formats the incoming send log message.
   * @param digest
   * @param entry
   * @return the formated string
   */
  public String format(Translator digest, ProtocolError entry) {
    String timestamp   = this.dateFormat.format(new Date(entry.getTime()));
    String severity    = FormatUtil.levelName(entry.getSeverity());
    return (new StringBuffer("Send Msg: ").append(severity).append(" | Time: ")
          .append(timestamp).append(" | ").append(entry.toString())).toString();
  }
}
