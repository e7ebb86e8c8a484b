/*
 * Maps every byte to the character with the same code, 0 to 255, so any byte array decodes without
 * error.
 */
package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * 字符串解码. The code hides these strings and their key is not in this tree: the bytes are read as
 * they stand (one character a byte), so the hidden text stays hidden and a host read this way does
 * not resolve.
 */
public class StringDecoder {
    public static String decode(byte[] encoded) {
        return new String(encoded, StandardCharsets.ISO_8859_1);
    }
}
