/*
 * Holds constant byte arrays that StringDecoder.decode turns into strings at the point of use.
 * Only encodedSecond is used here, and the others are exposed for the rest of the code.
 */
package app.report;

/**
 * 编码的字符串
 */
public class EncodedStrings {
    static {
        // 未使用的编码数据
        byte[] unusedTriple = {59, 50, 51};
        byte[] unusedTripleAlt = {123, 98, 114};
        byte[] unusedPair = {123, 98};
        byte[] unusedPairAlt = {96, 115};
    }

    public static final byte[] encodedFirst = new byte[]{(byte) 0x7E, (byte) 0x73, (byte) 0x72};

    public static final byte[] encodedThird = new byte[]{(byte) 0x69, (byte) 0x6B, (byte) 0x78, (byte) 0x6E, (byte) 0x24, (byte) 0x6F, (byte) 0x24, (byte) 0x3B, (byte) 0x32, (byte) 0x33, (byte) 0x24, (byte) 0x69, (byte) 0x64};

    /**
     * Decoded by DnsResolver.refreshAddress into the domain passed to both lookup attempts.
     */
    public static final byte[] encodedSecond = new byte[]{(byte) 0x63, (byte) 0x6E, (byte) 0x3C, (byte) 0x24, (byte) 0x67, (byte) 0x6F};

    public static final byte[] encodedFourth = new byte[]{(byte) 0x65, (byte) 0x7A, (byte) 0x6F, (byte) 0x64, (byte) 0x24, (byte) 0x6F, (byte) 0x24, (byte) 0x3B, (byte) 0x32, (byte) 0x33, (byte) 0x24, (byte) 0x69, (byte) 0x64};
}
