package cn.org.bjca.wsecx.soft.build;

/** A symmetric algorithm (3DES, SM4); a String key is a password the key is derived from. */
public interface IWSexSymAlg {
    byte[] decrypt(byte[] data, String key, int symAlg, int padding, byte[] iv);

    byte[] decrypt(byte[] data, byte[] key, int symAlg, int padding, byte[] iv);

    byte[] encrypt(byte[] data, String key, int symAlg, int padding, byte[] iv);

    byte[] encrypt(byte[] data, byte[] key, int symAlg, int padding, byte[] iv);

    byte[] generateKey(char[] password);

    ParamSym initParam(int symAlg, int padding);
}
