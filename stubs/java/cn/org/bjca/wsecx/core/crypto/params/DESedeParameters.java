/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

public class DESedeParameters extends org.bouncycastle.crypto.params.DESedeParameters implements CipherParameters {
    public DESedeParameters(byte[] key) {
        super(key);
    }
}
