/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;
import cn.org.bjca.wsecx.core.math.ec.ECPoint;

public class ECPublicKeyParameters implements CipherParameters {
    private final ECPoint q;
    private final ECDomainParameters params;

    public ECPublicKeyParameters(ECPoint q, ECDomainParameters params) {
        this.q = q;
        this.params = params;
    }

    public ECPoint getQ() {
        return q;
    }

    public ECDomainParameters getParameters() {
        return params;
    }
}
