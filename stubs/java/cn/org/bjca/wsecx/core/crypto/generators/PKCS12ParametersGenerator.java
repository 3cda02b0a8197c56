/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.generators;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;
import cn.org.bjca.wsecx.core.crypto.Digest;
import cn.org.bjca.wsecx.core.crypto.PBEParametersGenerator;
import cn.org.bjca.wsecx.core.crypto.params.KeyParameter;

/** PKCS#12 key derivation; a null salt counts as an empty one. */
public class PKCS12ParametersGenerator extends PBEParametersGenerator {
    private final org.bouncycastle.crypto.generators.PKCS12ParametersGenerator bc;

    public PKCS12ParametersGenerator(Digest digest) {
        bc = new org.bouncycastle.crypto.generators.PKCS12ParametersGenerator(digest);
    }

    @Override
    public void init(byte[] password, byte[] salt, int iterationCount) {
        bc.init(password, salt == null ? new byte[0] : salt, iterationCount);
    }

    @Override
    public CipherParameters generateDerivedParameters(int keySize) {
        return new KeyParameter(((org.bouncycastle.crypto.params.KeyParameter) bc.generateDerivedParameters(keySize)).getKey());
    }
}
