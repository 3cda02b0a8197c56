/*
 * Stores the failed-login count as one byte under record type "lock"; keyNoLogin reads the count,
 * adds one and writes it back, and resetLockNo writes zero.
 */
package cn.org.bjca.wsecx.soft.user;

import android.content.Context;

/** Keeps the count of failed logins in table BJCAPIN; at ten the container is locked. */
public class KeyPinManager implements IKeyPinManager {
    private static final int MAX_TRIES = 10;
    private final RecordSpace space;

    public KeyPinManager(Context context) {
        space = new RecordSpace(context, "BJCAPIN");
    }

    @Override
    public byte getLockNO() {
        byte[] count = space.get("lock");
        // No record yet means no failed logins so far.
        return count == null ? 0 : count[0];
    }

    @Override
    public boolean isLocked() {
        // With MAX_TRIES at 10, counts 0 to 9 leave the container open, and the tenth failure
        // locks it.
        return getLockNO() >= MAX_TRIES;
    }

    @Override
    public void setLockNO(byte count) {
        space.put("lock", new byte[]{count});
    }

    @Override
    public int keyNoLogin() {
        byte count = (byte) (getLockNO() + 1);
        setLockNO(count);
        return count;
    }

    @Override
    public void resetLockNo() {
        setLockNO((byte) 0);
    }
}
