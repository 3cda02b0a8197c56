/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERObject;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import java.math.BigInteger;

/** PKCS#1 RSAPublicKey: SEQUENCE { modulus, publicExponent }. */
public class RsaPublicKeyEncoder extends ASN1Encodable {
    private final RSAPublicKey bc;

    public RsaPublicKeyEncoder(BigInteger modulus, BigInteger exponent) {
        bc = new RSAPublicKey(modulus, exponent);
    }

    public RsaPublicKeyEncoder(ASN1Sequence seq) {
        bc = RSAPublicKey.getInstance(seq.toBC());
    }

    public BigInteger getModulus() {
        return bc.getModulus();
    }

    public BigInteger getExponent() {
        return bc.getPublicExponent();
    }

    public BigInteger getPublicExponent() {
        return bc.getPublicExponent();
    }

    @Override
    public DERObject toASN1Object() {
        return DERObject.fromBC(bc.toASN1Primitive());
    }
}
