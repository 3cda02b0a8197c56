package cn.org.bjca.wsecx.soft.user;

/** Failed logins in a row; ten lock the container. */
public interface IKeyPinManager {
    byte getLockNO();

    boolean isLocked();

    void setLockNO(byte count);

    /** Counts one more failed login and returns the count. */
    int keyNoLogin();

    void resetLockNo();
}
