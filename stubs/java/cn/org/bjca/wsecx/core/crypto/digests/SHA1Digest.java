/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.digests;

import cn.org.bjca.wsecx.core.crypto.Digest;

public class SHA1Digest extends org.bouncycastle.crypto.digests.SHA1Digest implements Digest {
}
