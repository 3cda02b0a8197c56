/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DERObjectIdentifier extends DERObject {
    DERObjectIdentifier(ASN1ObjectIdentifier bc) {
        super(bc);
    }

    public DERObjectIdentifier(String id) {
        super(new ASN1ObjectIdentifier(id));
    }

    public String getId() {
        return ((ASN1ObjectIdentifier) toBC()).getId();
    }
}
