package prirono;

/**
 * Routes every write overload to the two abstract primitives.
 */
public abstract class ByteWriter implements ByteSink, Tagged {

	public abstract int writeRange(byte[] var1, int var2, int var3);

	public abstract int writeOne(int var1);

	public int write(byte var1) {
		return this.writeOne(var1);
	}

	public int write(byte[] var1, int var2, int var3) {
		return this.writeRange(var1, var2, var3);
	}

	public int write(byte[] var1) {
		// A null array throws NullPointerException here.
		return this.writeRange(var1, 0, var1.length);
	}
}
