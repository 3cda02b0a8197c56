/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.pkcs;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.h;
import cn.org.bjca.wsecx.core.asn1.x509.SubjectPublicKeyInfo;
import cn.org.bjca.wsecx.core.asn1.x509.X509Name;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;

/** PKCS#10 CertificationRequestInfo (subject, key, attributes or null). */
public class d extends ASN1Encodable {
    final CertificationRequestInfo bc;

    public d(X509Name subject, SubjectPublicKeyInfo key, h attributes) {
        bc = new CertificationRequestInfo(subject.bc,
                org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(key.getDERObject().toBC()),
                attributes == null ? null : (ASN1Set) attributes.toBC());
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
