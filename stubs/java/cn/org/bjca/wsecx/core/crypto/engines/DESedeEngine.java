/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.engines;

import cn.org.bjca.wsecx.core.crypto.BlockCipher;

public class DESedeEngine extends org.bouncycastle.crypto.engines.DESedeEngine implements BlockCipher {
}
