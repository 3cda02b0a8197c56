/*
 * Software ISM2 backend that creates a new SM2Signer for each call and returns results as a 4-byte
 * status (0 for success, 1 for failure) followed by any payload. Decrypt reports failure when
 * decryptDer throws IOException or returns null, and then returns the status alone. Verify returns
 * only the status. Hashing mixes the public key and user id into SM3 when a key is given. The
 * engine strips the status prefix from every result.
 */
package cn.org.bjca.wsecx.soft.sm.sm2;

import cn.org.bjca.wsecx.core.b.a.e;
import cn.org.bjca.wsecx.outter.util.MathUtil;
import cn.org.bjca.wsecx.soft.sm.SM3Digest;

import java.io.IOException;

public class SM2Impl implements ISM2 {

    private static SM2Impl sm2Alg = null;

    /**
     * Creates the one shared instance the first time it is needed; the second null check inside
     * the class lock stops two racing threads from each creating one.
     */
    public static SM2Impl getInstance() {
        if( sm2Alg == null ) {
            synchronized ( SM2Impl.class ) {
                if( sm2Alg == null ) {
                    sm2Alg = new SM2Impl();
                }
            }
        }
        
        return sm2Alg;
    }
    
    @Override
    public byte[] sm2Decrypt(byte[] cipherData, byte[] PrivateKey) {

        byte[] res=null;
        byte[] resbyte=null;
        SM2Signer SM2Sig=null;

        SM2Sig=new SM2Signer();
        try {
			res=SM2Sig.decryptDer(cipherData, PrivateKey);
		} catch (IOException e) {
			e.printStackTrace();
		}
        // On failure the array is just 4 bytes holding status 1; on success it is 4 status bytes
        // plus the plaintext.
        resbyte=new byte[(res!=null?res.length:0)+4];
        System.arraycopy(res!=null?MathUtil.intToByteArray(0):MathUtil.intToByteArray(1),0,resbyte,0,4);
        if(res!=null)
        {
            System.arraycopy(res,0,resbyte,4,res.length);
        }
        return resbyte;
    }

    @Override
    public byte[] sm2Encrypt(byte[] PublicKey,byte[] cipherData) {

        byte[] res=null;
        byte[] resbyte=null;
        SM2Signer SM2Sig=null;

        SM2Sig=new SM2Signer();
        res=SM2Sig.encryptDer(PublicKey, cipherData);
        resbyte=new byte[res.length+4];
        System.arraycopy(res!=null?MathUtil.intToByteArray(0):MathUtil.intToByteArray(1),0,resbyte,0,4);
        System.arraycopy(res,0,resbyte,4,res.length);
        return resbyte;

    }

    @Override
    public byte[] sm2GenKeyPair() {

        // 100 bytes = 4 status bytes + 96 key bytes, which the engine reads as 64 public bytes
        // then 32 private bytes.
        byte[] buf=new byte[100];
        byte[] res=MathUtil.intToByte(0);//执行状态
        byte[] key = null;
        SM2Signer signer = new SM2Signer();
        key = signer.genKeyPair();

        System.arraycopy(res,0,buf,0,4);
        System.arraycopy(key,0,buf,4,96);
        return buf;
    }

    @Override
    public byte[] sm2Sign(int hashAlgo, byte[] dat, byte[] PrivateKey) {

        // 68 bytes = 4 status bytes + 64 signature bytes, which the engine splits into r and s.
        byte[] res=new byte[68];//执行结果+签名有用的值
        byte[] res1=MathUtil.intToByte(0);//执行状态
        byte[] keyBytes = null;
        SM2Signer signer = new SM2Signer();
        keyBytes = signer.sign(PrivateKey,dat);
        System.arraycopy(res1,0,res,0,4);
        System.arraycopy(keyBytes,0,res,4,64);
        return res;

    }

    @Override
    public byte[] sm2Verify(int hashAlgo, byte[] dat, byte[] Signature, byte[] PublicKey) {

        boolean res=true;
        byte[] res1=MathUtil.intToByte(0);
        SM2Signer SM2Sig=null;

        SM2Sig=new SM2Signer();
        res=SM2Sig.verify(PublicKey, dat, Signature);

        // A failed verify replaces the zero status with 1; no payload follows in either case.
        if(res==false)
        {
            res1=MathUtil.intToByteArray(1);
        }
        return res1;
    }

    @Override
    public byte[] sm3Hash(byte[] dat, byte[] PublicKey, byte[] UserId) {

        byte[] res=new byte[32];
        SM2Signer SM2Sig=new SM2Signer();
        SM3Digest digest =new SM3Digest();
        // With a null key the id step is skipped and the 32-byte result is a plain SM3 digest of
        // dat.
        if(PublicKey!=null)
        {
            e pubKeyParameter = SM2Sig.decodePoint(PublicKey);
            digest.addId(pubKeyParameter.a().a(),pubKeyParameter.b().a(),UserId);
        }

        digest.update( dat, 0, dat.length );
        digest.doFinal( res, 0 );
        // The result is always 36 bytes: the 4-byte status followed by the 32-byte digest.
        byte[] rest1=res!=null?MathUtil.intToByteArray(0):MathUtil.intToByteArray(1);
        byte[] deResult=new byte[res.length+4];
        System.arraycopy(rest1, 0, deResult, 0, 4);
        System.arraycopy(res, 0, deResult, 4, res.length);
        return deResult;
    }

}
