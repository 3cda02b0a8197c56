/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.generators;

import cn.org.bjca.wsecx.core.crypto.CipherKeyPair;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyGenerationParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

public class RsaKeyPairGenerator {
    private final RSAKeyPairGenerator bc = new RSAKeyPairGenerator();

    public void init(RSAKeyGenerationParameters param) {
        bc.init(param);
    }

    public CipherKeyPair generateKeyPair() {
        AsymmetricCipherKeyPair pair = bc.generateKeyPair();
        org.bouncycastle.crypto.params.RSAKeyParameters pub = (org.bouncycastle.crypto.params.RSAKeyParameters) pair.getPublic();
        org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters prv = (org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters) pair.getPrivate();
        return new CipherKeyPair(new RSAKeyParameters(false, pub.getModulus(), pub.getExponent()),
                new RSAPrivateCrtKeyParameters(prv.getModulus(), prv.getPublicExponent(), prv.getExponent(),
                        prv.getP(), prv.getQ(), prv.getDP(), prv.getDQ(), prv.getQInv()));
    }
}
