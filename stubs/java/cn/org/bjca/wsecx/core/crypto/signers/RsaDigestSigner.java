/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.signers;

import cn.org.bjca.wsecx.core.crypto.Digest;

public class RsaDigestSigner extends RSADigestSigner {
    public RsaDigestSigner(Digest digest) {
        super(digest);
    }

    /** DER DigestInfo of the digest of data. */
    public byte[] hash(byte[] in) {
        return derEncode(in);
    }
}
