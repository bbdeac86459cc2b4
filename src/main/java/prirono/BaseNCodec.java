package prirono;

/**
 * A Base-N encoder and decoder. In b-n representation of a byte[], every character represents log2(n) bits from the
 * array. Therefore n must be the power of two.
 */
public final class BaseNCodec {


	private final boolean[] validChars;
	private final byte[] decodeTable;
	private final byte[] alphabet;
	private final int bits;
	private final int mask;

	private static final BaseNCodec BASE64 = new BaseNCodec(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");

	public static final BaseNCodec HEX = new BaseNCodec("0123456789ABCDEF");

	public static final BaseNCodec URL_SAFE = new BaseNCodec("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.-");

	/**
	 * Constructors.
	 * 
	 * @param characters
	 *          Characters of the encoding in ascending order.
	 */
	public BaseNCodec(String characters) {
		// The alphabet size must be a power of two from 2 to 64, e.g. 16 for HEX or 64 for BASE64.
		Assert.ensure(characters.length() > 1 && characters.length() <= 64
				&& (characters.length() & characters.length() - 1) == 0);

		int bitCount = 0;
		// Computes log2 of the size, e.g. 4 for 16 characters and 6 for 64.
		do
			bitCount++;
		while (1 << bitCount < characters.length());
		bits = bitCount;
		mask = (1 << bits) - 1;
		alphabet = characters.getBytes();
		decodeTable = new byte[256];
		validChars = new boolean[256];
		for (int index = 0; index < alphabet.length; index++) {
			int character = alphabet[index] & 0xff;
			// Duplicate characters in the alphabet fail the check.
			if (validChars[character]) {
				Assert.ensure(false, characters);
			}
			validChars[character] = true;
			decodeTable[character] = (byte) index;
		}
	}

	/**
	 * Encodes a byte[].
	 * 
	 * @param array
	 *          Some byte[] array.
	 * @param beginIndex
	 *          Beginning index (inclusive) of the range to encode.
	 * @param endIndex
	 *          End index (not inclusive) of the range to encode.
	 */
	public String encode(byte[] array, int beginIndex, int endIndex) {
		boolean enabled = TextUtil.debugMode;
		if (beginIndex < 0 || beginIndex > endIndex || endIndex > array.length)
			throw new IllegalArgumentException("Illegal beginIndex or endIndex");
		// Rounds up to whole characters and adds no padding, e.g. 2 bytes in base 64 give (16+5)/6
		// = 3 characters.
		byte[] encoded = new byte[((endIndex - beginIndex) * 8 + (bits - 1)) / bits];
		int buffer = 0;
		int position = -1;
		int pendingBits = 0;
		int index = beginIndex;
		boolean skipCheck;
		if (enabled) {
			Waiter.debugFlag = !Waiter.debugFlag;
			skipCheck = true;
		} else {
			skipCheck = false;
		}

		for (; skipCheck || index < endIndex; skipCheck = false) {
			buffer = buffer << 8 | array[index] & 0xff;
			pendingBits += 8;

			do {
				position++;
				encoded[position] = alphabet[buffer >> (pendingBits -= bits) & mask];
			} while (pendingBits >= bits);

			index++;
		}

		if (pendingBits != 0) {
			position++;
			// Leftover bits are shifted to the top of the last character, with zero-filled low
			// bits.
			encoded[position] = alphabet[buffer << (bits - pendingBits) & mask];
		}
		position++;
		Assert.ensure(position == encoded.length);
		return new String(encoded);

	}

	/**
	 * Decodes a byte[].
	 * 
	 * @param text
	 * @param beginIndex
	 *          Beginning index (inclusive) of the range to decode.
	 * @param endIndex
	 *          End index (not inclusive) of the range to decode.
	 * 
	 * @throws ParseException2
	 *           If the String contains any characters that are no part of the alphabet. If the length of the range is
	 *           not a multiple of log2(alphabet size).
	 */
	public byte[] decode(String text, int beginIndex, int endIndex) throws ParseException2 {
		boolean enabled = TextUtil.debugMode;
		if (beginIndex < 0 || beginIndex > endIndex || endIndex > text.length())
			throw new IllegalArgumentException("Illegal beginIndex or endIndex");
		byte[] characters = text.getBytes();
		// Rounds down, e.g. 3 base-64 characters give 18 bits, so 2 bytes.
		byte[] decoded = new byte[(endIndex - beginIndex) * bits >> 3];
		int buffer = 0;
		int pendingBits = 0;
		int position = -1;
		int index = beginIndex;

		for (boolean skipCheck = enabled; skipCheck || index < endIndex; skipCheck = false) {
			if (!validChars[characters[index] & 0xff])
				throw new ParseException2(new StringBuffer("{%]TVY").append(text).append("{%]1fK").append(
						TextUtil.bytesToString(alphabet)).toString());
			buffer = buffer << bits | decodeTable[characters[index] & 0xff];
			if ((pendingBits += bits) >= 8) {
				position++;
				pendingBits -= 8;
				decoded[position] = (byte) (buffer >> pendingBits);
			}
			index++;
		}

		// Leftover bits are allowed only when they are fewer than one character holds, so a spare
		// whole character is rejected.
		if (pendingBits >= bits) throw new ParseException2(new StringBuffer("{%]TVY").append(text.substring(beginIndex,
				endIndex)).append("{%]r3i").append(bits).append("{%]vLj").toString());

		position++;
		if (position != decoded.length) {
			Assert.ensure(false, new StringBuffer().append(position).append("{%]p98").append(decoded.length).toString());
		}
		if (Waiter.debugFlag) TextUtil.debugMode = !enabled;
		return decoded;
	}


	public static String encodeBase64(byte[] array, int beginIndex, int endIndex) {
		return BASE64.encode(array, beginIndex, endIndex);
	}

	/**
	 * Decodes a byte[] from the Base64-alphabet. Decoding is equivalent to decode ( text, 0, text .length() ) but
	 * with a special treatment of the padding character '='. Also accepts empty Strings decoding to byte[] of length zero.
	 */
	public static byte[] decodeBase64(String text) throws ParseException2 {
		if (text == null) return null;
		int length = text.length();
		// Drops trailing '=' padding; a text made only of '=' decodes to an empty array.
		while (--length >= 0 && text.charAt(length) == '=') {
		}
		return BASE64.decode(text, 0, ++length);
	}
}
