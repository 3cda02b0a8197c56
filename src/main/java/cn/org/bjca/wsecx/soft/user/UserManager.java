/*
 * Stores one PIN blob per role under the role number as a string, so role 2 is under type "2".
 * pinLogin compares bytes exactly, so callers must pass the PIN in the same form in which it was
 * stored.
 */
package cn.org.bjca.wsecx.soft.user;

import android.content.Context;

import cn.org.bjca.wsecx.outter.encoder.Base64;

import java.security.MessageDigest;

/** Keeps each role's PIN (as the engine gives it, hashed or protected) in table BJCAUSER. */
public class UserManager implements IUserManager {
    private final RecordSpace space;

    public UserManager(Context context) {
        space = new RecordSpace(context, "BJCAUSER");
    }

    @Override
    public String getLoginPin(int role) {
        byte[] pin = space.get(role + "");
        return pin == null ? null : Base64.encode(pin);
    }

    @Override
    public byte[] getLoginInfo(int role) {
        return space.get(role + "");
    }

    @Override
    public boolean pinLogin(byte[] pin, int role) {
        byte[] stored = space.get(role + "");
        // isEqual needs the same length and the same bytes; a missing record or a null pin fails.
        return stored != null && pin != null && MessageDigest.isEqual(stored, pin);
    }

    @Override
    public void setLoginPin(byte[] pin, int role) {
        space.put(role + "", pin);
    }

    @Override
    public void resetLoginPin() {
        space.clear();
    }
}
