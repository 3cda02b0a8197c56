/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

public class RSAKeyGenerationParameters extends org.bouncycastle.crypto.params.RSAKeyGenerationParameters implements CipherParameters {
    public RSAKeyGenerationParameters(java.math.BigInteger publicExponent, java.security.SecureRandom random, int strength, int certainty) {
        super(publicExponent, random, strength, certainty);
    }
}
