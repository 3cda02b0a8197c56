package cn.org.bjca.wsecx.soft.core;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.ASN1EncodableVector;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.DEROctetString;
import cn.org.bjca.wsecx.core.asn1.DERSequence;
import cn.org.bjca.wsecx.core.asn1.d_2;
import cn.org.bjca.wsecx.outter.util.Arrays;

import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * The ASN.1 form is a SEQUENCE of x, y, hash and ciphertext, in that order.
 */
public class SM2Cipher extends ASN1Encodable {
    private BigInteger x;

    private BigInteger y;
    private byte[] encrypted;
    private byte[] hash;

    public SM2Cipher(ASN1Sequence seq) {
        // The sequence must have exactly four elements; any other size throws.
        if (seq.size() != 4) {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        Enumeration e = seq.getObjects();

        // getPositiveValue reads the integer as unsigned.
        this.x = DERInteger.getInstance(e.nextElement()).getPositiveValue();
        this.y = DERInteger.getInstance(e.nextElement()).getPositiveValue();

        this.hash = d_2.getInstance(e.nextElement()).getOctets();
        this.encrypted = d_2.getInstance(e.nextElement()).getOctets();

    }

    public SM2Cipher(byte[] originByte) {

    }

    public BigInteger getX() {
        return this.x;
    }

    public BigInteger getY() {
        return this.y;
    }

    @Override
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new DERInteger(getX()));
        v.add(new DERInteger(getY()));
        v.add(new DEROctetString(this.hash));
        v.add(new DEROctetString(this.encrypted));

        return new DERSequence(v);
    }

    public byte[] toByteArray() {
        // The raw form is 0x04, x, y, ciphertext, hash, so the ciphertext comes before the hash
        // here, unlike the ASN.1 order. x and y take 33 bytes each (a zero byte, then the value),
        // the form SM2Engine reads whatever their leading bytes are.
        return Arrays.byteArrayConcat(new byte[]{4}, BigIntegers.asUnsignedByteArray(33, getX()),
                BigIntegers.asUnsignedByteArray(33, getY()), this.encrypted, this.hash);
    }
}
