/*
 * One digest algorithm: hash returns the digest of the whole input.
 */
package cn.org.bjca.wsecx.soft.build;

public interface IWSexDigestAlg {
    byte[] hash(byte[] data);
}
