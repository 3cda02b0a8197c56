package cn.org.bjca.wsecx.outter.res;

/**
 * The engine's settings for its container: the asymmetric algorithm ("SM2", "RSA") with its digest
 * (1 SHA1, 2 SHA256), the device type (0 soft), the container alias, and the login and lock state.
 */
public class ContainerConfig {
    private String asymmAlg = "SM2";
    private int algHash = 1;
    private int deviceType;
    private String containerAlias;
    private boolean login;
    private boolean locked;

    public void setAsymmAlg(String asymmAlg, int algHash) {
        this.asymmAlg = asymmAlg;
        this.algHash = algHash;
    }

    public String getAsymmAlg() {
        return asymmAlg;
    }

    public int getAlgHash() {
        return algHash;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getContainerAlias() {
        return containerAlias;
    }

    public void setContainerAlias(String containerAlias) {
        this.containerAlias = containerAlias;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
