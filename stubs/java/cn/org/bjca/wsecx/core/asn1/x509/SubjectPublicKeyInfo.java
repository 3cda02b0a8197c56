/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.DERBitString;
import cn.org.bjca.wsecx.core.asn1.DERObject;

import java.io.IOException;

public class SubjectPublicKeyInfo extends ASN1Encodable {
    final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo bc;

    SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo bc) {
        this.bc = bc;
    }

    public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, byte[] publicKey) {
        this(new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(algorithm.bc, publicKey));
    }

    /** The key bits read as ASN.1 (an RSA key gives its SEQUENCE of modulus and exponent). */
    public DERObject getPublicKey() throws IOException {
        return DERObject.fromBC(bc.parsePublicKey());
    }

    public DERBitString getPublicKeyData() {
        return (DERBitString) DERObject.fromBC(bc.getPublicKeyData());
    }

    /** The SM2 key as the 65-byte point 04 || X || Y. */
    public byte[] getSM2PublicKey() {
        return bc.getPublicKeyData().getBytes();
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
