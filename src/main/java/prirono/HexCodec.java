package prirono;

public class HexCodec {
    /** Decodes two letters per byte, each letter being 'A' plus a 4-bit value. */
    public static byte[] fromHex(String inputString) {
        boolean skipFirstCheck = FileTokenizer.debugFlag;

        int byteCount = inputString.length()/2;
        byte[] bytes = new byte[byteCount];
        for (int i = 0; skipFirstCheck || i < byteCount; i++) {
            skipFirstCheck = false;
            bytes[i] = (byte) ((inputString.charAt(2 * i) - 'A' << 4)
                               + (inputString.charAt(2 * i + 1) - 'A'));
        }
        return bytes;
    }
}
