package prirono;

/**
 * Formats a log entry as its description followed by the logged object or its stack trace.
 */
public class DescLogFormatter extends LogFormatter implements NameResolver {

  /**
   * Formats the incoming log message.
   * @param digest
   * @param entry
   * @return the formated string
   */
  public String format(Translator digest, LogEntry entry) {
    // Builds the text as description, then the source, then the cause's stack trace, and ends with
    // the host name and tag.
    CharBuilder formattedMesage = new CharBuilder(128);
    // A null source is written as "null logged".
    if (entry.source == null) {
      formattedMesage.append("Desc: ").append(digest.translate(entry.category)).append("\nnull logged");
      return FormatUtil.formatRecord(formattedMesage,digest.translate(entry.hostName),digest.translate(entry.tag));
    }
    // A Throwable source is written as its stack trace in place of its toString text. While
    // count is zero the method returns here, so the category and cause sections are skipped.
    if (entry.source instanceof Throwable) {
    	formattedMesage.append("Desc: ").append(digest.translate(entry.category)).append('\n');
    	formattedMesage.append(Diagnostics.stackTraceOf((Throwable)entry.source));
    	if(count == 0) {
        return FormatUtil.formatRecord(formattedMesage,digest.translate(entry.hostName),digest.translate(entry.tag));
    	}
    }
    // The category heading is left out when it is null or only whitespace.
    if (entry.category != null && entry.category.trim().length() != 0) {
    	formattedMesage.append(digest.translate(entry.category)).append(":\n");
    }
    formattedMesage.append(digest.translate(entry.source.toString()).trim());
    if (entry.cause != null) {
      formattedMesage.append("\nAutoStackTrace: (Level: ").append(FormatUtil.levelName(entry.getLevel()));
      formattedMesage.append(")\n").append(digest.translate(Diagnostics.stackTraceOf(entry.cause)));
    }
    return FormatUtil.formatRecord(formattedMesage,digest.translate(entry.hostName),digest.translate(entry.tag));   
  }

  /**
   * Formats the send log message.
   * @param digest
   * @param entry
   * @return the formated string
   */
  public String format(Translator digest, ProtocolError entry) {
  	
  	String message = "";
  	
    // Only code 6 gives a message. Every other code gives an empty string.
    switch(entry.code) {
      case 6:
        message = FormatUtil.levelName(entry.getSeverity());
        return (new StringBuffer("Sender Msg: ").append(message).append(" Busy loop detected. Turns off logs")).toString();
    }
    
    return "";
  }
}
