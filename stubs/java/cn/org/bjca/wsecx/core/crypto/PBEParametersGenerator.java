/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto;

public abstract class PBEParametersGenerator {
    /** The password as PKCS#12 wants it: big-endian UTF-16 with two trailing zero bytes. */
    public static byte[] PKCS12PasswordToBytes(char[] password) {
        return org.bouncycastle.crypto.PBEParametersGenerator.PKCS12PasswordToBytes(password);
    }

    public abstract void init(byte[] password, byte[] salt, int iterationCount);

    public abstract CipherParameters generateDerivedParameters(int keySize);
}
