package cn.org.bjca.wsecx.soft.core;

/** The SM3 digest as SM2Engine names it in its own package. */
public class SM3Digest extends cn.org.bjca.wsecx.soft.sm.SM3Digest {
}
