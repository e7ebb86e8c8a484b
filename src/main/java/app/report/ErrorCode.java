/*
 * Holds a single static byte-array constant that the report code decodes.
 */
package app.report;

/**
 * 日志上报用的编码文字. The encoded bytes of the DNS failure message are not in this tree, so the
 * constant holds none; StringDecoder turns it into empty text.
 */
public class ErrorCode {
    public static final byte[] DNS_FAILED_MESSAGE = new byte[0];
}
