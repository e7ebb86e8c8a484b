package app.crypto;

/**
 * 输入校验: CryptoUtils keeps one instance; the checks themselves stand in Sm4Cipher and
 * CryptoUtils.
 */
public class InputValidator {
}
