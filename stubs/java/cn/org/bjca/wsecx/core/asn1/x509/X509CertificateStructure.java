/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERObject;

import org.bouncycastle.asn1.x509.Certificate;

public class X509CertificateStructure extends ASN1Encodable {
    private final Certificate bc;

    public X509CertificateStructure(ASN1Sequence seq) {
        bc = Certificate.getInstance(seq.toBC());
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return new SubjectPublicKeyInfo(bc.getSubjectPublicKeyInfo());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
