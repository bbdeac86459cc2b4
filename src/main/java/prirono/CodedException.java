/*
 * IOException carrying an integer code; fillInStackTrace returns itself without recording frames.
 */
package prirono;

import java.io.IOException;

public class CodedException extends IOException {

	private final int code;

	public static boolean enabled;

	public CodedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public Throwable fillInStackTrace() {
      return this;
	}
}
