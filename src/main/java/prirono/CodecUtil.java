/*
 * Static helpers for writing big-endian integers into byte arrays, a multiply-by-17 byte hash,
 * searching, shuffling and list-converting object arrays, and gzip-compressing one growable buffer
 * into another. shuffle locks the shared random generator so concurrent callers use it one at a
 * time.
 */
package prirono;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

public final class CodecUtil {
	
	public static UniformRandom random = new UniformRandom();
	
	public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static final char[] BASE_CHARS = {
		'0', 'c', 't', 'o', 's', 'h', 'a', 'p', 'e', '+', '3', '2', '8', '7', 'A', 'B'
	};
	
	/**
	 * High byte first. For example 0x1234 writes 0x12, 0x34, and offset + 1 must be in range.
	 */
	public static void writeShort(byte[] buffer, int offset, int val) {
		
		buffer[offset] = (byte)(val >>> 8 & 0xFF);
		buffer[offset+1] = (byte)val;
	}
	
	/**
	 * Big-endian: 0x01020304 writes 01 02 03 04 starting at offset.
	 */
	public static void writeInt(byte[] buffer, int offset, int val) {
		
		buffer[offset] = (byte)(val >>> 24);
		buffer[offset+1] = (byte)(val >>> 16);
		buffer[offset+2] = (byte)(val >>> 8);
		buffer[offset+3] = (byte)val;
	}
	
	
	/**
	 * The high 32 bits go first, so the 8 bytes are big-endian.
	 */
	public static void writeLong(byte[] buffer, int offset, long val) {
		
		writeInt(buffer, offset, (int)(val >> 32));
		writeInt(buffer, offset + 4, (int)val);
	}
	
	/**
	 * Each byte is added as a signed value and overflow wraps. Bytes {1, 2} from 0 give 0 * 17 + 1
	 * = 1, then 1 * 17 + 2 = 19.
	 */
	public static int hashBytes(byte[] buffer, int offset, int amount, int initialHash) {
		
		final int limit = offset + amount;

		int hash = initialHash;
		
		for(int i = offset; i < limit; i++) {
			hash = hash * 17 + buffer[i];
		}
		
		return hash; 
	}
	
	public static int hashRange(byte[] buffer, int offset, int amount) {
		return hashBytes(buffer, offset, amount, 0);
	}
	
	/**
	 * start is inclusive. A null element at or after start throws NullPointerException before any
	 * later match.
	 */
	public static int indexOf(Object[] items, Object item, int start) {
		
		for(int i = start; i < items.length; i++) {
			
			if(items[i].equals(item)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static void shuffle(Object[] items) {
		
		synchronized(random) {
		  shuffleWith(items, random);
		}
	}
	
	/**
	 * Swaps each position i with i + rand.nextInt(length - i). Arrays of length 0 or 1 are left
	 * unchanged.
	 */
	public static void shuffleWith(Object[] items, UniformRandom rand) {
		
		for(int i = 0; i < items.length - 1; i++) {
			
			int itemIndex = i + rand.nextInt(items.length - i);
			
			Object tmp = items[i];
			
			items[i] = items[itemIndex];
			items[itemIndex] = tmp;
		}
	}
	
	public static LinkedObjectList toList(Object[] items, int offset, int length) {
		
		LinkedObjectList itemList  = new LinkedObjectList();
		
		for(int i = offset; i < offset + length; i++) {
			
			itemList.addLast(items[i]);
		}
		
		return itemList;
		
	}
	
	public static LinkedObjectList toListAll(Object[] items) {
		return toList(items, 0, items.length);
	}
	
	/**
	 * finish writes the gzip trailer before close, and the returned buffer is the compressedBuffer
	 * argument itself.
	 */
	public static GrowableByteBuffer gzip(GrowableByteBuffer plainBuffer, GrowableByteBuffer compressedBuffer) throws IOException {
		
		GZIPOutputStream outStream = new GZIPOutputStream(compressedBuffer.newReader());
		
		plainBuffer.writeTo(outStream);
		
		outStream.finish();
		outStream.close();
		
		return compressedBuffer;
	}
	
	/**
	 * Times are formatted in GMT.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
	
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
	}
	
}
