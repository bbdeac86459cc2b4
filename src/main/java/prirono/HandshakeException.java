/*
 * An SSLException that also stores an integer error code, fixed once by the constructor alongside
 * the message.
 */
package prirono;

import javax.net.ssl.SSLException;

/**
 * SSL exception carrying an error code.
 */
public class HandshakeException extends SSLException {

	public HandshakeException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}
	
	private final int errorCode;

	private static final long serialVersionUID = 2317737583376390619L;
}
