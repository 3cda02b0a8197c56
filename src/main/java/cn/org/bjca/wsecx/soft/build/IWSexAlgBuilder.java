/*
 * Builds asymmetric, digest and symmetric algorithm objects by type code or certificate; it also
 * gives random bytes and checks certificates.
 */
package cn.org.bjca.wsecx.soft.build;

public interface IWSexAlgBuilder {
    IWSexAsymmAlg buildAsymm(int algType);

    IWSexAsymmAlg buildAsymm(String base64Cert);

    IWSexAsymmAlg buildAsymm(byte[] cert);

    IWSexDigestAlg buildDigest(int algType);

    IWSexSymAlg buildSymm(int algType);

    byte[] genRandomNum(int len);

    boolean isCertSupported(byte[] cert);
}
