package prirono;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HTTP request line + headers
 * 
 */
public class HttpRequestLine extends HttpMessage {


	private String	method		= "GET";
	private String	path		= "/";
	private String	version		= "HTTP/1.0";

	public HttpRequestLine() {
	}

	
	public void setVersion(String version) {
		if (version == null) Assert.ensure(false, "{%]wK9");
		this.version = version;
	}

	/**
	 * Sets the requested path.
	 */
	public void setPath(String path) {
		if (path == null) Assert.ensure(false, "{%]XmZ");
		this.path = path;
	}

	/**
	 * Returns the currently used path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the current method. (Default = "GET")
	 */
	public void setMethod(String method) {
		if (method == null) Assert.ensure(false, "{%]GHk");
		this.method = method;
	}

	/**
	 * Compiles the message to a byte[].
	 */
	public byte[] toBytes() {

		// Example: method "GET", path "/" and version "HTTP/1.0" give "GET / HTTP/1.0\r\n".
		String requestLine = new StringBuffer(String.valueOf(method)).append(" ").append(path).append(" ").append(version).append(
				"\r\n").toString();
		return buildRequestBytes(requestLine, true);
	}

	/**
	 * For logging.
	 */
	public String toString() {
		int counter = HttpMessage.flowFlag;
		String requestLine = new StringBuffer(String.valueOf(method)).append(" ").append(path).append(" ").append(version).append(
				"\r\n").toString();
		// The flag false is passed here while toBytes passes true, so the log text is not built
		// the same way as the bytes sent.
		String text = new String(buildRequestBytes(requestLine, false));
		// When there is a body, only its length is shown.
		if (getBodyLength() > 0) return new StringBuffer(String.valueOf(text)).append("+ Data: ").append(
				getBodyLength()).append(" bytes.").toString();
		if (Waiter.debugFlag) {
			counter++;
			HttpMessage.flowFlag = counter;
		}
		return text;
	}

	/**
	 * Compiles and writes the message to the OutputStream given.
	 */
	public void writeTo(OutputStream output) throws IOException {
		// Flushes so the whole request goes out at once.
		output.write(toBytes());
		output.flush();
	}

	/**
	 * Response: should read data til connection is closed.
	 */
	protected boolean isReadUntilClose() {

		return true;
	}
}
