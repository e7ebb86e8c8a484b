/*
 * Checked exception whose message reads "code: message", for example "10410: key is not 16 bytes";
 * the cause may be null.
 */
package app.error;

/**
 * SDK异常, carrying the ErrorCode of the failed step.
 */
public class SdkException extends Exception {
    public final ErrorCode errorCode;

    public SdkException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public SdkException(ErrorCode errorCode, Throwable cause) {
        super(errorCode.code + ": " + errorCode.message, cause);
        this.errorCode = errorCode;
    }
}
