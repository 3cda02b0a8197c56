package cn.org.bjca.wsecx.soft.user;

/** The container's PINs by role: 1 user, 2 administrator, 3 super user. */
public interface IUserManager {
    /** The role's stored PIN (Base64), or null when the container is not initialised. */
    String getLoginPin(int role);

    byte[] getLoginInfo(int role);

    boolean pinLogin(byte[] pin, int role);

    void setLoginPin(byte[] pin, int role);

    void resetLoginPin();
}
