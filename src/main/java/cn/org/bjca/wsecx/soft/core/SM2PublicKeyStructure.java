/*
 * Holds a public key as its affine coordinates x and y, taken from two numbers, a raw uncompressed
 * point encoding or an ASN.1 SEQUENCE of two INTEGERs. Both output forms are 0x04 || X || Y with
 * each coordinate fitted to 32 bytes by testBit, wrapped in a BIT STRING by toASN1Object and bare
 * from toByteArray.
 */
package cn.org.bjca.wsecx.soft.core;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.ASN1TaggedObject;
import cn.org.bjca.wsecx.core.asn1.DERBitString;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.outter.util.Arrays;

import java.math.BigInteger;
import java.util.Enumeration;

public class SM2PublicKeyStructure extends ASN1Encodable
{
    private BigInteger  	x;
    private BigInteger     	y;

    public SM2PublicKeyStructure(BigInteger x,BigInteger y){
    	this.x = x;
    	this.y = y;
    }
    
    /**
     * Reads x from bytes 1 to 32 and y from bytes 33 to 64, skipping byte 0 unchecked, so at least
     * 65 bytes are needed; the zero first byte of each 33-byte buffer keeps the coordinates
     * non-negative.
     */
    public SM2PublicKeyStructure(byte[] value){
    	byte[] c1x = new byte[33];
		byte[] c1y = new byte[33];
		c1x[0] = 0x00;
		c1y[0] = 0x00;
		System.arraycopy(value, 1, c1x, 1,32);
		System.arraycopy(value, 33, c1y, 1, 32);
		this.x = new BigInteger(c1x);
		this.y = new BigInteger(c1y);
    }

    public static SM2PublicKeyStructure getInstance(ASN1TaggedObject o, boolean explicit)
    {
        return getInstance(ASN1Sequence.getInstance(o, explicit));
    }

    /**
     * Returns null or an existing instance as is, parses an ASN1Sequence, and throws
     * IllegalArgumentException for anything else.
     */
    public static SM2PublicKeyStructure getInstance(
        Object  o)
    {
        if (o == null || o instanceof SM2PublicKeyStructure)
        {
            return (SM2PublicKeyStructure)o;
        }

        if (o instanceof ASN1Sequence)
        {
            return new SM2PublicKeyStructure((ASN1Sequence)o);
        }

        throw new IllegalArgumentException("Invalid RSAPublicKeyStructure: " + o.getClass().getName());
    }

    public SM2PublicKeyStructure(
        ASN1Sequence  seq)
    {
        // Requires exactly two INTEGER elements, x then y, read as positive values.
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }

        Enumeration     e = seq.getObjects();

        x = DERInteger.getInstance(e.nextElement()).getPositiveValue();
        y = DERInteger.getInstance(e.nextElement()).getPositiveValue();
    }
    
    /**
     * Drops a leading sign byte from 33-byte arrays, left-pads shorter ones to 32 bytes, and
     * yields null for anything longer.
     */
    private static byte[] testBit(byte[] value)
	{
		if (value.length == 32) {
			return value;
		} else if (value.length == 33) {
			byte[] ret = new byte[32];
			System.arraycopy(value, 1, ret, 0, ret.length);
			return ret;
		} else if (value.length < 32) {
			byte[] ret = new byte[32];
			System.arraycopy(value, 0, ret, 32 - value.length, value.length);
			return ret;
		}
		return null;
	}

    public BigInteger getX()
    {
        return x;
    }

    public BigInteger getY()
    {
        return y;
    }

    @Override
    public DERObject toASN1Object()
    {
    	// For coordinates that fit in 32 bytes this gives 65 bytes: 0x04, then X, then Y.
    	return new DERBitString(
    			Arrays.byteArrayConcat(new byte[]{(byte)0x04},
    				testBit(getX().toByteArray()),
    				testBit(getY().toByteArray())));
    }
    
    public byte[] toByteArray() {
    	return (Arrays.byteArrayConcat(new byte[]{(byte)0x04},
				this.testBit(getX().toByteArray()),
				this.testBit(getY().toByteArray())));
    }
}
