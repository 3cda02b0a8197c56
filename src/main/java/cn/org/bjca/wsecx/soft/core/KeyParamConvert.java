/*
 * Converts RSA and SM2 key parameters to and from a byte layout in which each big integer is
 * written as a 4-byte big-endian length followed by its BigInteger.toByteArray bytes. Encoders
 * write through a DataOutputStream into a ByteArrayOutputStream. Decoders read the same layout
 * with a DataInputStream, so the field order in each writer and its reader must stay the same.
 * Private CRT bytes decode into either RSAPrivateCrtKeyParameters or the JCA RSAPrivateCrtKeySpec,
 * and two-field public bytes decode into RSAKeyParameters or RSAPublicKeySpec. bytes2int and
 * int2bytes do the same 4-byte big-endian conversion by hand.
 */
package cn.org.bjca.wsecx.soft.core;

import cn.org.bjca.wsecx.core.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAKeyParameters;
import cn.org.bjca.wsecx.core.crypto.params.RSAPrivateCrtKeyParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Holds only static methods and no state.
 */
public class KeyParamConvert {

    /**
     * byte[]构造为RSAKeyParameters（格式：模，指数）
     *
     * @param bis
     * @return
     * @throws IOException
     */
    public static RSAKeyParameters getRSAKeyParameters(ByteArrayInputStream bis)
            throws IOException {

        // An empty or truncated stream makes readInt throw EOFException to the caller. A negative
        // length prefix makes the array allocation throw NegativeArraySizeException.
        DataInputStream dis = new DataInputStream(bis);

        byte[] r = new byte[dis.readInt()];
        dis.read(r);
        // new BigInteger(byte[]) reads two's complement, the inverse of toByteArray, so the
        // leading zero sign byte the encoder may write keeps the value positive.
        BigInteger bi_r = new BigInteger(r);

        byte[] s = new byte[dis.readInt()];
        dis.read(s);
        BigInteger bi_s = new BigInteger(s);

        RSAKeyParameters ckp = new RSAKeyParameters(false,bi_r,bi_s);

        // Closing the DataInputStream also closes bis, which has no effect on a
        // ByteArrayInputStream.
        dis.close();

        return ckp;
    }


    /**
     * 从RSAKeyParameters得到byte[]（格式：模，指数）
     *
     * @param rkp
     * @return
     */
    public static byte[] getRSAKeyParameters(RSAKeyParameters rkp) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            // Example: a 2048-bit modulus with its top bit set gives 257 bytes (a leading 0x00
            // sign byte), written after length 00 00 01 01. An exponent of 65537 gives 01 00 01
            // after 00 00 00 03, for 268 bytes in all.
            byte[] r = rkp.getModulus().toByteArray();
            dos.writeInt(r.length);
            dos.write(r);

            byte[] s = rkp.getExponent().toByteArray();
            dos.writeInt(s.length);
            dos.write(s);

            // The result is copied out before the finally block closes the streams, so closing
            // does not affect it.
            byte[] result = bos.toByteArray();

            return result;

        } catch (IOException e) {
            // Writes into a ByteArrayOutputStream do not throw IOException, so this branch and the
            // null return below are not expected to run.
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * java的私钥byte[]构造为RSAPrivateCrtKeyParameters
     *
     * @param bis
     * @return
     * @throws IOException
     */
    public static RSAPrivateCrtKeyParameters getRSAPrivateCrtKeyParameters(
            ByteArrayInputStream bis) throws IOException {

        DataInputStream dis = new DataInputStream(bis);

        // The eight fields are read in the order the CRT encoder writes them: modulus, public
        // exponent, private exponent, p, q, dp, dq, qInv.
        byte[] r = new byte[dis.readInt()];
        dis.read(r);
        BigInteger bi_r = new BigInteger(r);

        byte[] s = new byte[dis.readInt()];
        dis.read(s);
        BigInteger bi_s = new BigInteger(s);

        byte[] s1 = new byte[dis.readInt()];
        dis.read(s1);
        BigInteger bi_s1 = new BigInteger(s1);

        byte[] p = new byte[dis.readInt()];
        dis.read(p);
        BigInteger bi_p = new BigInteger(p);

        byte[] q = new byte[dis.readInt()];
        dis.read(q);
        BigInteger bi_q = new BigInteger(q);

        byte[] dp = new byte[dis.readInt()];
        dis.read(dp);
        BigInteger bi_dp = new BigInteger(dp);

        byte[] dq = new byte[dis.readInt()];
        dis.read(dq);
        BigInteger bi_dq = new BigInteger(dq);

        byte[] qp = new byte[dis.readInt()];
        dis.read(qp);
        BigInteger bi_qp = new BigInteger(qp);

        // The constructor arguments are positional and follow that read order exactly.
        RSAPrivateCrtKeyParameters ckp = new RSAPrivateCrtKeyParameters(bi_r,
                bi_s, bi_s1, bi_p, bi_q, bi_dp, bi_dq, bi_qp);

        dis.close();

        return ckp;
    }


    /**
     * 从RSAPrivateCrtKeyParameters得到java的私钥byte[]
     *
     * @param rcrtkp
     * @return
     */
    public static byte[] getRSAPrivateCrtKeyParameters(RSAPrivateCrtKeyParameters rcrtkp) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            // The field order here is the layout both CRT decoders expect; changing it breaks the
            // bytes they read.
            byte[] modulus = rcrtkp.getModulus().toByteArray();
            dos.writeInt(modulus.length);
            dos.write(modulus);

            byte[] publicExponent = rcrtkp.getPublicExponent().toByteArray();
            dos.writeInt(publicExponent.length);
            dos.write(publicExponent);

            byte[] exponent = rcrtkp.getExponent().toByteArray();
            dos.writeInt(exponent.length);
            dos.write(exponent);

            byte[] p = rcrtkp.getP().toByteArray();
            dos.writeInt(p.length);
            dos.write(p);

            byte[] q = rcrtkp.getQ().toByteArray();
            dos.writeInt(q.length);
            dos.write(q);

            byte[] dp = rcrtkp.getDP().toByteArray();
            dos.writeInt(dp.length);
            dos.write(dp);

            byte[] dq = rcrtkp.getDQ().toByteArray();
            dos.writeInt(dq.length);
            dos.write(dq);

            byte[] qInv = rcrtkp.getQInv().toByteArray();
            dos.writeInt(qInv.length);
            dos.write(qInv);

            byte[] result = bos.toByteArray();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * java的私钥byte[]构造为RSAPrivateCrtKeySpec
     *
     * @param bis
     * @return
     * @throws IOException
     */
    public static RSAPrivateCrtKeySpec getRSAPrivateCrtKeySpec(
            ByteArrayInputStream bis) throws IOException {

        // Reads the same eight-field layout as getRSAPrivateCrtKeyParameters, but builds the JCA
        // spec, so bytes from the CRT encoder decode through either method.
        DataInputStream dis = new DataInputStream(bis);

        byte[] r = new byte[dis.readInt()];
        dis.read(r);
        BigInteger bi_r = new BigInteger(r);

        byte[] s = new byte[dis.readInt()];
        dis.read(s);
        BigInteger bi_s = new BigInteger(s);

        byte[] s1 = new byte[dis.readInt()];
        dis.read(s1);
        BigInteger bi_s1 = new BigInteger(s1);

        byte[] p = new byte[dis.readInt()];
        dis.read(p);
        BigInteger bi_p = new BigInteger(p);

        byte[] q = new byte[dis.readInt()];
        dis.read(q);
        BigInteger bi_q = new BigInteger(q);

        byte[] dp = new byte[dis.readInt()];
        dis.read(dp);
        BigInteger bi_dp = new BigInteger(dp);

        byte[] dq = new byte[dis.readInt()];
        dis.read(dq);
        BigInteger bi_dq = new BigInteger(dq);

        byte[] qp = new byte[dis.readInt()];
        dis.read(qp);
        BigInteger bi_qp = new BigInteger(qp);

        // RSAPrivateCrtKeySpec takes its arguments in the same order as the fields are read.
        RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(bi_r, bi_s,
                bi_s1, bi_p, bi_q, bi_dp, bi_dq, bi_qp);

        dis.close();

        return keySpec;

    }


    /**
     * java的公钥byte[]构造为RSAPublicKeySpec
     *
     * @param bis
     * @return
     * @throws IOException
     */
    public static RSAPublicKeySpec getRSAPublicKeySpec(
            ByteArrayInputStream bis) throws IOException {

        // Reads the two-field modulus-then-exponent layout written by the RSAKeyParameters
        // encoder.
        DataInputStream dis = new DataInputStream(bis);

        byte[] r = new byte[dis.readInt()];
        dis.read(r);
        BigInteger bi_r = new BigInteger(r);

        byte[] s = new byte[dis.readInt()];
        dis.read(s);
        BigInteger bi_s = new BigInteger(s);

        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bi_r, bi_s);

        dis.close();

        return keySpec;

    }


    /**
     * SM2 private key encode
     *
     * @param priPara
     * @return
     */
    public static byte[] getSM2PriKeyParameters(ECPrivateKeyParameters priPara) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            //d-BIGINT
            byte[] bi_D = priPara.getD().toByteArray();
            // A 32-byte value of d with its top bit clear is written with length 32; with its top
            // bit set, toByteArray adds a sign byte and the length becomes 33.
            dos.writeInt(bi_D.length);
            dos.write(bi_D);

            byte[] result = bos.toByteArray();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * SM2 private key decode
     *
     * @param bis
     * @return
     */
    public static ECPrivateKeyParameters getSM2PrivateKeyParameters(ByteArrayInputStream bis) throws IOException {


        DataInputStream dis = new DataInputStream(bis);

        //d-BIGINT
        byte[] barr = new byte[dis.readInt()];
        dis.read(barr);
        BigInteger bi_D = new BigInteger(barr);

        return null;
    }

    /**
     * SM2 public key decode
     *
     * @param bis
     * @return
     */
    public static ECPublicKeyParameters getSM2PubKeyParameters(ByteArrayInputStream bis) throws IOException {

        DataInputStream dis = new DataInputStream(bis);

        //x-BIGINT
        byte[] barr = new byte[dis.readInt()];
        dis.read(barr);

        BigInteger bi_X = new BigInteger(barr);

        //y-BIGINT
        barr = new byte[dis.readInt()];
        dis.read(barr);

        BigInteger bi_Y = new BigInteger(barr);

        return null;
    }

    /**
     * SM2 public key encode
     *
     * @param pubPara
     * @return
     */
    public static byte[] getSM2PubKeyParameters(ECPublicKeyParameters pubPara) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {

            //x-BIGINT
            byte[] bi_X = pubPara.getQ().a().a().toByteArray();
            // Each value gets its own length prefix, so the two values may have different lengths
            // after toByteArray.
            dos.writeInt(bi_X.length);
            dos.write(bi_X);

            //y-BIGINT
            byte[] bi_Y = pubPara.getQ().b().a().toByteArray();
            dos.writeInt(bi_Y.length);
            dos.write(bi_Y);

            byte[] result = bos.toByteArray();

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Builds an int from the first four bytes, most significant first; {0x00,0x00,0x01,0x02} gives
     * 258. Masking with 0xff stops a byte such as 0xFF from sign-extending to -1 and filling the
     * upper bits. An array shorter than 4 throws ArrayIndexOutOfBoundsException, and any bytes
     * after the fourth are ignored.
     */
    static int bytes2int(byte[] b) {
        int mask = 0xff;
        int temp = 0;
        int n = 0;
        for (int i = 0; i < 4; i++) {
            n <<= 8;
            temp = b[i] & mask;
            n |= temp;
        }
        return n;
    }

    static byte[] int2bytes(int num) {
        byte[] byteNum = new byte[4];

        for (int ix = 0; ix < 4; ++ix) {
            // The offsets run 24, 16, 8, 0, so the most significant byte comes first, the same
            // layout as DataOutputStream.writeInt. The byte cast keeps the low 8 bits of each
            // shift, so 258 gives {0,0,1,2}, which bytes2int turns back into 258.
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >>> offset));
        }
        return byteNum;
    }
}
