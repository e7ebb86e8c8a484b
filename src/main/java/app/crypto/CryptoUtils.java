/*
 * Static entry points for SM3 hashing and SM4 encryption and decryption, backed by parser,
 * validator and cipher instances created once when the class loads. sm4Encrypt and sm4Decrypt pick
 * ECB or CBC from a numeric mode and hand the rest to Sm4Cipher, which validates key, IV and data.
 */
package app.crypto;

import app.error.ErrorCode;
import app.error.SdkException;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

import org.bouncycastle.crypto.digests.SM3Digest;

public class CryptoUtils {
    public static Sm2KeyParser sm2Parser;
    public static InputValidator checker;
    public static Sm4Cipher sm4Cipher;

    static {
        sm2Parser = new Sm2KeyParser();
        checker = new InputValidator();
        sm4Cipher = new Sm4Cipher();
    }

    /**
     * Rejects null with E10400 and empty input with E10415, then returns the 32-byte SM3 hash of
     * the whole array.
     */
    @SneakyThrows
    public static byte[] sm3Digest(byte[] msg) {
        if (msg == null) {
            throw new SdkException(ErrorCode.E10400);
        }
        if (msg.length <= 0) {
            throw new SdkException(ErrorCode.E10415);
        }
        byte[] result = new byte[32];
        SM3Digest digest = new SM3Digest();
        digest.update(msg, 0, msg.length);
        digest.doFinal(result, 0);
        digest.reset();
        return result;
    }

    public static byte[] sm4Decrypt(byte[] encData, byte[] key, byte[] iv, int mode) {
        // Mode 1 means ECB, and iv is not used.
        if (mode == 1) {
            return sm4Cipher.ecbCrypt(key, encData, Cipher.DECRYPT_MODE);
        }
        // Every other mode, 2 included, reaches CBC, since both remaining returns make the same
        // call.
        if (mode == 3 || mode == 5 || mode == 4 || mode != 2) {
            return sm4Cipher.cbcCrypt(key, iv, encData, Cipher.DECRYPT_MODE);
        }
        return sm4Cipher.cbcCrypt(key, iv, encData, Cipher.DECRYPT_MODE);
    }

    public static byte[] sm4Encrypt(byte[] plainData, byte[] key, byte[] iv, int mode) {

        // Mode 1 means ECB; any other value ends in CBC as in sm4Decrypt.
        if (mode == 1) {
            return sm4Cipher.ecbCrypt(key, plainData, Cipher.ENCRYPT_MODE);
        }
        if (mode == 3 || mode == 5 || mode == 4 || mode != 2) {
            return sm4Cipher.cbcCrypt(key, iv, plainData, Cipher.ENCRYPT_MODE);
        }
        return sm4Cipher.cbcCrypt(key, iv, plainData, Cipher.ENCRYPT_MODE);
    }
}
