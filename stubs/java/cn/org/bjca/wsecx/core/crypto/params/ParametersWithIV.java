/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

public class ParametersWithIV extends org.bouncycastle.crypto.params.ParametersWithIV implements CipherParameters {
    public ParametersWithIV(CipherParameters parameters, byte[] iv) {
        super(parameters, iv);
    }
}
