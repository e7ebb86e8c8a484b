/*
 * Runs SM4 with PKCS5 padding in ECB or CBC mode through the BouncyCastle provider, checking
 * inputs first and turning each failure into an SdkException with its own code.
 */
package app.crypto;

import app.error.ErrorCode;
import app.error.SdkException;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sm4Cipher {

    static {
        // SM4 comes from BouncyCastle, asked for below by its provider name "BC".
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @SneakyThrows
    public byte[] ecbCrypt(byte[] keyBytes, byte[] data, int mode) {
        if (keyBytes == null || keyBytes.length != 16) {
            throw new SdkException(ErrorCode.E10410);
        }
        if (data == null) {
            throw new SdkException(ErrorCode.E10400);
        }
        if (mode == Cipher.ENCRYPT_MODE) {
            if (data.length <= 0) {
                throw new SdkException(ErrorCode.E10408);
            }
        } else if (data.length <= 0 || data.length % 16 != 0) {
            throw new SdkException(ErrorCode.E10409);
        }
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", "BC");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "SM4");
            cipher.init(mode, keySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            if (mode == Cipher.ENCRYPT_MODE) {
                throw new SdkException(ErrorCode.E10204, e);
            }
            throw new SdkException(ErrorCode.E10205, e);
        }
    }

    /**
     * Same key, data and error rules as ecbCrypt, plus a 16-byte IV; a null IV is reported before
     * the data length check, a wrong IV length only after it.
     */
    @SneakyThrows
    public final byte[] cbcCrypt(byte[] keyBytes, byte[] ivBytes, byte[] data, int mode) {
        if (keyBytes == null || keyBytes.length != 16) {
            throw new SdkException(ErrorCode.E10410);
        }
        if (data == null) {
            throw new SdkException(ErrorCode.E10400);
        }
        if (ivBytes == null) {
            throw new SdkException(ErrorCode.E10411);
        }
        int dataLength = data.length;
        if (mode == Cipher.ENCRYPT_MODE) {
            if (dataLength <= 0) {
                throw new SdkException(ErrorCode.E10408);
            }
        } else if (dataLength <= 0 || data.length % 16 != 0) {
            throw new SdkException(ErrorCode.E10409);
        }
        if (ivBytes.length != 16) {
            throw new SdkException(ErrorCode.E10411);
        }
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "SM4");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        try {
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "BC");
            cipher.init(mode, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            if (mode == Cipher.ENCRYPT_MODE) {
                throw new SdkException(ErrorCode.E10204, e);
            }
            throw new SdkException(ErrorCode.E10205, e);
        }
    }
}
