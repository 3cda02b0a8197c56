/*
 * Holds three settings of an asymmetric algorithm in private mutable fields, read and written only
 * through their getters and setters, with no checks.
 */
package cn.org.bjca.wsecx.soft.build;

/** Parameters of an asymmetric algorithm: its name, key length and signature algorithm. */
public class ParamAsymm {
    private String disymAlg;
    /**
     * No default is given, so this is zero until setDisymLen is called.
     */
    private int disymLen;
    private String disymHashAlg;

    public String getDisymAlg() {
        return disymAlg;
    }

    public void setDisymAlg(String disymAlg) {
        this.disymAlg = disymAlg;
    }

    public int getDisymLen() {
        return disymLen;
    }

    public void setDisymLen(int disymLen) {
        this.disymLen = disymLen;
    }

    public String getDisymHashAlg() {
        return disymHashAlg;
    }

    public void setDisymHashAlg(String disymHashAlg) {
        this.disymHashAlg = disymHashAlg;
    }
}
