/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

public class RSAKeyParameters extends org.bouncycastle.crypto.params.RSAKeyParameters implements CipherParameters {
    public RSAKeyParameters(boolean isPrivate, java.math.BigInteger modulus, java.math.BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }
}
