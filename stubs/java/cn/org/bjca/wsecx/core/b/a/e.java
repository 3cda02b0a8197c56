/*
 * Stand-in for the security SDK's crypto layer (cn.org.bjca.wsecx.core), over BouncyCastle.
 */
package cn.org.bjca.wsecx.core.b.a;

import cn.org.bjca.wsecx.core.math.ec.ECFieldElement;

/** An elliptic curve point: a() is its x, b() its y (the same type as math.ec.ECPoint). */
public abstract class e {
    public abstract ECFieldElement a();

    public abstract ECFieldElement b();
}
