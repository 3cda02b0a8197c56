/*
 * Stand-in for the card-verification SDK (cn.org.bjca.verify.VerifySDK), which no registry
 * serves. It verifies for real with the engine's SM2 code, against the root key it is given
 * (setRootPublicKey); without one every check fails.
 *
 * A card certificate is 158 bytes: format (1), issuer (4), version (1), serial (4), algorithm
 * (1, 04 = SM2), two reserved bytes, user id (16), key length (1, 0x40), public key X || Y (64),
 * then the issuer's SM2 signature r || s (64) over the 94 bytes before it.
 */
package cn.org.bjca.verify;

import android.content.Context;

import cn.org.bjca.wsecx.soft.sm.sm2.SM2Engine;

import java.util.Arrays;

public class VerifySDK {
    private static final int SIGNED_LENGTH = 94;
    private static byte[] rootPublicKey;

    /** The 64-byte root key (X || Y) that issuer and holder certificates must chain to. */
    public static void setRootPublicKey(byte[] key) {
        rootPublicKey = key == null ? null : key.clone();
    }

    /** The issuer certificate is signed by the root, the card certificate by the issuer. */
    public boolean verifyCertificateChainPBOC(Context context, byte[] issuerCert, byte[] cardCert) {
        return signedBy(issuerCert, rootPublicKey) && signedBy(cardCert, publicKey(issuerCert));
    }

    /** The card's signature (r || s) of the hash, under the card certificate's key. */
    public boolean verifyCardSignPBOC(byte[] hash, byte[] signature, byte[] cardCert) {
        byte[] key = publicKey(cardCert);
        return key != null && hash != null && signature != null
                && new SM2Engine().vefiySM3WithSM2CardSignPBOC(hash, signature, key);
    }

    /**
     * The holder certificate is signed by the root, and the signed digest (digest 32 bytes, then
     * its signature r || s) is signed by the holder's key.
     */
    public boolean verifyBasicDataSign(Context context, byte[] signedDigest, byte[] holderCert) {
        if (!signedBy(holderCert, rootPublicKey) || signedDigest == null || signedDigest.length != 96) {
            return false;
        }
        return verifyCardSignPBOC(Arrays.copyOf(signedDigest, 32), Arrays.copyOfRange(signedDigest, 32, 96), holderCert);
    }

    private static byte[] publicKey(byte[] cert) {
        if (cert == null || cert.length != SIGNED_LENGTH + 64 || cert[10] != 0x04 || cert[29] != 0x40) {
            return null;
        }
        return Arrays.copyOfRange(cert, 30, SIGNED_LENGTH);
    }

    private static boolean signedBy(byte[] cert, byte[] issuerKey) {
        return issuerKey != null && publicKey(cert) != null && new SM2Engine().vefiySM3WithSM2SignPBOC(
                Arrays.copyOf(cert, SIGNED_LENGTH), issuerKey, Arrays.copyOfRange(cert, SIGNED_LENGTH, cert.length));
    }
}
