/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import java.io.IOException;
import java.io.OutputStream;

/** DER output stream. */
public class ai {
    private final OutputStream out;

    public ai(OutputStream out) {
        this.out = out;
    }

    public void a(DEREncodable obj) throws IOException {
        out.write(obj.getDERObject().getDEREncoded());
    }
}
