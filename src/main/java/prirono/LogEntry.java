/*
 * A log record that turns null text fields into empty strings and keeps its source object; a
 * Throwable source also becomes the cause. It serializes itself as a length-prefixed binary record
 * and as a readable line, and its timestamp is the creation time plus an adjustable offset.
 */
package prirono;

public class LogEntry implements Serializable {
	private final long createdAt;
	private long elapsed = 0;

	public long counter = 0;

	public final int level;

	public final Object source;
	public final String category;
	public final String name;
	public final String tag;
	public final String hostName;

	public Throwable cause = null;

	public String detailText = null;

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public short getType() {
		return 3;
	}

	public LogEntry(String name, String tag, Object source, String hostName, String category,
			int level) {
		createdAt = Diagnostics.currentTime();
		this.name = nonNull(name);
		this.tag = nonNull(tag);
		this.source = source == null ? "(null)" : source;
		this.hostName = nonNull(hostName);
		this.category = nonNull(category);
		this.level = level;
		if (source instanceof Throwable) {
			cause = (Throwable) source;
		}
	}

	public int handle(GrowableByteBuffer buf) {
		// Writes the type short and a zero int placeholder for the length. Each write returns its
		// byte count, and those counts are summed into rc.
		int sizePos = buf.writeShort(getType()) + buf.writeInt(0);
		// Position of the placeholder int just written, four bytes back from the current end.
		int startPos = buf.size() - 4;
		int rc = sizePos + buf.writeLong(counter) + buf.writeInt(level) + buf
				.writeLong(getTimestamp()) + buf.writeString(hostName) + buf
				.writeString(name) + buf.writeString(tag) + buf
				.writeString(source.toString()) + buf.writeString(category) + buf
				.writeString(getDetails());
		// Patches the placeholder with rc, the total byte count of the record including the type
		// and length fields.
		buf.setIntAt(startPos, rc);
		return rc;
	}

	/**
	 * detailText wins first, then the stack trace of a Throwable source, then that of the cause;
	 * with none of these the result is empty.
	 */
	public String getDetails() {
		if (detailText != null) {
			return detailText;
		}
		if (source instanceof Throwable) {
			return Diagnostics.stackTraceOf((Throwable) source);
		}
		if (cause != null) {
			return Diagnostics.stackTraceOf(cause);
		}
		return "";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Entry=");
		sb.append(FormatUtil.levelName(level));
		sb.append(",");
		sb.append(name);
		sb.append(",");
		sb.append(tag);
		sb.append(",");
		sb.append(hostName);
		sb.append(",");
		sb.append(category);
		sb.append(",");
		sb.append(source);
		sb.append("\n");
		sb.append(getDetails());
		return sb.toString();
	}

	public long getTimestamp() {
		return createdAt + elapsed;
	}

	/**
	 * Stores an offset added to the creation time, not an absolute time. setTimestamp(500) makes
	 * getTimestamp return createdAt + 500.
	 */
	public void setTimestamp(long timeStamp) {
		elapsed = timeStamp;
	}

	public int getLevel() {
		return level;
	}
}
