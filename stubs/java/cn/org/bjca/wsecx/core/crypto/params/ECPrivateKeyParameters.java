/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

import java.math.BigInteger;

public class ECPrivateKeyParameters implements CipherParameters {
    private final BigInteger d;
    private final ECDomainParameters params;

    public ECPrivateKeyParameters(BigInteger d, ECDomainParameters params) {
        this.d = d;
        this.params = params;
    }

    public BigInteger getD() {
        return d;
    }

    public ECDomainParameters getParameters() {
        return params;
    }
}
