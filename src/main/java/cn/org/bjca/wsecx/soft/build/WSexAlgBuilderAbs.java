/*
 * Gives IWSexAlgBuilder subclasses the two methods that need no particular algorithm: random bytes
 * from SecureRandom and a match of a certificate's issuer common names against
 * IWSexSignBuilder.issuers. The build methods are left to subclasses.
 */
package cn.org.bjca.wsecx.soft.build;

import cn.org.bjca.wsecx.soft.build.sign.IWSexSignBuilder;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;

import java.security.SecureRandom;
import java.util.Arrays;

public abstract class WSexAlgBuilderAbs implements IWSexAlgBuilder {
    @Override
    public byte[] genRandomNum(int len) {
        // A negative len throws here; zero gives an empty array.
        byte[] out = new byte[len];
        new SecureRandom().nextBytes(out);
        return out;
    }

    /** Whether the certificate's issuer CN is one of IWSexSignBuilder.issuers. */
    @Override
    public boolean isCertSupported(byte[] cert) {
        // Bytes that do not parse as a certificate throw at getInstance, and the catch reports
        // them as unsupported instead of failing.
        try {
            for (RDN rdn : Certificate.getInstance(cert).getIssuer().getRDNs(BCStyle.CN)) {
                if (Arrays.asList(IWSexSignBuilder.issuers).contains(IETFUtils.valueToString(rdn.getFirst().getValue()))) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }
}
