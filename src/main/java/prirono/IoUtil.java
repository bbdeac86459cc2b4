/*
 * Stream helpers. readFully gathers up to a byte count into a growing buffer, readAvailable fills
 * a slice of a caller's array until it is full or the stream ends, and currentDirectory reports
 * the canonical working directory or null.
 */
package prirono;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class IoUtil {
	public static byte[] readFully(InputStream is, int amount) throws IOException {
		GrowableByteBuffer bos = new GrowableByteBuffer();
		byte[] block = new byte[4096];
		boolean blocked = false;
		// Each read asks for at most the bytes still missing, so the result is never longer than
		// amount. It is shorter when the stream ends first.
		while (!blocked && bos.size() < amount) {
			int len = is.read(block, 0, Math.min(amount - bos.size(), block.length));
			if (len >= 0) {
				Assert.ensure(len != 0);
				bos.write(block, 0, len);
			} else {
				blocked = true;
			}
		}
		return bos.toByteArray();
	}

	public static int readAvailable(InputStream is, byte[] out, int start, int len)
			throws IOException {
		int total = 0;
		int requestedBytes = len;
		try {
			int lengthLeft = len;
			boolean hitEOF = false;
			while (lengthLeft > 0 && !hitEOF) {
				int read = is.read(out, start, lengthLeft);
				if (read == -1) {
					hitEOF = true;
				} else {
					Assert.ensure(read != 0);
					start += read;
					lengthLeft -= read;
					total += read;
				}
			}
			// End of stream before any byte gives -1, and a partial fill gives its count. For
			// example, len 10 with 3 bytes and then end of stream returns 3.
			return hitEOF && total == 0 ? -1 : total;
		} catch (InterruptedIOException ex) {
			// The new exception carries the number of bytes already placed in out before the
			// interrupt.
			throw new InterruptedIOException(
					"Interrupted; we already got " + total + " bytes but " + "wanted " + requestedBytes + " bytes");
		}
	}

	public static String currentDirectory() {
		String result = null;
		try {
			result = new File(".").getCanonicalPath();
		} catch (IOException ex) {
			result = null;
		}
		return result;
	}
}
