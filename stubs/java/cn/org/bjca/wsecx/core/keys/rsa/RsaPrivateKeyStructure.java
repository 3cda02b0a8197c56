/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.keys.rsa;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/** PKCS#1 RSAPrivateKey. */
public class RsaPrivateKeyStructure extends ASN1Encodable {
    final RSAPrivateKey bc;

    public RsaPrivateKeyStructure(RSAPrivateCrtKeyParameters k) {
        bc = new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getExponent(),
                k.getP(), k.getQ(), k.getDP(), k.getDQ(), k.getQInv());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
