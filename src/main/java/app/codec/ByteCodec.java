/*
 * Parses hex text into a byte array, two characters per byte.
 */
package app.codec;

/**
 * 十六进制文字转字节: the server sends its encrypted content as hex text.
 */
public class ByteCodec {
    public static byte[] toBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("not hex text");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Example: "0aFF" gives the bytes 10 and -1, because 255 wraps when narrowed to a
            // byte; a pair with a non-hex character throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
