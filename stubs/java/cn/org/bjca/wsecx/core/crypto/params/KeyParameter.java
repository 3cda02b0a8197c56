/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.params;

import cn.org.bjca.wsecx.core.crypto.CipherParameters;

public class KeyParameter extends org.bouncycastle.crypto.params.KeyParameter implements CipherParameters {
    public KeyParameter(byte[] key) {
        super(key);
    }
}
