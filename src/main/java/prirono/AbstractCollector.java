package prirono;

/**
 * Collects the log message written by a subclass through a Collector.
 */
public abstract class AbstractCollector implements ConfigSource {
	
  /**
   * Public and static, so every instance shares it.
   */
  public static int instanceCount = 0;

	/**
	 * Writes this object's content to the given output.
	 */
	public abstract void write(ProtocolBase out) throws ParseException2;
	
	/**
	 * Writes this object to a collector and returns the message it gathered, or null.
	 */
	public LogMessage collect() {
		Collector out = new Collector(this);
    try {
		  // A ParseException2 ends the write early. Whatever the collector gathered up to that
		  // point is still returned.
		  this.write (out);
    } catch (ParseException2 e) {
      // ignored: whatever was collected so far is returned
    }
		return out.pending;
	}
  
  public CodeLocation getLocation() {
    LogMessage message = this.collect();
    // Gives null when nothing was collected.
    return (message != null) ? message.getLocation() : null;
  }

  public StringBuffer buildMessage(String namePrefix) {
    LogMessage message =  this.collect();
    if (message != null) {
      return message.buildMessage(namePrefix);   
    }
    // With nothing collected, the result is the prefix alone.
    return new StringBuffer(namePrefix);
  }
}
