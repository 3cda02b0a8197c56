/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.modes;

import cn.org.bjca.wsecx.core.crypto.BlockCipher;

public class CBCBlockCipher extends org.bouncycastle.crypto.modes.CBCBlockCipher implements BlockCipher {
    public CBCBlockCipher(BlockCipher cipher) {
        super(cipher);
    }
}
