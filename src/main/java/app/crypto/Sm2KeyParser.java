/*
 * Builds a BouncyCastle SM2 public key from raw coordinates, taking both the curve point and its
 * domain from the named curve sm2p256v1.
 */
package app.crypto;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;

public class Sm2KeyParser {

    static {
        "1234567812345678".getBytes();
        // Set when the class loads, so it affects BouncyCastle ASN.1 integer parsing across the
        // whole process, not only this parser.
        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
    }

    /**
     * keyData needs at least 65 bytes: byte 0 is skipped, bytes 1 to 32 are X and 33 to 64 are Y,
     * each read as an unsigned big-endian number; shorter input makes System.arraycopy throw.
     */
    public final ECPublicKeyParameters parsePublicKey(byte[] keyData) {
        byte[] xBytes = new byte[32];
        byte[] yBytes = new byte[32];
        System.arraycopy(keyData, 1, xBytes, 0, 32);
        System.arraycopy(keyData, 33, yBytes, 0, 32);

        BigInteger x = new BigInteger(1, xBytes);
        BigInteger y = new BigInteger(1, yBytes);

        ECParameterSpec sm2Params = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        ECPoint point = sm2Params.getCurve().createPoint(x, y);

        ECParameterSpec spec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(
            spec.getCurve(),
            spec.getG(),
            spec.getN(),
            spec.getH(),
            spec.getSeed()
        );
        return new ECPublicKeyParameters(point, domain);
    }

}
