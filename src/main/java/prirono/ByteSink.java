package prirono;

/**
 * Interface for receiving bytes
 */
public interface ByteSink {

	/**
	 * Write one byte
	 * 
	 * @return The number of bytes written
	 */
	int write(byte b);

	/**
	 * Write an array of bytes
	 * 
	 * @return The number of bytes written
	 */
	int write(byte[] buff);

	/**
	 * Write an array of bytes
	 * 
	 * @return The number of bytes written
	 */
	int write(byte[] buff, int off, int len);

}
