/*
 * Implements SM2 signing, verification, public-key encryption and decryption over a fixed
 * prime-field curve held in static fields, behind the AsymmetricBlockCipher interface. One of the
 * init methods stores the keys and the two flags forSign and usePrivate, and processBlock picks
 * the operation from that pair: sign with a private key and forSign, verify with a public key and
 * not forSign, encrypt with a public key and forSign, decrypt otherwise. Signing and verification
 * hash the message after the value Z from getFormalDigest, which depends on the public key, so pub
 * must be set for them. Verification takes the signature as input and the message from
 * setformalValue, which must be called first. Encryption returns DER, while decryption reads a raw
 * byte layout through getC1 and getC2.
 */
package cn.org.bjca.wsecx.soft.core;

import cn.org.bjca.wsecx.core.asn1.ASN1EncodableVector;
import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.DEROctetString;
import cn.org.bjca.wsecx.core.asn1.DERSequence;
import cn.org.bjca.wsecx.core.math.ec.ECCurve;
import cn.org.bjca.wsecx.core.math.ec.ECFieldElement;
import cn.org.bjca.wsecx.core.math.ec.ECPoint;
import cn.org.bjca.wsecx.core.crypto.AsymmetricBlockCipher;
import cn.org.bjca.wsecx.core.crypto.CipherParameters;
import cn.org.bjca.wsecx.core.crypto.Digest;
import cn.org.bjca.wsecx.core.crypto.InvalidCipherTextException;
import cn.org.bjca.wsecx.core.crypto.params.ECDomainParameters;
import cn.org.bjca.wsecx.core.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.wsecx.outter.util.Arrays;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class SM2Engine implements AsymmetricBlockCipher {
	/**
	 * Fixed return values of processBlock in verify mode; verification reports its outcome through
	 * these arrays instead of throwing, so callers compare the returned bytes.
	 */
	protected static final byte[] success_ret = "verify_successful".getBytes();
    protected static final byte[] fail_ret = "verify_failed".getBytes();
    
	/**
	 * Parameters of the curve y^2 = x^3 + curveA*x + curveB over the prime field fieldPrime;
	 * curveOrder reduces the signature values and basePoint is the generator G.
	 */
	private static BigInteger fieldPrime = new BigInteger(
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
			16);

	private static BigInteger curveA = new BigInteger(
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
			16);

	private static BigInteger curveB = new BigInteger(
			"28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
			16);

	private static BigInteger curveOrder = new BigInteger(
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			16);

	private static ECCurve.Fp curve = new ECCurve.Fp(fieldPrime, curveA, curveB);

	private static ECPoint basePoint = new ECPoint.Fp(curve,
			new ECFieldElement.Fp(fieldPrime, new BigInteger(
			"32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
			16)), new ECFieldElement.Fp(fieldPrime, new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0",16)));

	private Digest digest;
	private ECPrivateKeyParameters pri;
	private ECPublicKeyParameters pub;
	/**
	 * Together with usePrivate, selects which operation processBlock runs; both are set by either
	 * init method.
	 */
	private boolean forSign;
	/**
	 * Message to check in verify mode, set by setformalValue; processBlock throws
	 * IllegalStateException while it is null.
	 */
	private byte[] formalVal;
	private boolean usePrivate;

	/**
	 * Turns a hex string into bytes, two characters per byte via uniteBytes; for example "0080"
	 * gives {0x00, (byte) 0x80}. An odd trailing character is ignored, and a non-hex character
	 * makes Byte.decode throw NumberFormatException.
	 */
	private byte[] HexString2Bytes(String src) 
    {  
         byte[] ret = new byte[src.length() / 2];  
         byte[] tmp = src.getBytes();  

         for (int i = 0; i < src.length() / 2; i++) 
         {  
             ret[i] = (byte) uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);  
         }  
         return ret;  
    }  
	
	/**
	 * Combines two hex digit characters into one byte: each is parsed alone by Byte.decode as a
	 * value 0 to 15, and the first is shifted into the high nibble. For '8' and '0', 8 << 4 gives
	 * 0x80 and OR with 0 keeps it.
	 */
	private byte uniteBytes(byte src0, byte src1) 
    {  
         byte b0 = (Byte.decode("0x" + new String(new byte[] { src0 })))  
                        .byteValue();  
         b0 = (byte) (b0 << 4);
         byte b1 = (Byte.decode("0x" + new String(new byte[] { src1 })))  
                        .byteValue();  
         byte ret = (byte) (b0 | b1);  
         return ret;  
    }  
	
	/**
	 * Derives a key from Z with a 4-byte big-endian counter starting at 1: each block is SM3(Z ||
	 * ct), 32 bytes, and klen is the wanted length in bits. It makes ceil(klen / 256) blocks, the
	 * last cut to the leftover bytes. For klen = 600, two full blocks give 64 bytes and the last
	 * adds (600 - 512) >> 3 = 11, total 75. When klen is 0, t is 0 but the klen % 256 == 0 branch
	 * still appends one full 32-byte block.
	 */
	private static byte[] KDF(byte[] Z, int klen) 
	{
		byte[] ct = { 0x00, 0x00, 0x00, 0x01 };
		int t = 0;
		
		if (klen % 256 == 0) {
			t = klen / 256;
		} else {
			t = klen / 256 + 1;
		}

		SM3Digest digest = new SM3Digest();
		byte[] byteK = new byte[0];
		// Only the first t - 1 blocks are made here, with the counter advanced after each; the
		// final block, full or partial, is made below with the current counter.
		for (int i = 1; i < t; i++) {
			byte[] Z_ct = Arrays.byteArrayConcat(Z, ct);
			digest.update(Z_ct, 0, Z_ct.length);
			byte[] a = new byte[32];
			digest.doFinal(a, 0);
			ctIncrementBy1(ct);
			byteK = Arrays.byteArrayConcat(byteK, a);
		}
		if (klen % 256 == 0) {
			byte[] Z_ct = Arrays.byteArrayConcat(Z, ct);
			digest.update(Z_ct, 0, Z_ct.length);
			byte[] a = new byte[32];
			digest.doFinal(a, 0);
			byteK = Arrays.byteArrayConcat(byteK, a);

		} else {
			byte[] Z_ct = Arrays.byteArrayConcat(Z, ct);
			digest.update(Z_ct, 0, Z_ct.length);
			byte[] a = new byte[32];
			digest.doFinal(a, 0);
			// Subtraction binds tighter than the shift, so this takes (klen mod 256) >> 3 bytes of
			// the final hash.
			byte[] a_sub = new byte[klen - 256 * (klen / 256) >> 3];
			System.arraycopy(a, 0, a_sub, 0, a_sub.length);
			byteK = Arrays.byteArrayConcat(byteK, a_sub);
		}
		return byteK;
	}
	
	/**
	 * Bytewise XOR of equal-length arrays; returns null when the lengths differ, which decryption
	 * checks for.
	 */
	private static byte[] XOR(byte[] M, byte[] K) 
	{
		if (M.length != K.length) {
			return null;
		}
		byte[] C = new byte[M.length];
		for (int i = 0; i < M.length; i++) {
			C[i] = (byte) (M[i] ^ K[i]);
		}
		return C;
	}
	
	/**
	 * Adds one to the big-endian counter in place, carrying from ct[3] toward ct[1]; for example
	 * 00 00 00 FF becomes 00 00 01 00. The loop stops at index 1, so ct[0] is never changed.
	 */
	private static void ctIncrementBy1(byte[] ct) 
	{
		boolean overflow = false;
		for (int i = 3; i > 0; i--) {
			if (ct[i] == (byte) 0xff) {
				ct[i] = 0x00;
				overflow = true;
			} else {
				ct[i]++;
				overflow = false;
			}
			if (!overflow)
				break;
		}
	}

	/**
	 * Reads point C1 from a raw ciphertext: byte 0 is skipped, x follows at offset 1 as 32 bytes
	 * or as 33 when value[1] is 0x00, and y follows it in the same way. Copying into 33-byte
	 * arrays whose first byte is zero keeps the BigInteger values non-negative. Inputs of 98 bytes
	 * or fewer throw InvalidCipherTextException; the point is checked afterward by isOnCurve in
	 * decryption.
	 */
	private ECPoint getC1(byte[] value) throws InvalidCipherTextException 
	{

		if (value.length > 98) {
			byte[] c1x = new byte[33];
			c1x[0] = 0x00;
			byte[] c1y = new byte[33];
			c1y[0] = 0x00;
			if (value[1] == 0x00) {
				System.arraycopy(value, 1, c1x, 0, c1x.length);
				if (value[1 + c1x.length] != 0x00) {
					System.arraycopy(value, 1 + c1x.length, c1y, 1,
							c1y.length - 1);
				} else {
					System.arraycopy(value, 1 + c1x.length, c1y, 0, c1y.length);
				}
			} else {
				System.arraycopy(value, 1, c1x, 1, c1x.length - 1);
				if (value[c1x.length] != 0x00) {
					System.arraycopy(value, c1x.length, c1y, 1, c1y.length - 1);
				} else {
					System.arraycopy(value, c1x.length, c1y, 0, c1y.length);
				}
			}
			return new ECPoint.Fp(curve, new ECFieldElement.Fp(fieldPrime, new BigInteger(
					c1x)), new ECFieldElement.Fp(fieldPrime, new BigInteger(c1y)));
		} else {
			throw new InvalidCipherTextException("invalid encrypted data");
		}
	}

	/**
	 * Accepts the point only when both coordinates lie in [0, fieldPrime) and y^2 equals x^3 +
	 * curveA*x + curveB modulo fieldPrime; decryption uses it to reject a C1 off the curve before
	 * multiplying by the private key.
	 */
	private static boolean isOnCurve(ECPoint point) {
		BigInteger x = point.getX().toBigInteger();
		BigInteger y = point.getY().toBigInteger();
		if (x.signum() < 0 || x.compareTo(fieldPrime) >= 0
				|| y.signum() < 0 || y.compareTo(fieldPrime) >= 0) {
			return false;
		}
		BigInteger lhs = y.multiply(y).mod(fieldPrime);
		BigInteger rhs = x.multiply(x).multiply(x).add(curveA.multiply(x)).add(curveB).mod(fieldPrime);
		return lhs.equals(rhs);
	}

	/**
	 * Extracts C2 from the layout getC1 reads: C1 is 1 prefix byte plus 32 or 33 bytes per
	 * coordinate, chosen by the same zero-byte tests, and the last 32 bytes are C3. For a 100-byte
	 * input with value[1] and value[33] nonzero, C1 takes 65 bytes, so C2 is the 3 bytes at
	 * offsets 65 to 67.
	 */
	private byte[] getC2(byte[] value) throws InvalidCipherTextException {
		if (value.length > 98) {
			int c1lenth = 0;
			if (value[1] == 0x00) {
				if (value[34] == 0x00) {
					c1lenth = 32 + 1 + 1 + 32 + 1;
				} else {
					c1lenth = 32 + 1 + 1 + 31 + 1;
				}
			} else {
				if (value[33] != 0x00) {
					c1lenth = 32 + 1 + 32;
				} else {
					c1lenth = 32 + 1 + 1 + 32;
				}
			}
			c1lenth += 32;
			byte[] c2 = new byte[value.length - c1lenth];
			System.arraycopy(value, value.length - c2.length - 32, c2, 0,
					c2.length);
			return c2;
		} else {
			throw new InvalidCipherTextException("invalid encrypted data");
		}
	}

	@Override
	@Deprecated
	public int getInputBlockSize() {
		return 0;
	}

	/**
	 * Returns a new ECDomainParameters object on each call, built from the static curve, basePoint
	 * and curveOrder.
	 */
	public static ECDomainParameters getECDomainParameters() {
		return new ECDomainParameters(curve, basePoint, curveOrder);
	}
	
	/**
	 * Builds a point on the static curve from raw coordinates without checking that it lies on the
	 * curve.
	 */
	public static ECPoint getECPointWithXY(BigInteger x, BigInteger y) {
		return new ECPoint.Fp(curve, new ECFieldElement.Fp(fieldPrime,x), new ECFieldElement.Fp(fieldPrime,y));
	}

	@Override
	@Deprecated
	public int getOutputBlockSize() {

		return 0;
	}

	/**
	 * A private key also yields its public key Q = d*G, which getFormalDigest needs for signing.
	 * Any other parameter type returns early, leaving keys and digest from an earlier init while
	 * forSign has already been overwritten.
	 */
	@Override
	public void init(boolean forSign, CipherParameters cp) {
		this.forSign = forSign;
		if (cp instanceof ECPrivateKeyParameters) {
			usePrivate = true;
			pri = (ECPrivateKeyParameters) cp;
			pub = new ECPublicKeyParameters(basePoint.multiply(pri.getD()), getECDomainParameters());
		} else if (cp instanceof ECPublicKeyParameters) {
			usePrivate = false;
			pub = (ECPublicKeyParameters) cp;
		} else
			return;
		// Each init that accepts a key installs a fresh SM3 digest for hashing Z and the message
		// in sign and verify.
		digest = new SM3Digest();
	}

	/**
	 * Sets the mode flags, keys and digest directly; unlike the other init, pub is not derived
	 * from pri, so sign and verify need pub supplied here.
	 */
	public void init(boolean forSign, boolean usePrivate,
			ECPrivateKeyParameters pri, ECPublicKeyParameters pub, Digest digest) {
		this.forSign = forSign;
		this.usePrivate = usePrivate;
		this.pri = pri;
		this.pub = pub;
		this.digest = digest;
	}

	// SM3 over the ID length, the user ID, the curve parameters and the public key
	private byte[] getFormalDigest() {
		// Fixed 16-byte user ID, hashed into Z.
		byte[] id = "1234567812345678".getBytes();
		// Z input is ENTL || ID || a || b || xG || yG || xA || yA, where ENTL 0x0080 is the ID
		// length in bits, 16 * 8 = 128, and each curve value is normalized to 32 bytes by testBit.
		byte[] msg = Arrays.byteArrayConcat(HexString2Bytes("0080"),id,testBit(curveA.toByteArray()),
				testBit(curveB.toByteArray()), testBit(basePoint.getX().toBigInteger().toByteArray()),
				testBit(basePoint.getY().toBigInteger().toByteArray()),
				testBit(pub.getQ().getX().toBigInteger().toByteArray()), testBit(pub.getQ().getY().toBigInteger().toByteArray()));
		
		SM3Digest sm3 = new SM3Digest();
		sm3.update(msg, 0, msg.length);
		byte[] ret = new byte[32];
		sm3.doFinal(ret, 0);
		return ret;
	}
	
	/**
	 * Normalizes BigInteger.toByteArray output to exactly 32 bytes: a 33-byte array loses its
	 * leading sign byte, a shorter one is left-padded with zeros, and anything longer yields null.
	 * A value below 2^248 has at most 31 bytes and gets at least one zero in front.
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
	
	/**
	 * Prefixes two zero bytes so new BigInteger reads a hash whose top bit is set as a
	 * non-negative number.
	 */
	private byte[] modifyBytesBigInteger(byte[] value)
	{
		byte[] ret = new byte[value.length+2];
		ret[0]=0x00;
		ret[1]=0x00;
		System.arraycopy(value, 0, ret, 2, value.length);
		return ret;
	}
	
	@Override
	public byte[] processBlock(byte[] in, int inOff, int inLen)
			throws InvalidCipherTextException {
		// Signing: e = SM3(Z || M) as a non-negative integer, then r = (x1 + e) mod n from the
		// point k*G and s = (1 + d)^-1 * (k - r*d) mod n, returned as DER SEQUENCE { INTEGER r,
		// INTEGER s }.
		if (usePrivate && forSign) {
			// sign
			byte[] buf = new byte[inLen];
			System.arraycopy(in, inOff, buf, 0, inLen);
			byte[] md = this.getFormalDigest();
			byte[] msg = new byte[md.length + buf.length];
			System.arraycopy(md, 0, msg, 0, md.length);
			System.arraycopy(buf, 0, msg, md.length, buf.length);
			this.digest.update(msg, 0, msg.length);
			byte[] tmp = new byte[32];
			this.digest.doFinal(tmp, 0);
			BigInteger e = new BigInteger(this.modifyBytesBigInteger(tmp));
			// k is a fresh random 256-bit number for every signature.
			BigInteger k = new BigInteger(256, new SecureRandom());
			
			BigInteger l = k;
			BigInteger r = basePoint.multiply(l).getX().toBigInteger().add(e).mod(curveOrder);
						
			// modPow with exponent -1 gives the inverse of 1 + d modulo curveOrder; the final mod
			// brings the product, which may be negative, into [0, curveOrder).
			BigInteger s = pri.getD().add(BigInteger.ONE).modPow(BigInteger.valueOf(-1), curveOrder).multiply(l.subtract(r.multiply(pri.getD()))).mod(curveOrder);
			
			ASN1EncodableVector bitStringContents = new ASN1EncodableVector();
			bitStringContents.add(new DERInteger(r));
			bitStringContents.add(new DERInteger(s));
			return new DERSequence(bitStringContents).getDEREncoded();
		}
		else if(!usePrivate && !forSign) {
			// verify
			if (formalVal == null) {
				throw new IllegalStateException(
						"you have to set formal value first");
			}
			// Verification: the input is the DER signature and the message comes from formalVal.
			byte[] buf = new byte[inLen];
			System.arraycopy(in, inOff, buf, 0, inLen);
			
			DERSequence der = null;
			try {
				ASN1InputStream is = new ASN1InputStream(buf);
				Object obj = is.readObject();
				der = (DERSequence) obj;
			} catch (IOException e) {
				// A failure to read the ASN.1 stream is reported as an invalid signature.
				throw new InvalidCipherTextException("invalid signature");
			}
			
			BigInteger r = ((DERInteger) der.getObjectAt(0)).getValue();
			BigInteger s = ((DERInteger) der.getObjectAt(1)).getValue();
			// Recomputes x1 from s*G + t*Q with t = (r + s) mod n; a valid signature gives back
			// the x1 used when signing.
			BigInteger t = r.add(s).mod(curveOrder);
			ECPoint p = basePoint.multiply(s).add(pub.getQ().multiply(t));
			ECFieldElement pp = p.getX();
			BigInteger r1 = pp.toBigInteger();

			byte[] md = this.getFormalDigest();
			byte[] msg = new byte[md.length + formalVal.length];
			System.arraycopy(md, 0, msg, 0, md.length);
			System.arraycopy(formalVal, 0, msg, md.length, formalVal.length);
			
			this.digest.update(msg, 0, msg.length);
			byte[] tmp = new byte[32];
			this.digest.doFinal(tmp, 0);
			BigInteger r2 = new BigInteger(this.modifyBytesBigInteger(tmp));
			// Accepts when (e + x1) mod n equals r, with e = SM3(Z || M) computed exactly as in
			// signing.
			BigInteger e = r2.add(r1).mod(curveOrder);			
			if (e.equals(r))
				return success_ret;
			return fail_ret;
		}
		else if(!usePrivate && forSign){
			// encrypt
			byte[] msg = new byte[inLen];
			System.arraycopy(in, inOff, msg, 0, inLen);
			ECPoint p = pub.getQ();
			// Encryption: with a random k, C1 = k*G, the shared point (x2, y2) = k*Q, C2 = M XOR
			// KDF(x2 || y2, 8 * len(M)) and C3 = SM3(x2 || M || y2).
			BigInteger k = new BigInteger(256, new SecureRandom());
			ECPoint p1 = basePoint.multiply(k);
			ECPoint p2 = p.multiply(k);
			byte[] t = KDF(Arrays.byteArrayConcat(this.testBit(p2.getX().toBigInteger().toByteArray()),
					this.testBit(p2.getY().toBigInteger().toByteArray())),msg.length * 8);
			byte[] c2 = XOR(msg, t);
			SM3Digest digest = new SM3Digest();
			byte[] c3t = Arrays.byteArrayConcat(this.testBit(p2.getX().toBigInteger().toByteArray()), msg,
					this.testBit(p2.getY().toBigInteger().toByteArray()));
			digest.update(c3t, 0, c3t.length);
			
			byte[] c3 = new byte[32];
			digest.doFinal(c3, 0);
			
			// Output is DER SEQUENCE { INTEGER x1, INTEGER y1, OCTET STRING C3, OCTET STRING C2 }.
			ASN1EncodableVector bitStringContents = new ASN1EncodableVector();
			bitStringContents.add(new DERInteger(p1.getX().toBigInteger()));
			bitStringContents.add(new DERInteger(p1.getY().toBigInteger()));
			bitStringContents.add(new DEROctetString(c3));
			bitStringContents.add(new DEROctetString(c2));
			return new DERSequence(bitStringContents).getDEREncoded();

		}
		else {
			// decrypt
			byte[] msg = new byte[inLen];
			// Decryption: recovers (x2, y2) = d*C1, unmasks C2 with the same KDF, and returns the
			// plaintext only if SM3(x2 || M || y2) matches the C3 in the last 32 bytes of the
			// input.
			System.arraycopy(in, inOff, msg, 0, inLen);
			BigInteger d = pri.getD();
			ECPoint c1 = this.getC1(msg);
			if (!isOnCurve(c1)) {
				throw new InvalidCipherTextException("invalid encrypted data");
			}
			ECPoint p = c1.multiply(d);

			byte[] c2 = getC2(msg);
			byte[] x2 = this.testBit(p.getX().toBigInteger().toByteArray());
			byte[] y2 = this.testBit(p.getY().toBigInteger().toByteArray());
			// The KDF length is C2's length in bits, so the mask matches C2 byte for byte.
			byte[] t = XOR(
					c2,
					KDF(Arrays.byteArrayConcat(x2, y2),
							c2.length * 8));
			if (t == null) {
				throw new InvalidCipherTextException("invalid encrypted data");
			}
			SM3Digest sm3 = new SM3Digest();
			byte[] c3t = Arrays.byteArrayConcat(x2, t, y2);
			sm3.update(c3t, 0, c3t.length);
			byte[] c3 = new byte[32];
			sm3.doFinal(c3, 0);
			byte[] c3In = new byte[32];
			System.arraycopy(msg, msg.length - c3In.length, c3In, 0, c3In.length);
			// A mismatch throws rather than returning unverified plaintext.
			if (!MessageDigest.isEqual(c3, c3In)) {
				throw new InvalidCipherTextException("invalid encrypted data");
			}
			return t;
		}

	}
	
	/**
	 * Stores the message that the next verify call checks; the array reference is kept as given.
	 */
	public void setformalValue(byte[] fomalVal) {
		this.formalVal = fomalVal;

	}
}
