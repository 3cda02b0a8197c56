/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.keys.rsa;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;

/** PKCS#8 PrivateKeyInfo of an RSA key. */
public class RsaPrivateKeyInfoEncoder extends ASN1Encodable {
    private final PrivateKeyInfo bc;

    public RsaPrivateKeyInfoEncoder(RSAPrivateCrtKeyParameters k) {
        try {
            bc = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new RsaPrivateKeyStructure(k).bc);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
