/*
 * Builds the fixed header that precedes a packet body in a GrowableByteBuffer: version, total
 * size, encryption and packing bytes, and a hash of the body. writeHeader hashes the bytes after
 * the header slot and then patches the header in place, so the body must already be in the buffer.
 */
package prirono;

public class PacketHeader {
	public final int version;
	public final int size;
	public final byte encryption;
	public final byte packing;
	public final int hash;

	private final int reserved = -1;

	public static int headerSize() {
		// Four-byte version and size, two single bytes and a four-byte hash add up to 14 bytes.
		return 4 + 4 + 1 + 1 + 4;
	}

	public static void writeHeader(GrowableByteBuffer buffer, int offset, int size,
			byte encryption, byte packing) {
		// The hashed range skips the header. With offset 0 and size 100, bytes 14 through 99 are
		// hashed, 86 bytes in all.
		int hash = buffer.hashRange(offset + PacketHeader.headerSize(), size - PacketHeader.headerSize());
		new PacketHeader(size, encryption, packing, hash).writeTo(buffer, offset);
	}

	public int writeTo(GrowableByteBuffer buffer, int offset) {
		int pos = 0;
		pos += buffer.setIntAt(offset + pos, version);
		pos += buffer.setIntAt(offset + pos, size);
		pos += buffer.setByteAt(offset + pos, encryption);
		pos += buffer.setByteAt(offset + pos, packing);
		// The hash is written only from version 11 up, and the constructor always sets 12.
		if (version >= 11) {
			pos += buffer.setIntAt(offset + pos, hash);
		}
		return pos;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Header:");
		sb.append("ver=").append(version);
		sb.append(",size=").append(size);
		sb.append(",enc=").append(encryption);
		sb.append(",pack=").append(packing);
		sb.append(",hash=").append(hash);
		return sb.toString();
	}

	public PacketHeader(int size, byte encryption, byte packing, int hash) {
		this.version = 12;
		this.size = size;
		this.encryption = encryption;
		this.packing = packing;
		this.hash = hash;
	}
}
