/*
 * Holds one card record as a mutable JavaBean: each private field has a getter that returns it
 * exactly as stored and a setter that replaces it, with no checks, conversions or links between
 * fields. The class declares no constructor, so the implicit public no-argument one creates an
 * instance; it is then filled through setters and read through getters. Setters may be called in
 * any order and repeatedly, and the last value wins. Any field never set reads as null. Five
 * fields are java.util.Date objects shared by reference with the caller, and the rest are Strings.
 * No equals, hashCode or toString is defined, so two instances holding the same values are still
 * unequal under equals.
 */
package com.dalletra.cdpf.util;

import java.util.Date;

/**
 * @Description 读取卡信息
 */
public class ReadCard {

    /**
     * None of the fields has an initializer and no constructor assigns them, so a fresh instance
     * has every field null; code reading a value it has not set must handle null.
     */
    private String cardStatus;
    private String cjdj;
    private String cjlb;
    private String cjrzh;
    /**
     * Unlike most fields this is a Date, not a String; the accessors store and return the same
     * Date object, so a change made to it through either side is seen by the other.
     */
    private Date csrq;
    private String fkjgzs;
    private String fnjtsrqk;
    private String fnjtzfzk;
    //固定电话
    private String gddh;
    /**
     * Like the other String fields, this holds whatever text the setter receives; empty strings
     * and null are both kept as given, and no length or format is checked.
     */
    private String gxnd;
    private String gxzt;
    private String gysy;
    private String hjdbm;
    private String hjddz;
    private String hkxzdm;
    private String hxyfw;
    private String hyzkdm;
    /**
     * Getter and setter names follow the JavaBeans pattern, so the property is read as icCardCert;
     * the accessors for the next field yield iccardSIGN, because only a leading run of two or more
     * capitals escapes lowercasing.
     */
    private String icCardCert;
    private String iccardSIGN;
    /**
     * invalidTime and issueTime are set independently, and nothing here requires one to come
     * before the other or both to be present.
     */
    private Date invalidTime;
    private Date issueTime;
    private String jdxx;
    private String jgqhdm;
    /**
     * The getter getJgsjwjHASH maps to the property name jgsjwjHASH, trailing capitals kept, so
     * code or configuration naming this property must use that exact case.
     */
    private String jgsjwjHASH;
    private String jgsjwjSIGN;
    private String jscjdj;
    private String jyfpxq;
    private String jyxx;
    private String jyzt;
    private String jzdbm;
    private String jzddz;
    private String khhbs;
    private String khrxm;
    private Date khsj;
    private String klb;
    private String ljjyjl;
    private String lxrdh;
    private String lxrgx;
    private String lxrxm;
    //民族
    private String mzdm;
    private String ndddfwlx;
    private String ndflbtqk;
    private String ndfpbf;
    private String ndgzxqqk;
    private String ndgzzt;
    private String ndhdqk;
    private String ndjzzfgsqk;
    private String nyjtzfzk;
    private String nypklkzk;
    private String qfjg;
    /**
     * Another shared-reference Date; see csrq for how caller and object share it.
     */
    private Date qfrq;
    private String qtjbwzlyy;
    private String qtjbzlzt;
    private String qtjbzt;
    private String sbzt;
    /**
     * secCode, standardVersion and uid are plain Strings with ordinary accessors and get no
     * special handling here.
     */
    private String secCode;
    private String sfjtys;
    private String sfsz;
    private String sfxstyfw;
    private String sfybbt;
    private String sfylbt;
    //公民身份号码
    private String sfzhm;
    private String sfzjgjz;
    //受教育程度
    private String sjycd;
    private String slcjdj;
    private String ssjdmc;
    private String standardVersion;
    private String tjrzsflx;
    private String tlcjdj;
    private String tyfwxq;
    private String uid;
    private String wddffyy;
    private String whcddm;
    private String wjyshly;
    private String wjyyy;
    private String wrxyy;
    private String xb;
    //姓名
    private String xm;
    private String ybzt;
    private String yddh;
    private String yhdc;
    private String yhzh;
    private String ylbxzt;
    private String yycjdj;
    private String yycsdm;
    private String zlcjdj;
    //照片
    private String zp;
    private String ztcjdj;
    private String zzmmdm;

    /**
     * Reads bncjyy, whose field is declared further down; inside a method body Java allows a
     * reference to a field declared later in the class.
     */
    public String getBncjyy() {
        return bncjyy;
    }

    /**
     * Overwrites the previous value even with null, so clearing a field is done by passing null.
     */
    public void setBncjyy(String bncjyy) {
        this.bncjyy = bncjyy;
    }

    /**
     * Declared apart from the other fields, after its accessors; its position changes nothing,
     * because it has no initializer and starts null like the others.
     */
    private String bncjyy;

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getCjdj() {
        return cjdj;
    }

    public void setCjdj(String cjdj) {
        this.cjdj = cjdj;
    }

    public String getCjlb() {
        return cjlb;
    }

    public void setCjlb(String cjlb) {
        this.cjlb = cjlb;
    }

    public String getCjrzh() {
        return cjrzh;
    }

    public void setCjrzh(String cjrzh) {
        this.cjrzh = cjrzh;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes the value this
     * object holds.
     */
    public Date getCsrq() {
        return csrq;
    }

    /**
     * Keeps the caller's Date reference rather than a copy; a later change the caller makes to
     * that object shows up through getCsrq.
     */
    public void setCsrq(Date csrq) {
        this.csrq = csrq;
    }

    public String getFkjgzs() {
        return fkjgzs;
    }

    public void setFkjgzs(String fkjgzs) {
        this.fkjgzs = fkjgzs;
    }

    public String getFnjtsrqk() {
        return fnjtsrqk;
    }

    public void setFnjtsrqk(String fnjtsrqk) {
        this.fnjtsrqk = fnjtsrqk;
    }

    public String getFnjtzfzk() {
        return fnjtzfzk;
    }

    public void setFnjtzfzk(String fnjtzfzk) {
        this.fnjtzfzk = fnjtzfzk;
    }

    public String getGddh() {
        return gddh;
    }

    public void setGddh(String gddh) {
        this.gddh = gddh;
    }

    public String getGxnd() {
        return gxnd;
    }

    public void setGxnd(String gxnd) {
        this.gxnd = gxnd;
    }

    public String getGxzt() {
        return gxzt;
    }

    public void setGxzt(String gxzt) {
        this.gxzt = gxzt;
    }

    public String getGysy() {
        return gysy;
    }

    public void setGysy(String gysy) {
        this.gysy = gysy;
    }

    public String getHjdbm() {
        return hjdbm;
    }

    public void setHjdbm(String hjdbm) {
        this.hjdbm = hjdbm;
    }

    public String getHjddz() {
        return hjddz;
    }

    public void setHjddz(String hjddz) {
        this.hjddz = hjddz;
    }

    public String getHkxzdm() {
        return hkxzdm;
    }

    public void setHkxzdm(String hkxzdm) {
        this.hkxzdm = hkxzdm;
    }

    public String getHxyfw() {
        return hxyfw;
    }

    public void setHxyfw(String hxyfw) {
        this.hxyfw = hxyfw;
    }

    public String getHyzkdm() {
        return hyzkdm;
    }

    public void setHyzkdm(String hyzkdm) {
        this.hyzkdm = hyzkdm;
    }

    public String getIcCardCert() {
        return icCardCert;
    }

    public void setIcCardCert(String icCardCert) {
        this.icCardCert = icCardCert;
    }

    /**
     * Java's JavaBeans introspection lowercases only the first letter here, giving the property
     * iccardSIGN with its capitals intact.
     */
    public String getIccardSIGN() {
        return iccardSIGN;
    }

    public void setIccardSIGN(String iccardSIGN) {
        this.iccardSIGN = iccardSIGN;
    }

    /**
     * Returns the held Date by reference, like the other Date getters.
     */
    public Date getInvalidTime() {
        return invalidTime;
    }

    /**
     * Stores the given reference; passing null leaves the field null with no error.
     */
    public void setInvalidTime(Date invalidTime) {
        this.invalidTime = invalidTime;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    /**
     * Stores the reference as given; nothing compares it with invalidTime.
     */
    public void setIssueTime(Date issueTime) {
        this.issueTime = issueTime;
    }

    public String getJdxx() {
        return jdxx;
    }

    public void setJdxx(String jdxx) {
        this.jdxx = jdxx;
    }

    public String getJgqhdm() {
        return jgqhdm;
    }

    public void setJgqhdm(String jgqhdm) {
        this.jgqhdm = jgqhdm;
    }

    /**
     * Returns the stored String unchanged; no hashing is done here, and the value is only what a
     * caller set.
     */
    public String getJgsjwjHASH() {
        return jgsjwjHASH;
    }

    public void setJgsjwjHASH(String jgsjwjHASH) {
        this.jgsjwjHASH = jgsjwjHASH;
    }

    public String getJgsjwjSIGN() {
        return jgsjwjSIGN;
    }

    /**
     * Accepts any String; nothing here verifies this value against jgsjwjHASH or any other field.
     */
    public void setJgsjwjSIGN(String jgsjwjSIGN) {
        this.jgsjwjSIGN = jgsjwjSIGN;
    }

    public String getJscjdj() {
        return jscjdj;
    }

    public void setJscjdj(String jscjdj) {
        this.jscjdj = jscjdj;
    }

    public String getJyfpxq() {
        return jyfpxq;
    }

    public void setJyfpxq(String jyfpxq) {
        this.jyfpxq = jyfpxq;
    }

    public String getJyxx() {
        return jyxx;
    }

    public void setJyxx(String jyxx) {
        this.jyxx = jyxx;
    }

    public String getJyzt() {
        return jyzt;
    }

    public void setJyzt(String jyzt) {
        this.jyzt = jyzt;
    }

    public String getJzdbm() {
        return jzdbm;
    }

    public void setJzdbm(String jzdbm) {
        this.jzdbm = jzdbm;
    }

    public String getJzddz() {
        return jzddz;
    }

    public void setJzddz(String jzddz) {
        this.jzddz = jzddz;
    }

    public String getKhhbs() {
        return khhbs;
    }

    public void setKhhbs(String khhbs) {
        this.khhbs = khhbs;
    }

    public String getKhrxm() {
        return khrxm;
    }

    public void setKhrxm(String khrxm) {
        this.khrxm = khrxm;
    }

    /**
     * Date getter; the returned object is the one this instance holds.
     */
    public Date getKhsj() {
        return khsj;
    }

    /**
     * Keeps the caller's Date object, so later changes to it by the caller are shared.
     */
    public void setKhsj(Date khsj) {
        this.khsj = khsj;
    }

    public String getKlb() {
        return klb;
    }

    public void setKlb(String klb) {
        this.klb = klb;
    }

    public String getLjjyjl() {
        return ljjyjl;
    }

    public void setLjjyjl(String ljjyjl) {
        this.ljjyjl = ljjyjl;
    }

    public String getLxrdh() {
        return lxrdh;
    }

    public void setLxrdh(String lxrdh) {
        this.lxrdh = lxrdh;
    }

    public String getLxrgx() {
        return lxrgx;
    }

    public void setLxrgx(String lxrgx) {
        this.lxrgx = lxrgx;
    }

    public String getLxrxm() {
        return lxrxm;
    }

    public void setLxrxm(String lxrxm) {
        this.lxrxm = lxrxm;
    }

    public String getMzdm() {
        return mzdm;
    }

    public void setMzdm(String mzdm) {
        this.mzdm = mzdm;
    }

    public String getNdddfwlx() {
        return ndddfwlx;
    }

    public void setNdddfwlx(String ndddfwlx) {
        this.ndddfwlx = ndddfwlx;
    }

    public String getNdflbtqk() {
        return ndflbtqk;
    }

    public void setNdflbtqk(String ndflbtqk) {
        this.ndflbtqk = ndflbtqk;
    }

    public String getNdfpbf() {
        return ndfpbf;
    }

    public void setNdfpbf(String ndfpbf) {
        this.ndfpbf = ndfpbf;
    }

    public String getNdgzxqqk() {
        return ndgzxqqk;
    }

    public void setNdgzxqqk(String ndgzxqqk) {
        this.ndgzxqqk = ndgzxqqk;
    }

    public String getNdgzzt() {
        return ndgzzt;
    }

    public void setNdgzzt(String ndgzzt) {
        this.ndgzzt = ndgzzt;
    }

    public String getNdhdqk() {
        return ndhdqk;
    }

    public void setNdhdqk(String ndhdqk) {
        this.ndhdqk = ndhdqk;
    }

    public String getNdjzzfgsqk() {
        return ndjzzfgsqk;
    }

    public void setNdjzzfgsqk(String ndjzzfgsqk) {
        this.ndjzzfgsqk = ndjzzfgsqk;
    }

    public String getNyjtzfzk() {
        return nyjtzfzk;
    }

    public void setNyjtzfzk(String nyjtzfzk) {
        this.nyjtzfzk = nyjtzfzk;
    }

    public String getNypklkzk() {
        return nypklkzk;
    }

    public void setNypklkzk(String nypklkzk) {
        this.nypklkzk = nypklkzk;
    }

    public String getQfjg() {
        return qfjg;
    }

    public void setQfjg(String qfjg) {
        this.qfjg = qfjg;
    }

    /**
     * Returns the shared Date held for qfrq.
     */
    public Date getQfrq() {
        return qfrq;
    }

    /**
     * Same reference handling as the other Date setters.
     */
    public void setQfrq(Date qfrq) {
        this.qfrq = qfrq;
    }

    public String getQtjbwzlyy() {
        return qtjbwzlyy;
    }

    public void setQtjbwzlyy(String qtjbwzlyy) {
        this.qtjbwzlyy = qtjbwzlyy;
    }

    public String getQtjbzlzt() {
        return qtjbzlzt;
    }

    public void setQtjbzlzt(String qtjbzlzt) {
        this.qtjbzlzt = qtjbzlzt;
    }

    public String getQtjbzt() {
        return qtjbzt;
    }

    public void setQtjbzt(String qtjbzt) {
        this.qtjbzt = qtjbzt;
    }

    public String getSbzt() {
        return sbzt;
    }

    public void setSbzt(String sbzt) {
        this.sbzt = sbzt;
    }

    public String getSecCode() {
        return secCode;
    }

    public void setSecCode(String secCode) {
        this.secCode = secCode;
    }

    public String getSfjtys() {
        return sfjtys;
    }

    public void setSfjtys(String sfjtys) {
        this.sfjtys = sfjtys;
    }

    public String getSfsz() {
        return sfsz;
    }

    public void setSfsz(String sfsz) {
        this.sfsz = sfsz;
    }

    public String getSfxstyfw() {
        return sfxstyfw;
    }

    public void setSfxstyfw(String sfxstyfw) {
        this.sfxstyfw = sfxstyfw;
    }

    public String getSfybbt() {
        return sfybbt;
    }

    public void setSfybbt(String sfybbt) {
        this.sfybbt = sfybbt;
    }

    public String getSfylbt() {
        return sfylbt;
    }

    public void setSfylbt(String sfylbt) {
        this.sfylbt = sfylbt;
    }

    public String getSfzhm() {
        return sfzhm;
    }

    public void setSfzhm(String sfzhm) {
        this.sfzhm = sfzhm;
    }

    public String getSfzjgjz() {
        return sfzjgjz;
    }

    public void setSfzjgjz(String sfzjgjz) {
        this.sfzjgjz = sfzjgjz;
    }

    public String getSjycd() {
        return sjycd;
    }

    public void setSjycd(String sjycd) {
        this.sjycd = sjycd;
    }

    public String getSlcjdj() {
        return slcjdj;
    }

    public void setSlcjdj(String slcjdj) {
        this.slcjdj = slcjdj;
    }

    public String getSsjdmc() {
        return ssjdmc;
    }

    public void setSsjdmc(String ssjdmc) {
        this.ssjdmc = ssjdmc;
    }

    /**
     * Any text is accepted; nothing here parses or compares version values.
     */
    public String getStandardVersion() {
        return standardVersion;
    }

    public void setStandardVersion(String standardVersion) {
        this.standardVersion = standardVersion;
    }

    public String getTjrzsflx() {
        return tjrzsflx;
    }

    public void setTjrzsflx(String tjrzsflx) {
        this.tjrzsflx = tjrzsflx;
    }

    public String getTlcjdj() {
        return tlcjdj;
    }

    public void setTlcjdj(String tlcjdj) {
        this.tlcjdj = tlcjdj;
    }

    public String getTyfwxq() {
        return tyfwxq;
    }

    public void setTyfwxq(String tyfwxq) {
        this.tyfwxq = tyfwxq;
    }

    /**
     * The property name uid comes directly from this getter and its matching setter.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWddffyy() {
        return wddffyy;
    }

    public void setWddffyy(String wddffyy) {
        this.wddffyy = wddffyy;
    }

    public String getWhcddm() {
        return whcddm;
    }

    public void setWhcddm(String whcddm) {
        this.whcddm = whcddm;
    }

    public String getWjyshly() {
        return wjyshly;
    }

    public void setWjyshly(String wjyshly) {
        this.wjyshly = wjyshly;
    }

    public String getWjyyy() {
        return wjyyy;
    }

    public void setWjyyy(String wjyyy) {
        this.wjyyy = wjyyy;
    }

    public String getWrxyy() {
        return wrxyy;
    }

    public void setWrxyy(String wrxyy) {
        this.wrxyy = wrxyy;
    }

    public String getXb() {
        return xb;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getYbzt() {
        return ybzt;
    }

    public void setYbzt(String ybzt) {
        this.ybzt = ybzt;
    }

    public String getYddh() {
        return yddh;
    }

    public void setYddh(String yddh) {
        this.yddh = yddh;
    }

    public String getYhdc() {
        return yhdc;
    }

    public void setYhdc(String yhdc) {
        this.yhdc = yhdc;
    }

    public String getYhzh() {
        return yhzh;
    }

    public void setYhzh(String yhzh) {
        this.yhzh = yhzh;
    }

    public String getYlbxzt() {
        return ylbxzt;
    }

    public void setYlbxzt(String ylbxzt) {
        this.ylbxzt = ylbxzt;
    }

    public String getYycjdj() {
        return yycjdj;
    }

    public void setYycjdj(String yycjdj) {
        this.yycjdj = yycjdj;
    }

    public String getYycsdm() {
        return yycsdm;
    }

    public void setYycsdm(String yycsdm) {
        this.yycsdm = yycsdm;
    }

    public String getZlcjdj() {
        return zlcjdj;
    }

    public void setZlcjdj(String zlcjdj) {
        this.zlcjdj = zlcjdj;
    }

    /**
     * The value is held as a String, so whatever text the caller stores comes back unchanged and
     * no conversion happens here.
     */
    public String getZp() {
        return zp;
    }

    public void setZp(String zp) {
        this.zp = zp;
    }

    public String getZtcjdj() {
        return ztcjdj;
    }

    public void setZtcjdj(String ztcjdj) {
        this.ztcjdj = ztcjdj;
    }

    /**
     * Last accessor pair; getter and setter appear in the same name order as the fields, apart
     * from bncjyy, which comes first.
     */
    public String getZzmmdm() {
        return zzmmdm;
    }

    public void setZzmmdm(String zzmmdm) {
        this.zzmmdm = zzmmdm;
    }

}
