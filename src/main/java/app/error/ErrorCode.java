/*
 * Each constant pairs a numeric code with a short message, and its name repeats the number;
 * SdkException joins the two into its own message.
 */
package app.error;

/**
 * 加解密错误码, carried by SdkException.
 */
public enum ErrorCode {
    E10204(10204, "encrypt failed"),
    E10205(10205, "decrypt failed"),
    E10400(10400, "input is null"),
    E10408(10408, "plain data is empty"),
    E10409(10409, "cipher data is not whole 16-byte blocks"),
    E10410(10410, "key is not 16 bytes"),
    E10411(10411, "iv is not 16 bytes"),
    E10415(10415, "input is empty");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
