/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core.crypto), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.crypto.digests;

import cn.org.bjca.wsecx.core.crypto.Digest;

public class Sha256Digest extends org.bouncycastle.crypto.digests.SHA256Digest implements Digest {
}
