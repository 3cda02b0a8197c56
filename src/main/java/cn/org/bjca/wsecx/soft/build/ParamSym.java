/*
 * Holds one symmetric algorithm name, which is null until setSymAlg is called.
 */
package cn.org.bjca.wsecx.soft.build;

public class ParamSym {
    private String symAlg;

    public String getSymAlg() {
        return symAlg;
    }

    public void setSymAlg(String symAlg) {
        this.symAlg = symAlg;
    }
}
