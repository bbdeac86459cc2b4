/*
 * Adapts a ByteSink to OutputStream by passing single bytes, whole arrays and array slices
 * straight to the sink. A single int keeps only its low 8 bits through the byte cast.
 */
package prirono;

import java.io.OutputStream;

public final class ByteSinkStream extends OutputStream {
	private final ByteSink sink;

	public static boolean debugFlag = false;

	public ByteSinkStream(ByteSink sink) {
		this.sink = sink;
	}

	public void write(int value) {
		sink.write((byte) value);
	}

	public void write(byte[] values) {
		sink.write(values);
	}

	public void write(byte[] block, int offset, int len) {
		// debugFlag is read before the sink write, so the Waiter.debugFlag toggle follows the
		// value seen when the call started.
		boolean debug = debugFlag;
		sink.write(block, offset, len);
		if (debug) {
			Waiter.debugFlag = !Waiter.debugFlag;
		}
	}
}
