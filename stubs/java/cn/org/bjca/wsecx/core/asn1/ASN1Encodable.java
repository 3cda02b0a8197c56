/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;

public abstract class ASN1Encodable implements DEREncodable {
    public abstract DERObject toASN1Object();

    @Override
    public DERObject getDERObject() {
        return toASN1Object();
    }

    public byte[] getEncoded() {
        return getDEREncoded();
    }

    /**
     * An encoding failure throws IllegalStateException here, while BouncyCastle's older
     * ASN1Encodable returns null from getDEREncoded.
     */
    public byte[] getDEREncoded() {
        try {
            return toASN1Object().toBC().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
