/*
 * Funnels each write overload into two abstract primitives: single bytes go to writeOne and arrays
 * go to writeRange, with a whole array passed as offset 0 and its full length.
 */
package prirono;

public abstract class ByteWriter implements ByteSink, Tagged {

	public abstract int writeRange(byte[] buff, int off, int len);

	public abstract int writeOne(int b);

	public int write(byte b) {
		return this.writeOne(b);
	}

	public int write(byte[] buff, int off, int len) {
		return this.writeRange(buff, off, len);
	}

	public int write(byte[] buff) {
		return this.writeRange(buff, 0, buff.length);
	}
}
