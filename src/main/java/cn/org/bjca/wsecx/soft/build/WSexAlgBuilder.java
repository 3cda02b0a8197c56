/*
 * Maps integer algorithm codes, or a certificate, to concrete asymmetric, digest and symmetric
 * algorithm objects. Asymmetric and symmetric objects have initParam called on them before they
 * are returned, so callers get them ready to use. Digest objects are returned as constructed. The
 * certificate overloads decode Base64 to DER, ask an RSA helper for the key size, then fall
 * through to the integer overload.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

public class WSexAlgBuilder extends WSexAlgBuilderAbs {

    @Override
    public IWSexAsymmAlg buildAsymm(int algtype) {
        IWSexAsymmAlg iWSexAsymmAlg;
        int disymLen;
        // Codes are not in size order: 1 is RSA-1024, 3 is RSA-2048, and 2 is SM2 with length 256.
        // Any other code raises error 1002.
        switch (algtype) {
            case 1:
                iWSexAsymmAlg = new WSexAsymmAlgRSA1024();
                disymLen = 1024;
                break;
            case 3:
                iWSexAsymmAlg = new WSexAsymmAlgRSA2048();
                disymLen = 2048;
                break;
            case 2:
                iWSexAsymmAlg = new WSexAsymmAlgSM2();
                disymLen = 256;
                break;
            default:
                throw new WSecurityEngineException(1002, "no match algType===" + algtype);
        }
        // Key generation later reads this length from the stored parameters, so code 3 yields
        // 2048-bit RSA keys.
        iWSexAsymmAlg.initParam(algtype, disymLen);
        return iWSexAsymmAlg;
    }

    @Override
    public IWSexAsymmAlg buildAsymm(String base64Cert) {
        return buildAsymm(Base64.decode(base64Cert));
    }

    /**
     *
     * @param certbase64_asn1 der（asn1） encode 证书
     * @return 对应算法
     */
    @Override
    public IWSexAsymmAlg buildAsymm(byte[] certbase64_asn1) {
        WSexAsymmAlgRSA1024 rsaAlgTemp = new WSexAsymmAlgRSA1024();
        // Any result other than RSA-1024 or RSA-2048 selects code 2 (SM2). That includes RSA-NULL
        // when parsing fails and another modulus size such as RSA-4096.
        String keyAlg = rsaAlgTemp.getKeyAlg(certbase64_asn1);
        if (keyAlg.equals("RSA-1024")) {
            return buildAsymm(1);
        } else if (keyAlg.equals("RSA-2048")) {
            return buildAsymm(3);
        }
        return buildAsymm(2);
    }


    @Override
    public IWSexDigestAlg buildDigest(int algType) {
        IWSexDigestAlg iWSexDigestAlg;
        switch (algType) {
            case 1:
                iWSexDigestAlg = new WSexSHA1Alg();
                break;
            case 2:
                iWSexDigestAlg = new WSexSHA256Alg();
                break;
            default:
                throw new WSecurityEngineException(1002, "no match buildDigest algType===" + algType);
        }
        return iWSexDigestAlg;
    }

    @Override
    public IWSexSymAlg buildSymm(int algType) {
        IWSexSymAlg iWSexSymAlg;
        switch (algType) {
            case 1:
                iWSexSymAlg = new WSexTDESymAlg();
                break;
            case 2:
                iWSexSymAlg = new WSexSM4SymAlg();
                break;
            default:
                throw new WSecurityEngineException(1002, "no match algType===" + algType);
        }
        // Symmetric algorithms always receive length 0, unlike the asymmetric branch, which passes
        // a real key size.
        iWSexSymAlg.initParam(algType, 0);
        return iWSexSymAlg;
    }

}
