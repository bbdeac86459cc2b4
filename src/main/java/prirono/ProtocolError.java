/*
 * A status event with a code, detail text and creation time. toString names codes 0–9, and handle
 * writes a length-prefixed record. Severity is 15 for code 0, 5 for code 6 and 10 otherwise.
 */
package prirono;

public class ProtocolError implements Serializable {

	public final int code;
	private final long timestamp;
	public final String detail;
	private long offset = 0;

	public static int instanceCount;

	public String toString() {
		switch(code) {
		case 0: 
			return "NO_ERROR"; //$NON-NLS-1$; //$NON-NLS-1$
		case 1: 
			return "BUFFER_OVERFLOW"; //$NON-NLS-1$
		case 2: 
			return "BUFFER_OVERFLOW_ERROR"; //$NON-NLS-1$
		case 3: 
			return "SERVER_CHANGED"; //$NON-NLS-1$
		case 4: 
			return "SERVER_SHUTDOWN"; //$NON-NLS-1$
		case 5: 
			return "NO_ERROR_PLAYING"; //$NON-NLS-1$
		case 6: 
			return "BUFFER_BUSY_LOOP"; //$NON-NLS-1$
		case 7: 
			return "NO_ERROR_PLAYING_SESSIONS"; //$NON-NLS-1$
		case 8: 
			return new StringBuffer("LOG_MAXLEVEL_CHANGED=").append(detail).toString(); //$NON-NLS-1$
		case 9: 
			return "LOG_MARKS_CHANGED"; //$NON-NLS-1$
		default: 
			return new StringBuffer("UNKNOWN(").append(code).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public ProtocolError(int code, String detail) {
		timestamp = Diagnostics.currentTime();
		this.code = code;
		this.detail = detail;
	}

	public ProtocolError(int code) {
		this(code, ""); //$NON-NLS-1$
	}

	/**
	 * Writes a placeholder int and records its position as size() - 4. After code, time and detail
	 * it overwrites that position with the total bytes written, including the type and length
	 * fields.
	 */
	public int handle(GrowableByteBuffer buf) {

		int size = 0;

		size += buf.writeShort(getType());
		size += buf.writeInt(0);
		int posFromTail = buf.size() - 4;
		size += buf.writeInt(code);
		size += buf.writeLong(getTime());
		size += buf.writeString(detail);
		
		buf.setIntAt(posFromTail, size);
		
		return size;
	}

	public short getType() {
		return 6;
	}

	public int getSeverity() {
		if (code == 0) {
			return 15;
		}
		if (code == 6) {
			return 5;
		}
		return 10;

	}
	public int getLevel() {
		return getSeverity();
	}
	/**
	 * The result is creation time plus the value passed to setTimestamp, which stores only that
	 * offset.
	 */
	public long getTime() {
		return timestamp + offset;
	}
	public void setTimestamp(long offset) {
		this.offset = offset;
	}

}
