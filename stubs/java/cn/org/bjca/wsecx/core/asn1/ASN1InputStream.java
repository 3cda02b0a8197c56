/*
 * Stand-in for the security SDK's ASN.1 layer (cn.org.bjca.wsecx.core.asn1), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.asn1;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream {
    private final org.bouncycastle.asn1.ASN1InputStream bc;

    public ASN1InputStream(InputStream in) {
        super(in);
        bc = new org.bouncycastle.asn1.ASN1InputStream(in);
    }

    public ASN1InputStream(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    /** The next object, or null at the end of the input. */
    public DERObject readObject() throws IOException {
        return DERObject.fromBC(bc.readObject());
    }

    @Override
    public void close() throws IOException {
        bc.close();
    }
}
