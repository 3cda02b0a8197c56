/*
 * Holds the eight fields of an ASN.1 sequence and encodes them back. getInstance builds an
 * instance from a parsed sequence by position, and toASN1Object writes the same fields, in the
 * same order, as a DER sequence.
 */
package cn.org.bjca.wsecx.core.impl;

import cn.org.bjca.wsecx.core.asn1.ASN1Encodable;
import cn.org.bjca.wsecx.core.asn1.ASN1EncodableVector;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.DEROctetString;
import cn.org.bjca.wsecx.core.asn1.DERSequence;
import cn.org.bjca.wsecx.core.asn1.ad;
import cn.org.bjca.wsecx.core.asn1.aj;
import cn.org.bjca.wsecx.core.asn1.ar;

public class CopyrightSignature extends ASN1Encodable {

	private aj versionNumber;
	private ar algorithmId;
	private aj serialNumber;
	private ar issuer;
	private ad startTime;
	private ad endTime;
	private ad signature;
	private DEROctetString digest;

	/**
	 * Fields are taken strictly by index 0 to 7 and cast. A different element type at any position
	 * throws ClassCastException, and elements after index 7 are ignored.
	 */
	private CopyrightSignature(ASN1Sequence seq) {
		versionNumber = (aj) seq.getObjectAt(0);
		algorithmId = (ar) seq.getObjectAt(1);
		serialNumber = (aj) seq.getObjectAt(2);
		issuer = (ar) seq.getObjectAt(3);
		startTime = (ad) seq.getObjectAt(4);
		endTime = (ad) seq.getObjectAt(5);
		signature = (ad) seq.getObjectAt(6);
		digest = (DEROctetString) seq.getObjectAt(7);
	}

	/**
	 * An existing instance is returned unchanged and any other type throws
	 * IllegalArgumentException. Null reaches obj.getClass() and throws NullPointerException.
	 */
	public static CopyrightSignature getInstance(Object obj) {
		if (obj instanceof CopyrightSignature) {
			return (CopyrightSignature) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new CopyrightSignature((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("Invalid object: "
				+ obj.getClass().getName());
	}

	@Override
	public DERObject toASN1Object() {
		// The order must match the constructor's indexes, so that encoding and then parsing gives
		// back the same fields.
		ASN1EncodableVector ths = new ASN1EncodableVector();
		ths.add(versionNumber);
		ths.add(algorithmId);
		ths.add(serialNumber);
		ths.add(issuer);
		ths.add(startTime);
		ths.add(endTime);
		ths.add(signature);
		ths.add(digest);
		return new DERSequence(ths);
	}
}
