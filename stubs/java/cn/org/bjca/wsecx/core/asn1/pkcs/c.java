/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.pkcs;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERBitString;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.pkcs.CertificationRequest;

/** PKCS#10 CertificationRequest: the request info, the signature algorithm and the signature. */
public class c extends ASN1Encodable {
    private final CertificationRequest bc;

    public c(d info, AlgorithmIdentifier algorithm, DERBitString signature) {
        bc = new CertificationRequest(info.bc,
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(algorithm.getDERObject().toBC()),
                (ASN1BitString) signature.toBC());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
