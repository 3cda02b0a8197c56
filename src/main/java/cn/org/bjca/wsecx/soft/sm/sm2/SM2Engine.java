/*
 * Provides SM2 key generation, certificate request building, encryption, decryption, signing and
 * verification, plus SM3 hashing keyed by a public key and a user id, all run through one ISM2
 * backend. Every backend call returns a byte array whose first four bytes hold a status read as an
 * int: zero means success and the payload after those bytes is copied out, while any other value
 * makes the method return null or false. Signatures come back from the backend as 64 bytes r||s
 * and are re-encoded as a DER SEQUENCE of two INTEGERs; verification turns that SEQUENCE back into
 * 64 raw bytes. Public keys go to the backend as 64-byte x||y, and keys taken from certificates
 * have their leading byte dropped first.
 */
package cn.org.bjca.wsecx.soft.sm.sm2;

import android.util.Log;

import cn.org.bjca.wsecx.core.asn1.ASN1EncodableVector;
import cn.org.bjca.wsecx.core.asn1.ASN1InputStream;
import cn.org.bjca.wsecx.core.asn1.ASN1Sequence;
import cn.org.bjca.wsecx.core.asn1.DERBitString;
import cn.org.bjca.wsecx.core.asn1.DEREncodable;
import cn.org.bjca.wsecx.core.asn1.DERInteger;
import cn.org.bjca.wsecx.core.asn1.DERObject;
import cn.org.bjca.wsecx.core.asn1.DERObjectIdentifier;
import cn.org.bjca.wsecx.core.asn1.DERSequence;
import cn.org.bjca.wsecx.core.asn1.ai;
import cn.org.bjca.wsecx.core.asn1.g.b;
import cn.org.bjca.wsecx.core.asn1.pkcs.c;
import cn.org.bjca.wsecx.core.asn1.pkcs.d;
import cn.org.bjca.wsecx.core.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.wsecx.core.asn1.x509.SubjectPublicKeyInfo;
import cn.org.bjca.wsecx.core.asn1.x509.X509CertificateStructure;
import cn.org.bjca.wsecx.core.asn1.x509.X509Name;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.util.BigIntegers;
import cn.org.bjca.wsecx.outter.util.MathUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class SM2Engine {
    /**
     * Backend that runs every operation; the constructor sets it to the shared SM2Impl instance.
     */
    private ISM2         device = null;

    private static final int    SM2_LEN              = 64;
    /**
     * Passed as the hashAlgo argument to every sm2Sign and sm2Verify call in this class.
     */
    private static final int    SM3_ID               = 257;
    /**
     * User id mixed into the SM3 digest together with the public key by most hash calls here; the
     * signer and the verifier must use the same id and key, or their digests differ and
     * verification fails.
     */
    private static final byte[] SM3HASH_ID           = "1234567812345678".getBytes();

    public static DERObject writeBytesToDERObj(byte[] encoded) throws IOException {
        // Decodes only the first ASN.1 object in the bytes; the verify methods cast the result to
        // ASN1Sequence.
        ByteArrayInputStream bais = new ByteArrayInputStream( encoded );
        ASN1InputStream aIn = new ASN1InputStream( bais );
        return aIn.readObject();
    }
    
    public static byte[] writeDERObj2Bytes( DEREncodable obj ) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ai aOut = new ai( baos );
        aOut.a( obj );
        // The bytes are taken from the buffer after the writer has finished writing the object.
        byte[] dubi = baos.toByteArray();
        baos.close();
        return dubi;
    }

    
    /**
     * SM3 hash of the buffer, using the public key and the default user id
     * 
     * @param certBuffer  data to hash
     * @param id          public key
     * @return sm3Hash value, or null on failure
     */
    public byte[] derHash( byte[] certBuffer, byte[] id ) {
        
        // The argument named id is passed in the public-key position, and the fixed default user
        // id is added, so the result is the keyed SM3 digest rather than a plain one.
        byte[] sm3Value = device.sm3Hash( certBuffer, id, SM3HASH_ID );
        int rsMarkInt = MathUtil.byte2int(sm3Value, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        // Strips the 4-byte status; with SM2Impl the backend returns 36 bytes, so 32 digest bytes
        // remain.
        byte[] sm3buf = new byte[sm3Value.length - 4];
        System.arraycopy( sm3Value, 4, sm3buf, 0, sm3buf.length );
        
        return sm3buf;
    }
    
    public SM2Engine() {
        // Every engine shares the same process-wide backend instance.
        this.device = SM2Impl.getInstance();
    }
    
    public DeviceKeyPair genSm2Keypair() {

        DeviceKeyPair keypair = new DeviceKeyPair();
        
        byte[] pub  = new byte[64];
        byte[] prv  = new byte[32];
        // Backend layout: 4 status bytes, 64 public-key bytes (x||y), then 32 private-key bytes,
        // so the private key starts at offset 4 + 64 = 68.
        byte[] buf  = device.sm2GenKeyPair();
        // A nonzero status is printed in hex, e.g. status 1 prints "rv[0x1]", and the method
        // returns null instead of a key pair.
        int rsMarkInt = MathUtil.getFirstIntFromByteArray(buf, 0);
        if( 0 != rsMarkInt ) {
            System.err.println( "sm2GenKeyPair failed, rv[0x" + Integer.toHexString( rsMarkInt ) + "]" );
            return null;
        }
        
        System.arraycopy( buf,  4, pub, 0, pub.length );
        System.arraycopy( buf, 68, prv, 0, prv.length );
        
        keypair.setPrivateKey( prv );
        keypair.setPublicKey( pub );
        
        return keypair;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Builds an SM2 P10 certificate request, Base64 encoded
     */
    public String p10GeneratorString_SM2( String subject, DeviceKeyPair keyPair ) throws IOException {
            
        // 密钥
        byte[] prv = keyPair.getPrivateKey();
        // The public key is expected as 64 bytes x||y with no format prefix.
        byte[] pub =  keyPair.getPublicKey();
        
        // Builds 65 bytes: 0x04 followed by x||y, which is the form this request carries. The
        // encrypt and verify paths drop that first byte again when they read a certificate key.
        byte[] spubkey = new byte[ pub.length + 1 ];
        System.arraycopy( new byte[]{ 0x04 }, 0, spubkey, 0, 1 );
        System.arraycopy( pub, 0, spubkey, 1, pub.length );
        AlgorithmIdentifier algo = new AlgorithmIdentifier( b.g, new DERObjectIdentifier( "1.2.156.10197.1.301" ) );
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo( algo, spubkey );

        X509Name x509name = new X509Name( subject );

        // The DER encoding of this object (cdata) is exactly what gets hashed and signed, so the
        // same dinfo must be placed in the final request below for the signature to match its
        // content.
        d dinfo = new d( x509name, info, null );
        byte[] cdata = writeDERObj2Bytes( dinfo.getDERObject() );
        
        //-----------------------------------------------------
        
        byte[] hash = device.sm3Hash( cdata, pub, SM3HASH_ID );
        // The digest covers cdata keyed with the 64-byte public key and the default user id, so a
        // verifier has to hash it the same way.
        int rsMarkInt = MathUtil.byte2int(hash, 0);
        if( 0 != rsMarkInt ) {
            System.err.println( "sm3 failed, rv[0x" + Integer.toHexString( rsMarkInt ) + "]" );
            return null;
        }
        
        byte[] dhash = new byte[hash.length - 4];
        System.arraycopy( hash, 4, dhash, 0, dhash.length );

        // With SM2Impl, sigr is 68 bytes: 4 status bytes, r in bytes 4 to 35 and s in bytes 36 to
        // 67.
        byte[] sigr = device.sm2Sign( SM3_ID, dhash, prv );
        rsMarkInt = MathUtil.byte2int(sigr, 0);
        if( 0 != rsMarkInt ) {
            System.err.println( "external sign failed, rv[0x" + Integer.toHexString( rsMarkInt ) + "]" );
            return null;
        }
        
        byte[] byr = new byte[32];
        byte[] bys = new byte[32];
        
        System.arraycopy( sigr,  4, byr, 0, byr.length );
        System.arraycopy( sigr, 36, bys, 0, bys.length );
        
        // BigInteger(1, …) reads the bytes as unsigned, so an r whose first byte is 0x9A stays
        // positive and DER encodes it as a 33-byte INTEGER with a leading 0x00.
        DERInteger r = new DERInteger( new BigInteger( 1, byr ) );
        DERInteger s = new DERInteger( new BigInteger( 1, bys ) );
        
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add( r );
        v.add( s );
        
        // The signature value is the DER SEQUENCE { r, s }, the same shape that the verify methods
        // parse back.
        byte[] signbf   = writeDERObj2Bytes( new DERSequence( v ) );
        
        //-----------------------------------------------------
        
        AlgorithmIdentifier algid = new AlgorithmIdentifier( new DERObjectIdentifier( "1.2.156.10197.1.501" ) );
        // The encoded SEQUENCE is wrapped whole as the bit-string content.
        DERBitString dbs = new DERBitString( signbf );

        c request   = new c( dinfo, algid, dbs );
        byte[] signed   = writeDERObj2Bytes( request.getDERObject() );

        // Base64 output is ASCII, so turning it into a String with the default charset keeps the
        // text unchanged.
        String ca   = new String( Base64.encode( signed ) );
        
        return ca;
    }
    //////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * SM2 decrypt
     * 
     * @param encryData
     * @param sm2_outter_enc_prv
     * @return decrypted data, or null on failure
     */
    public byte[] sm2Decrypt( byte[] encryData, byte[] sm2_outter_enc_prv ) {

        // With SM2Impl, failure yields a 4-byte array holding only status 1; success yields the
        // status followed by the plaintext.
        byte[] decrypted = device.sm2Decrypt( encryData, sm2_outter_enc_prv );

        int rsMarkInt = MathUtil.byte2int(decrypted, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        // A successful decrypt of empty plaintext returns a zero-length array, not null, so
        // callers can tell the two cases apart.
        byte[] val = new byte[decrypted.length - 4];
        System.arraycopy( decrypted, 4, val, 0, val.length );
        return val;
    }
    
    /**
     * SM2 encrypt with the public key of the certificate
     * 
     * @param sm2_facade_cert
     * @param buf
     * @return encrypted data, or null on failure
     */
    public byte[] sm2Encrypt( X509CertificateStructure sm2_facade_cert, byte[] buf ) {
        // The certificate key bit string is expected to be 65 bytes; byte 0 (the format prefix) is
        // skipped and the 64 bytes x||y are copied. A key shorter than 65 bytes makes arraycopy
        // throw IndexOutOfBoundsException.
        byte[] sm2_outter_enc_pub = sm2_facade_cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        byte[] sending = new byte[64];            
        System.arraycopy( sm2_outter_enc_pub, 1, sending, 0, sending.length );

        // The key comes first and the data second; the ciphertext follows the 4-byte status.
        byte[] enc = device.sm2Encrypt( sending, buf );

        int rsMarkInt = MathUtil.byte2int(enc, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] val = new byte[enc.length - 4];
        System.arraycopy( enc, 4, val, 0, val.length );
        return val;
    }
    
    /**
     *  sm2 signature of already hashed data
     *  
     * @param plaindata hashed data
     * @param sm2_facade_prv
     * @return signature value of asn1 marshal
     * @throws IOException 
     */
    public byte[] sm2SignWithHashedData( byte[] plaindata, byte[] sm2_facade_prv ) throws IOException {
        // The data is signed as given, so the caller must pass a digest that was already computed,
        // e.g. by sm3() with the signer's public key and id.
        byte[] outter_sm2_sign_value = device.sm2Sign( SM3_ID, plaindata, sm2_facade_prv );
        
        int rsMarkInt = MathUtil.byte2int(outter_sm2_sign_value, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        // r and s are fixed at 32 bytes each, taken from offsets 4 and 36 of the 68-byte backend
        // result.
        byte[] encr = new byte[32];
        byte[] encs = new byte[32];

        System.arraycopy( outter_sm2_sign_value,  4, encr, 0, encr.length );
        System.arraycopy( outter_sm2_sign_value, 36, encs, 0, encs.length );
        
        DERInteger r = new DERInteger( new BigInteger( 1, encr ) );
        DERInteger s = new DERInteger( new BigInteger( 1, encs ) );

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add( r );
        v.add( s );
        
        byte[] sign   = writeDERObj2Bytes( new DERSequence( v ) );
        
        return sign;
    }
    
    /**
     * sm3 hash value
     * 
     * @param plaindata
     * @param sm2_facade_pub
     * @param userId
     * @return sm3Hash value, or null on failure
     */
    public byte[] sm3( byte[] plaindata, byte[] sm2_facade_pub, byte[] userId ) {
        // The caller picks the user id; with SM2Impl a null public key skips the key and id prefix
        // and gives a plain SM3 digest of the data.
        byte[] hashed = device.sm3Hash( plaindata, sm2_facade_pub, userId );
        
        int rsMarkInt = MathUtil.byte2int(hashed, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] buf = new byte[hashed.length - 4];
        System.arraycopy( hashed, 4, buf, 0, buf.length );
        
        return buf;
    }
    
    /**
     * SM3 with SM2 signature, the public key taken from the certificate
     * 
     * @param plaindata
     * @param facadecert
     * @param sm2_facade_perso_prv
     * @return signature value of asn1 marshal
     * @throws IOException
     */
    public byte[] sm3WithSM2Sign( byte[] plaindata, X509CertificateStructure facadecert, byte[] sm2_facade_perso_prv ) throws IOException {

        // Same 65-byte certificate key handling as sm2Encrypt: the first byte is dropped to get 64
        // bytes x||y.
        byte[] sm2_facade_pub = facadecert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        byte[] sending = new byte[64];            
        System.arraycopy( sm2_facade_pub, 1, sending, 0, sending.length );
        
        // Hashing with the stripped key and the default id matches what the certificate overload
        // of vefiySM3WithSM2Sign computes, so signatures from here verify there.
        byte[] hashed = device.sm3Hash( plaindata, sending, SM3HASH_ID );
        
        int rsMarkInt = MathUtil.byte2int(hashed, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] buf = new byte[hashed.length - 4];
        System.arraycopy( hashed, 4, buf, 0, buf.length );
        
        // The 32-byte keyed digest is signed with the private key; the result layout is the same
        // 68 bytes as in the other sign paths.
        byte[] outter_sm2_sign_value = device.sm2Sign( SM3_ID, buf, sm2_facade_perso_prv );
        
        rsMarkInt = MathUtil.byte2int(outter_sm2_sign_value, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] encr = new byte[32];
        byte[] encs = new byte[32];

        System.arraycopy( outter_sm2_sign_value,  4, encr, 0, encr.length );
        System.arraycopy( outter_sm2_sign_value, 36, encs, 0, encs.length );
        
        DERInteger r = new DERInteger( new BigInteger( 1, encr ) );
        DERInteger s = new DERInteger( new BigInteger( 1, encs ) );
        

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add( r );
        v.add( s );
        
        byte[] sign   = writeDERObj2Bytes( new DERSequence( v ) );
        
        return sign;
    }
    
    /**
     * session sign of user
     * @param buf
     * @param sm2_facade_cert_Pub
     * @param sm2_perso_prv
     * @param isHashed if true, buf is signed as it is; otherwise its sm3 hash is signed
     * @return
     * @throws IOException
     */
    public byte[] sm3WithSM2Sign( byte[] buf, byte[] sm2_facade_cert_Pub, byte[] sm2_perso_prv, boolean isHashed ) throws IOException {
        // The key is passed unchanged, so it must already be 64 bytes x||y. The verify counterpart
        // with the same parameter name skips a first byte and expects 65 bytes.
        byte[] hashed = device.sm3Hash( buf, sm2_facade_cert_Pub, SM3HASH_ID );

        int rsMarkInt = MathUtil.byte2int(hashed, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] dhashed = new byte[hashed.length - 4];
        System.arraycopy( hashed, 4, dhashed, 0, dhashed.length );
        
        // When isHashed is true, buf itself is signed and the digest computed above is discarded;
        // a failed hash still returns null before this point.
        byte[] hash = isHashed ? buf : dhashed;
        
        byte[] sr = device.sm2Sign( SM3_ID, hash, sm2_perso_prv );
        
        rsMarkInt = MathUtil.byte2int(sr, 0);
        if( 0 != rsMarkInt ) {
            return null;
        }
        
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        
        System.arraycopy(  sr,  4, r, 0, r.length );
        System.arraycopy(  sr, 36, s, 0, s.length );
        
        DERInteger r3 = new DERInteger( new BigInteger( 1, r ) );
        DERInteger s3 = new DERInteger( new BigInteger( 1, s ) );

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add( r3 );
        v.add( s3 );
        
        byte[] sign   = writeDERObj2Bytes( new DERSequence( v ) );
        
        return sign;
    }
    
    /**
     *  verify signature of PBOC card
     * 
     * @param hashedData
     * @param userSignedData
     * @param sm2_pub
     * @return
     */
    public boolean vefiySM3WithSM2CardSignPBOC( byte[] hashedData, byte[] userSignedData, byte[] sm2_pub ) {
                
        // The PBOC form takes a raw 64-byte r||s signature and a raw 64-byte key; hashedData goes
        // to the backend as given, with no hashing here.
        if( userSignedData.length != 64 ) {
            return false;
        }
        
        if( sm2_pub.length != 64 ) {
            return false;
        }
        
        byte[] result   = device.sm2Verify( SM3_ID, hashedData, userSignedData, sm2_pub );
        
        // SM2Impl's verify returns only the 4-byte status, which is 1 when the signature does not
        // match.
        int rsMarkInt = MathUtil.byte2int(result, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        return true;
    }
    
    /**
     *  verify user's signature
     *
     * @param buf
     * @param facadecert
     * @param userSignedData
     * @return
     * @throws IOException
     */
    public boolean vefiySM3WithSM2Sign( byte[] buf, X509CertificateStructure facadecert, byte[] userSignedData ) throws IOException {
        
        // The certificate key is reduced from 65 to 64 bytes so that the hash input and the verify
        // key match those used by the certificate-based signer.
        byte[] sm2_facade_pub = facadecert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        byte[] sending = new byte[64];            
        System.arraycopy( sm2_facade_pub, 1, sending, 0, sending.length );

        // The digest is recomputed from buf with the certificate key and the default id; the
        // signer must have used the same id.
        byte[] dhashed = device.sm3Hash( buf, sending, SM3HASH_ID );
        
        int rsMarkInt = MathUtil.byte2int(dhashed, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        byte[] hashed = new byte[dhashed.length - 4];
        System.arraycopy( dhashed, 4, hashed, 0, hashed.length );
        
        // Returns false if userSignedData is not a SEQUENCE, or if its first two
        // elements are not INTEGERs.
        DERObject sigObj = SM2Engine.writeBytesToDERObj(userSignedData);
        if( !(sigObj instanceof ASN1Sequence) ) {
            return false;
        }
        ASN1Sequence seq = (ASN1Sequence) sigObj;
        
        // 验签 start
        if( !(seq.getObjectAt(0) instanceof DERInteger) || !(seq.getObjectAt(1) instanceof DERInteger) ) {
            return false;
        }
        DERInteger ird = (DERInteger) seq.getObjectAt(0);
        DERInteger isd = (DERInteger) seq.getObjectAt(1);

        // The unsigned form drops the DER sign byte, e.g. a 33-byte INTEGER value 00 9A … becomes
        // 32 bytes.
        byte[] encr = BigIntegers.asUnsignedByteArray( ird.getValue() );
        byte[] encs = BigIntegers.asUnsignedByteArray( isd.getValue() );

        //////////////////////////////////////
        // r and s, each left-padded to 32 bytes
        byte[] sr = new byte[64];
        // A 31-byte r is copied to offset 1, leaving sr[0] zero. A value longer than 32 bytes
        // gives a negative offset, and arraycopy throws IndexOutOfBoundsException.
        System.arraycopy( encr, 0, sr, 32 - encr.length, encr.length );
        System.arraycopy( encs, 0, sr, 64 - encs.length, encs.length );
        //////////////////////////////////////
       
        byte[] result   = device.sm2Verify( SM3_ID, hashed, sr, sending );
        // A verification failure is printed in hex before false is returned, e.g. "rv[0x1]".
        int rvInt = MathUtil.byte2int(result, 0);
        if( 0 != rvInt ) {
            System.err.println( "external verify failed, rv[0x" + Integer.toHexString( rvInt ) + "]" );
            return false;
        }
        
        return true;
    }
    
    /**
     * session user verify signature
     *  
     * @param buf
     * @param sm2_facade_cert_Pub
     * @param userSignedData
     * @param shouldhash not used; the sm3 hash of buf is always verified
     * @return
     * @throws IOException
     */
    public boolean vefiySM3WithSM2Sign( byte[] buf, byte[] sm2_facade_cert_Pub, byte[] userSignedData, boolean shouldhash ) throws IOException {
        
        // This overload expects a 65-byte key and drops its first byte, unlike the four-argument
        // sign method, which takes 64 bytes directly.
        byte[] sending = new byte[64];            
        System.arraycopy( sm2_facade_cert_Pub, 1, sending, 0, sending.length );

        byte[] dhashed = device.sm3Hash( buf, sending, SM3HASH_ID );
        
        int rsMarkInt = MathUtil.byte2int(dhashed, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        byte[] hashed = new byte[dhashed.length - 4];
        System.arraycopy( dhashed, 4, hashed, 0, hashed.length );
        
        // The decoded object is cast directly, so input that is not a SEQUENCE of two INTEGERs
        // throws ClassCastException here instead of returning false as the certificate overload
        // does.
        ASN1Sequence seq = (ASN1Sequence) SM2Engine.writeBytesToDERObj(userSignedData);
        
        // 验签 start
        DERInteger ird = (DERInteger) seq.getObjectAt(0);
        DERInteger isd = (DERInteger) seq.getObjectAt(1);

        byte[] encr = BigIntegers.asUnsignedByteArray( ird.getValue() );
        byte[] encs = BigIntegers.asUnsignedByteArray( isd.getValue() );

        //////////////////////////////////////
        // r and s, each left-padded to 32 bytes
        byte[] sr = new byte[64];
        // Same left-padding as the certificate overload: each value lands right-aligned in its
        // 32-byte half.
        System.arraycopy( encr, 0, sr, 32 - encr.length, encr.length );
        System.arraycopy( encs, 0, sr, 64 - encs.length, encs.length );
        //////////////////////////////////////

        byte[] result   = device.sm2Verify( SM3_ID, hashed, sr, sending );
        
        rsMarkInt = MathUtil.byte2int(result, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * PBOC user verify signature
     *  
     * @param buf
     * @param sm2_facade_cert_Pub
     * @param userSignedData
     * @return
     */
    public boolean vefiySM3WithSM2SignPBOC( byte[] buf, byte[] sm2_facade_cert_Pub, byte[] userSignedData ) {
        
        // The PBOC forms take the key as raw 64 bytes x||y, with no prefix to strip.
        if( sm2_facade_cert_Pub.length != 64 ) {
            return false;
        }
        
        byte[] hashedData = device.sm3Hash( buf, sm2_facade_cert_Pub, SM3HASH_ID );
        
        int rsMarkInt = MathUtil.byte2int(hashedData, 0);
        // Logs the hash status at error level under the tag "bjca" on every call, including
        // success (status 0).
        Log.e("bjca", "" + rsMarkInt);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        byte[] hashed = new byte[hashedData.length - 4];
        System.arraycopy( hashedData, 4, hashed, 0, hashed.length );
        
        // The signature must be raw r||s of exactly 64 bytes; a DER-encoded signature is rejected
        // here, after the hash has already been computed.
        if( userSignedData.length != 64 ) {
            return false;
        }
        byte[] result   = device.sm2Verify( SM3_ID, hashed, userSignedData, sm2_facade_cert_Pub );
        
        rsMarkInt = MathUtil.byte2int(result, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * PBOC user verify signature
     *  
     * @param buf
     * @param sm2_facade_cert_Pub
     * @param userSignedData
     * @param userId
     * @return
     */
    public boolean vefiySM3WithSM2SignPBOC( byte[] buf, byte[] sm2_facade_cert_Pub, byte[] userSignedData, byte[] userId ) {
        
        if( sm2_facade_cert_Pub.length != 64 ) {
            return false;
        }
        
        // Same as the overload above, except the caller supplies the user id mixed into the digest
        // instead of the default one.
        byte[] hashedData = device.sm3Hash( buf, sm2_facade_cert_Pub, userId );
        
        int rsMarkInt = MathUtil.byte2int(hashedData, 0);
        Log.e("bjca", "" + rsMarkInt);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        byte[] hashed = new byte[hashedData.length - 4];
        System.arraycopy( hashedData, 4, hashed, 0, hashed.length );
        
        if( userSignedData.length != 64 ) {
            return false;
        }
        byte[] result   = device.sm2Verify( SM3_ID, hashed, userSignedData, sm2_facade_cert_Pub );
        
        rsMarkInt = MathUtil.byte2int(result, 0);
        if( 0 != rsMarkInt ) {
            return false;
        }
        
        return true;
    }
    /**
     *  verify user's signature of already hashed data
     *
     * @param plainData
     * @param facadecert
     * @param userSignedData
     * @return
     * @throws IOException
     */
    public boolean vefiySm2SignWithHashedData( byte[] plainData, X509CertificateStructure facadecert, byte[] userSignedData ) throws IOException {
        
        // The 65-byte certificate key is reduced to 64 bytes x||y for the backend.
        byte[] sm2_facade_pub = facadecert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        byte[] sending = new byte[64];            
        System.arraycopy( sm2_facade_pub, 1, sending, 0, sending.length );

        // The data is not hashed here; plainData goes straight to verify, so it must be the digest
        // the signer signed, e.g. the output of sm2SignWithHashedData's input.
        ASN1Sequence seq = (ASN1Sequence) SM2Engine.writeBytesToDERObj(userSignedData);
        
        // 验签 start
        DERInteger ird = (DERInteger) seq.getObjectAt(0);
        DERInteger isd = (DERInteger) seq.getObjectAt(1);

        byte[] encr = BigIntegers.asUnsignedByteArray( ird.getValue() );
        byte[] encs = BigIntegers.asUnsignedByteArray( isd.getValue() );

        //////////////////////////////////////
        // r and s, each left-padded to 32 bytes
        byte[] sr = new byte[64];
        // Right-aligns r and s in their 32-byte halves; a value over 32 bytes makes arraycopy
        // throw.
        System.arraycopy( encr, 0, sr, 32 - encr.length, encr.length );
        System.arraycopy( encs, 0, sr, 64 - encs.length, encs.length );
        //////////////////////////////////////
       
        byte[] result   = device.sm2Verify( SM3_ID, plainData, sr, sending );
        // A nonzero status is printed in hex and mapped to false.
        int rvInt = MathUtil.byte2int(result, 0);
        if( 0 != rvInt ) {
            System.err.println( "external verify failed, rv[0x" + Integer.toHexString( rvInt ) + "]" );
            return false;
        }
        
        return true;
    }
}
